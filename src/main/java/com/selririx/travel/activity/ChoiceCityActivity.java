/*
 * Shows provinces and their cities from the city.json asset in an expandable list and returns the
 * tapped city to the caller. initListView parses the asset with fastjson into all, which backs
 * MyAdapter: provinces are groups and each province's cities are children. Tapping a city returns
 * cityName and provinceName with result code 10, records provinceName and refills areasData for
 * the district list. A district tap returns province, city and area, also with code 10. Group
 * expansion updates provinceName, and getGroupView turns each group's arrow using the flag kept on
 * its ProvinceItem.
 */
package com.selririx.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.model.City;
import com.selririx.travel.model.ProvinceItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ChoiceCityActivity extends BaseActivity {
	private ImageView back_img;
	private int flag;
	private TextView title_tv, locationCity, locationCityTitle;
	private List<ProvinceItem> all = new ArrayList<ProvinceItem>();
	private ExpandableListView expandableListView;
	private MyAdapter adapter;
	private LayoutInflater inflater;
	private Engine engine;
	private String provinceName;
	private String cityName;
	private Boolean isComeMainActivity = false;
	/**
	 * Areas of the last tapped city; districtAdapter shows this list directly.
	 */
	private List<String> areasData = new ArrayList<String>();
	private ListView districtsList = null;
	private ArrayAdapter<String> districtAdapter = null;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_choice_city);
	}

	@Override
	protected void findViewById() {
		inflater = getLayoutInflater();
		engine = Engine.getInstance();
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.choice_district);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		districtsList = (ListView) findViewById(R.id.list_district);
		initDistrictList();
	}

	private void initDistrictList() {
		// Binds straight to areasData, so clearing and refilling that list and then calling
		// notifyDataSetChanged updates the district list.
		districtAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, android.R.id.text1,
				areasData);
		districtsList.setAdapter(districtAdapter);
		districtsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Reuses the launching Intent as the result, adding keys province, city and area
				// with result code 10.
				Intent intent = getIntent();
				intent.putExtra("province", provinceName);
				intent.putExtra("city", cityName);
				intent.putExtra("area", areasData.get(position));
				setResult(10, intent);
				finish();
			}

		});

	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	protected void processLogic() {
		initListView();
	}

	private void initListView() {
		adapter = new MyAdapter();
		// Removes the default group indicator; getGroupView draws and turns its own ivIndicate
		// arrow.
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(adapter);
		inflater = LayoutInflater.from(this);
		// getJson joins lines with no separator and, on an IOException, returns what it read so
		// far, possibly an empty string.
		String str = getJson(this, "city.json");
		List<ProvinceItem> list = JSON.parseArray(str,ProvinceItem.class);
		// Each ProvinceItem holds its cities and each City its areas, which the child views and
		// the district list read.
		all.addAll(list);
		adapter.notifyDataSetChanged();
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				Log.d("campusgang", "onGroupExpand--->" + groupPosition);
				// provinceName holds the most recently expanded group until a city is tapped; the
				// city-click result reports the tapped city's own province.
				provinceName = all.get(groupPosition).getName();

			}
		});
	}

	class MyAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return all.get(groupPosition).getCity().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new child row is inflated on each call; convertView is not reused.
			View view = inflater.inflate(R.layout.layout_city_child, null);
			TextView tvTitle = (TextView) view
					.findViewById(R.id.tv_city_child);
			tvTitle.setText(all.get(groupPosition).getCity()
					.get(childPosition).getName());
			// The City is kept as the tag so the click listener reads it from the tapped view.
			tvTitle.setTag(getChild(groupPosition, childPosition));
			tvTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					City city = (City) v.getTag();
					cityName = city.getName();
					provinceName = all.get(groupPosition).getName();
					// Returns under keys cityName and provinceName, with the same result code 10
					// that the district list uses.
					Intent intent = new Intent();
					intent.putExtra("cityName", cityName);
					intent.putExtra("provinceName", provinceName);
					// 返回所选城市和省份
					setResult(10, intent);
					finish();
					// Runs after finish(), which only asks for the screen to close, and fills the
					// district list with this city's areas.
					areasData.clear();
					areasData.addAll(city.getArea());
					districtAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return all.get(groupPosition).getCity().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return all.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return all.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ProvinceItem provinceItem = all.get(groupPosition);
			View view = inflater.inflate(R.layout.layout_city_title, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_city_title);
			ImageView ivIndicate = (ImageView) view
					.findViewById(R.id.ivIndicate);
			tvTitle.setText(provinceItem.getName());
			// flagChecked holds the arrow state last animated for this province, so an animation
			// starts only when isExpanded differs from it; redraws in the same state start none.
			if (!provinceItem.getFlagChecked() && isExpanded) {
				provinceItem.setFlagChecked(true);
				// Pivots relative to itself, so the arrow turns 0→90° about its own
				// centre.
				RotateAnimation rotateAnima = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, .5f,
						Animation.RELATIVE_TO_SELF, .5f);
				// 200 ms; fillAfter keeps the arrow at its end angle after the animation stops.
				rotateAnima.setDuration(200);
				rotateAnima.setFillAfter(true);
				rotateAnima.setFillEnabled(true);
				ivIndicate.startAnimation(rotateAnima);
			} else if (provinceItem.getFlagChecked() && !isExpanded) {
				provinceItem.setFlagChecked(false);
				RotateAnimation rotateAnima = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, .5f,
						Animation.RELATIVE_TO_SELF, .5f);
				rotateAnima.setDuration(200);
				rotateAnima.setFillAfter(true);
				ivIndicate.startAnimation(rotateAnima);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children take taps through their own TextView listener, so the list's child
			// selection is turned off.
			return false;
		}
	}

	/**
	 * Reads an asset as text line by line with the default charset; errors are only printed.
	 */
	public String getJson(Context context, String fileName) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			AssetManager assetManager = context.getAssets();
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					assetManager.open(fileName)));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}
	
}
