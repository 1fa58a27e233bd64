/*
 * Shows at most three images from an Image list as square grid cells, each a third of the parent's
 * width. Every cell loads its image's orientUrl through the Universal Image Loader singleton.
 */
package com.selririx.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selririx.travel.R;
import com.selririx.travel.vo.Image;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Context context;
	private List<Image> imgList = new ArrayList<Image>();
	
	public GridAdapter(Context context,List<Image> list){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// The list is held by reference, so changes the caller makes to it show up on the next
		// redraw.
		this.imgList = list;
	}
	
	@Override
	public int getCount() {
		// Caps the grid at three cells; five images give 3 cells and two images give 2.
		return imgList.size()<=3?imgList.size():3;
	}
	

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
	          convertView = inflater.inflate(R.layout.activity_bbs_photoitem, parent, false);
	          holder = new ViewHolder();
	          holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
	          // Cell size is fixed from the parent's width when the cell is first inflated; a 900
	          // px wide parent gives 300 by 300 cells, and recycled cells keep that size.
	          RelativeLayout.LayoutParams mparams = new RelativeLayout.LayoutParams(
	        		  parent.getWidth() / 3, parent.getWidth() / 3);
	          holder.iv_photo.setLayoutParams(mparams);
	          convertView.setTag(holder);
	        } else {
	          holder = (ViewHolder) convertView.getTag();
	        }
		
		String url = imgList.get(position).getOrientUrl();
		ImageLoader.getInstance().displayImage(url, holder.iv_photo);
		
		return convertView;
	}
	
	public class ViewHolder {
		public ImageView iv_photo;
	}
}
