/*
 * Shows a list of body colours, each row with a thumbnail, a name and a tick on the selected row,
 * and returns the chosen colour name to the caller. A row tap stores the tapped index in
 * defaultCarColor and the matching name from colorTxt in colorType, then asks the adapter to
 * redraw so only that row shows its tick. Tapping the confirm text in the title bar returns
 * colorType in the "color" extra with result code 111. The back arrow finishes without setting a
 * result. Black, at index 0, stays selected until another row is tapped.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;
import com.lidroid.xutils.BitmapUtils;

/**
 * 选择车身颜色
 */
public class SelectCarColorActivity extends BaseActivity implements
		GlobalConstant {

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvTitleRight;
	private ListView selectColorList;
	/**
	 * Order matters here: getView pairs each name with the thumbnail at the same index in
	 * car_color_thumb.
	 */
	private String[] colorTxt = { "黑色", "银色", "白色", "红色", "金色", "蓝色", "棕色",
			"紫色", "绿色", "粉色", "黄色" };
	private CarColorAdapter adapter;
	/**
	 * Starts equal to colorTxt[0], so confirming without a tap returns black, in line with
	 * defaultCarColor being 0.
	 */
	private String colorType = "黑色";
	// 默认选中第一项（黑色）
	private int defaultCarColor = 0;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_select_color);

	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		selectColorList = (ListView) findViewById(R.id.selectColorList);

		ivBack.setVisibility(View.VISIBLE);
		tvTitleRight.setVisibility(View.VISIBLE);
		tvTitle.setText("选择车身颜色");
		tvTitleRight.setText("确认");

	}

	@Override
	protected void processLogic() {
		adapter = new CarColorAdapter(colorTxt);
		selectColorList.setAdapter(adapter);
		selectColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: tapping the fourth row gives position 3, so defaultCarColor becomes 3
				// and colorType becomes "红色". notifyDataSetChanged then rebinds the visible rows
				// so the tick moves.
				defaultCarColor = position;
				colorType = colorTxt[position];
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.back_img:
			this.finish();
			break;
		case R.id.tvTitleRight:
			Intent intent = new Intent();
			intent.putExtra("color", colorType);
			// The caller reads result code 111 and the "color" extra. The back arrow skips this,
			// so no colour is returned.
			setResult(111, intent);
			finish();
			break;
		default:
			break;
		}

	}

	class CarColorAdapter extends BaseAdapter {
		private String[] colorTxt;

		public CarColorAdapter(String[] colorTest) {
			this.colorTxt = colorTest;
		}

		@Override
		public int getCount() {
			// The row count comes from the thumbnail array. getView indexes both that array and
			// the name array with the same position.
			return car_color_thumb.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = new ViewHolder();

			// A row is inflated only when no recycled view is given, and its three child views are
			// kept in a ViewHolder stored as the tag. A recycled row reuses the views from its
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectCarColorActivity.this)
						.inflate(R.layout.color_item, null);

				holder.colorType = (ImageView) convertView
						.findViewById(R.id.colorType);
				holder.colorName = (TextView) convertView
						.findViewById(R.id.colorName);
				holder.selectBtn = (ImageView) convertView
						.findViewById(R.id.selectBtn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// This is set on every bind because a recycled row may still show the tick of the row
			// it last held.
			if (position == defaultCarColor) {
				holder.selectBtn.setVisibility(View.VISIBLE);
			} else {
				holder.selectBtn.setVisibility(View.GONE);
			}

			BitmapUtils bitmapUtils = new BitmapUtils(SelectCarColorActivity.this);
			bitmapUtils
					.display(holder.colorType, car_color_thumb[position]);
			holder.colorName.setText(colorTxt[position]);

			return convertView;
		}

		class ViewHolder {
			ImageView colorType;
			ImageView selectBtn;
			TextView colorName;
		}

	}


}
