/*
 * Binds a list of DestModel entries into list rows shown inside HomeFragment. Each row shows a
 * guide's avatar, name, sex icon, score, distance, experience, vehicle image and model, plus the
 * trip title, scene description, seat count and scenery picture. Images load asynchronously
 * through the shared Universal Image Loader singleton, while text is set straight from the model.
 * The row's operation bar appears only when the guide's user id equals the current user id
 * reported by Engine. refreshList replaces the list and addMoreData extends it, and both trigger a
 * redraw.
 */
package com.selririx.travel.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.fragment.HomeFragment;
import com.selririx.travel.model.DestModel;
import com.selririx.travel.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DestinationAdapter extends BaseAdapter {
    /**
     * Host fragment; getView takes its activity for inflation and for the user-id lookup, so rows
     * can only be built while the fragment is attached to an activity.
     */
    private HomeFragment mContext;
    private ImageLoader mImageLoader = null;		
    private List<DestModel> destModels = null;		
    private Engine engine;
    /**
     * The list is kept by reference, so addMoreData later appends into the caller's own list
     * object.
     */
    public DestinationAdapter(HomeFragment context,ArrayList<DestModel> destModels) {
        this.mContext=context;
        this.destModels=destModels;
        mImageLoader=ImageLoader.getInstance();
        engine = Engine.getInstance();
    }
    @Override
    public int getCount() {
        return destModels.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps in the new list reference; later addMoreData calls append into proList itself.
     */
    public void refreshList(ArrayList<DestModel> proList){
        destModels=proList;
        notifyDataSetChanged();
    }
    public void addMoreData(List<DestModel> beans) {
        destModels.addAll(beans);
        notifyDataSetChanged();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and its child views looked up only when no recycled view is offered;
		// otherwise the lookups cached in the tag are reused.
		ViewHolder holder=new ViewHolder();
		if(convertView==null){
			convertView=LayoutInflater.from(mContext.getActivity()).inflate(R.layout.destination_item, null);
			holder.headImg = (CircularImage) convertView.findViewById(R.id.itemHead);
			holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
			holder.imgSex = (ImageView)convertView.findViewById(R.id.imgSex);
			holder.tvScore = (TextView)convertView.findViewById(R.id.tvScore);
			holder.tvDistant = (TextView)convertView.findViewById(R.id.tvDistant);
			holder.tvExperience = (TextView)convertView.findViewById(R.id.tvExperience);
			holder.tvBance = (TextView)convertView.findViewById(R.id.tvBance);
			holder.contentImg = (ImageView) convertView.findViewById(R.id.contentImg);
			holder.sceneryImg=(ImageView)convertView.findViewById(R.id.sceneryImg);
			holder.imgCarType = (ImageView) convertView.findViewById(R.id.imgCarType);
			holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
			holder.tvNum = (TextView)convertView.findViewById(R.id.tvNum);
			holder.tvGuideShare = (TextView) convertView.findViewById(R.id.tvGuideShare);
			holder.ll_dest_operation = (LinearLayout) convertView.findViewById(R.id.ll_dest_operation);
			holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
			holder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
			holder.ll_open_close = (LinearLayout) convertView.findViewById(R.id.ll_open_close);
			
			// Stores the holder on the row so a recycled convertView can skip the findViewById
			// calls.
			convertView.setTag(holder);	
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// The placeholder text is replaced by the guide-share icon
		int resourceId = R.drawable.guide_share;  
		Bitmap bitmap=BitmapFactory.decodeResource(mContext.getResources(), resourceId);
		ImageSpan imageSpan = new ImageSpan(mContext.getActivity(), bitmap);  
	    String str = "face";  
	    SpannableString spannableString = new SpannableString(str);  
	    // The span covers indices 0 to 4, the whole four-letter text, so none of the word is
	    // shown; EXCLUSIVE_EXCLUSIVE keeps text appended later from being drawn as part of the
	    // image.
	    spannableString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		// setText here also clears whatever a recycled row showed before, so the append further
		// down always starts right after the icon.
		holder.tvGuideShare.setText(spannableString);
		
		
		DestModel model = destModels.get(position);
		
		mImageLoader.displayImage(model.getGuideUserInfo().getHeadImg(), holder.headImg);
		holder.tvName.setText(model.getGuideUserInfo().getNickName());
		// A sex value of 0 selects sex_human; any other value selects sex_man.
		if (model.getGuideUserInfo().getSex() == 0) 
		    holder.imgSex.setBackgroundResource(R.drawable.sex_human);
		else
		    holder.imgSex.setBackgroundResource(R.drawable.sex_man);
		// Concatenating with an empty string turns the value into text, whereas a bare int passed
		// to setText would be looked up as a string resource id.
		holder.tvScore.setText(model.getGuideUserInfo().getStar()+"");
		holder.tvDistant.setText(model.getGuideUserInfo().getDistance()+"km");
		holder.tvExperience.setText("经验："+model.getGuideUserInfo().getExps());
		mImageLoader.displayImage(model.getGuideUserInfo().getCarTypeUrl(), holder.imgCarType);
		holder.tvBance.setText(model.getGuideUserInfo().getCarModel());
		holder.tvContent.setText(model.getTitle());
		// Appended rather than set, so the icon span placed above stays in front of the label and
		// description.
		holder.tvGuideShare.append("【向导分享】"+model.getSceneInfo().getDes());
		holder.tvNum.setText("可乘坐："+model.getMaxNewMem()+"人");
		mImageLoader.displayImage(model.getDefaultImgUrl(), holder.sceneryImg);
		// Operation controls are shown only for the current user's own entries; the visibility is
		// set in both branches because recycled rows keep their previous state.
		if (model.getGuideUserInfo().getUserId().equals(engine.getUserId(mContext.getActivity()))) {
		    holder.ll_dest_operation.setVisibility(View.VISIBLE);
		} else {
		    holder.ll_dest_operation.setVisibility(View.GONE);
		}
		holder.ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
		holder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
		holder.ll_open_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
		return convertView;
	}
	/**
	 * Caches one row's child views between getView calls.
	 */
	class ViewHolder{
		CircularImage headImg;
		TextView tvName,tvScore,tvDistant,tvExperience,tvBance,tvContent,tvNum,tvGuideShare;
		ImageView contentImg,sceneryImg,imgSex,imgCarType;
		
		LinearLayout ll_dest_operation,ll_edit,ll_delete,ll_open_close;
	}
}
