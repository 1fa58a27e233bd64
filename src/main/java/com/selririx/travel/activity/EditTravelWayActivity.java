/*
 * Builds a travel listing from a series of sub-editor screens and either publishes it as new or
 * saves it as an edit, depending on whether a listing arrived under the "edit" extra.
 * loadViewLayout reads the intent extras, findViewById shows the rows that fit driveType,
 * processLogic copies an existing listing into the working model, and setListener routes every row
 * and button to onClick. Each row starts a sub-activity with its own request code, and
 * onActivityResult writes the returned values into model and hides that row's hint. Release runs
 * CheckData, then postPrivateCar serialises model and picks the endpoint from driveType and edit
 * mode. findViewById and processLogic read fields that loadViewLayout sets, so loadViewLayout must
 * run first.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.model.ActivityInfo;
import com.selririx.travel.model.DestModel;
import com.selririx.travel.model.FoodInfo;
import com.selririx.travel.model.GuideUserInfo;
import com.selririx.travel.model.Img;
import com.selririx.travel.model.ReleaseModel;
import com.selririx.travel.model.SceneInfo;
import com.selririx.travel.model.ShoppingInfo;
import com.selririx.travel.model.StayInfo;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.PreferenceUtil;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps one ReleaseModel being built. A non-null destModel switches nearly every click branch and
 * the upload into edit mode, and driveType picks both the visible rows and the server endpoint.
 */
public class EditTravelWayActivity extends BaseActivity implements GlobalConstant{
	private Button btnPreview,btnRelease;
	private ImageView ivBack;
	private TextView tvTitle,tvFill;
	private List<ReleaseModel> releaseModels = new ArrayList<ReleaseModel>();
	/**
	 * Clickable rows. Each one opens a sub-editor whose result comes back through
	 * onActivityResult.
	 */
	private RelativeLayout  rl_destination,rl_title,rl_beautiful_scenery,rl_delicious_food,rl_sport,rl_accommodation,rl_specialty,rl_number_limit,rl_service_content,
	                        rl_change_rules,rl_reminder,rl_collection_place,rl_time_fee;
	private String title;
	/**
	 * The working listing. It is filled by processLogic in edit mode and by onActivityResult after
	 * each sub-editor, then sent to preview or serialised in postPrivateCar.
	 */
	private ReleaseModel model;
	private GuideUserInfo userInfo;
	/**
	 * The listing being edited, read from the "edit" extra. When it is null the screen creates a
	 * new listing.
	 */
	private DestModel destModel;
	private Engine engine;
	/**
	 * Hint labels, one per section, hidden once that section has returned a value. In edit mode
	 * processLogic hides all of them at once.
	 */
	private TextView tvSet1,tvSet2,tvSet3,tvSet4,tvSet5,tvSet6,tvSet7,tvSet8,tvSet9,tvSet10,tvSet11,tvSet12,tvSet13;
	/**
	 * Shown only when driveType is 100 and hidden for 200 and 300.
	 */
	private TextView yushe;
	/**
	 * Expected values are 100, 200 or 300. With the default 0, neither branch in findViewById
	 * runs, so the rows keep the visibility set in the layout.
	 */
	private int driveType = 0;
	/** 初始化XML布局 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_travel_way);
		// Shown in the header after the "编辑-" prefix. String concatenation writes "null" if the
		// extra is missing.
		title = getIntent().getStringExtra("title");
		driveType= getIntent().getIntExtra("driveType", 0);
		// Only forwarded to the preview screen. It is never sent in the upload.
		userInfo = (GuideUserInfo) getIntent().getSerializableExtra("userInfo");
		engine = Engine.getInstance();
		model = new ReleaseModel();
		// A null result here (no "edit" extra) means a new listing. This value decides every
		// edit/new branch that follows.
		destModel = (DestModel)getIntent().getSerializableExtra("edit");
	}

	/** 初始化组件控件 */
	@Override
	protected void findViewById() {
		
		ivBack = (ImageView) this.findViewById(R.id.back_img);
		tvTitle = (TextView) this.findViewById(R.id.title_tv);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("编辑-"+title);

		tvFill = (TextView) this.findViewById(R.id.tvFill);
		rl_destination = (RelativeLayout) this.findViewById(R.id.rl_destination);
		rl_title = (RelativeLayout) this.findViewById(R.id.rl_title);
		rl_beautiful_scenery = (RelativeLayout) this.findViewById(R.id.rl_beautiful_scenery);
		rl_delicious_food = (RelativeLayout) this.findViewById(R.id.rl_delicious_food);
		rl_sport = (RelativeLayout) this.findViewById(R.id.rl_sport);
		rl_accommodation = (RelativeLayout) this.findViewById(R.id.rl_accommodation);
		rl_specialty = (RelativeLayout) this.findViewById(R.id.rl_specialty);
		rl_number_limit = (RelativeLayout) this.findViewById(R.id.rl_number_limit);
		rl_service_content = (RelativeLayout) this.findViewById(R.id.rl_service_content);
		rl_change_rules = (RelativeLayout) this.findViewById(R.id.rl_change_rules);
		rl_reminder = (RelativeLayout) this.findViewById(R.id.rl_reminder);
		rl_collection_place = (RelativeLayout) this.findViewById(R.id.rl_collection_place);
		rl_time_fee = (RelativeLayout) this.findViewById(R.id.rl_time_fee);
		tvSet1 = (TextView) this.findViewById(R.id.tvSet1);
		tvSet2 = (TextView) this.findViewById(R.id.tvSet2);
		tvSet3 = (TextView) this.findViewById(R.id.tvSet3);
		tvSet4 = (TextView) this.findViewById(R.id.tvSet4);
		tvSet5 = (TextView) this.findViewById(R.id.tvSet5);
		tvSet6 = (TextView) this.findViewById(R.id.tvSet6);
		tvSet7 = (TextView) this.findViewById(R.id.tvSet7);
		tvSet8 = (TextView) this.findViewById(R.id.tvSet8);
		tvSet9 = (TextView) this.findViewById(R.id.tvSet9);
		tvSet10 = (TextView) this.findViewById(R.id.tvSet10);
		tvSet11 = (TextView) this.findViewById(R.id.tvSet11);
		tvSet12 = (TextView) this.findViewById(R.id.tvSet12);
		tvSet13 = (TextView) this.findViewById(R.id.tvSet13);
		yushe = (TextView) this.findViewById(R.id.yushe);
		// Types 200 and 300 use the collection-place (12) and time-fee (13) editors in place of
		// number-limit (8) and service-content (9). Those two editors also fill maxNewMem,
		// departCity and the fee fields, so CheckData can still pass with the other rows hidden.
		if(driveType==200||driveType==300){
			this.tvFill.setVisibility(View.GONE);
			rl_collection_place.setVisibility(View.VISIBLE);
			rl_time_fee.setVisibility(View.VISIBLE);
			rl_number_limit.setVisibility(View.GONE);
			rl_service_content.setVisibility(View.GONE);
			yushe.setVisibility(View.GONE);
		}else if(driveType==100){
			tvFill.setVisibility(View.VISIBLE);
			rl_number_limit.setVisibility(View.VISIBLE);
			rl_service_content.setVisibility(View.VISIBLE);
			rl_collection_place.setVisibility(View.GONE);
			rl_time_fee.setVisibility(View.GONE);
			yushe.setVisibility(View.VISIBLE);
		}
		btnPreview = (Button) this.findViewById(R.id.btnPreview);
		btnRelease = (Button) this.findViewById(R.id.btnRelease);
	}

	/** 设置组件属相值 */
	@Override
	protected void processLogic() {
		// An existing listing counts as already filled, so every hint is hidden before the user
		// changes anything.
		if(destModel!=null){
			tvSet1.setVisibility(View.GONE);
			tvSet2.setVisibility(View.GONE);
			tvSet3.setVisibility(View.GONE);
			tvSet4.setVisibility(View.GONE);
			tvSet5.setVisibility(View.GONE);
			tvSet6.setVisibility(View.GONE);
			tvSet7.setVisibility(View.GONE);
			tvSet8.setVisibility(View.GONE);
			tvSet9.setVisibility(View.GONE);
			tvSet10.setVisibility(View.GONE);
			tvSet11.setVisibility(View.GONE);
			tvSet12.setVisibility(View.GONE);
			tvSet13.setVisibility(View.GONE);
		}
		// Copies the loaded listing into model, because the sub-editor results and the upload read
		// model. destModel is still used afterwards: the media editors receive it and
		// postPrivateCar takes dest, distance and destId from it.
		if(destModel!=null){
			model.setSceneInfo(destModel.getSceneInfo());
			model.setFoodInfo(destModel.getFoodInfo());
			model.setActivityInfo(destModel.getActivityInfo());
			model.setStayInfo(destModel.getStayInfo());
			model.setShoppingInfo(destModel.getShoppingInfo());
			model.setDest(destModel.getDest());
			model.setDestDistance(destModel.getDestDistance());
			model.setTitle(destModel.getTitle());
			model.setMaxNewMem(destModel.getMaxNewMem());
			model.setDepartCity(destModel.getDepartCity());
			model.setFeeIncluding(destModel.getFeeIncluding());
			model.setFeeNotIncluding(destModel.getFeeNotIncluding());
			model.setRefundType(destModel.getRefundType());
			model.setTipsInfo(destModel.getTipsInfo());
			model.setDepartTime(destModel.getDepartTime());
			model.setBackTime(destModel.getBackTime());
			model.setDepartPlace(destModel.getDepartPlace());
			model.setPriceOnePerson(destModel.getPriceOnePerson());
			model.setGuideFeeDes(destModel.getGuideFeeDes());
			// Converted only when non-null, because Integer.valueOf on a null value would throw.
			model.setDefaultImgId(destModel.getDefaultImgId() == null ? null : Integer.valueOf(destModel.getDefaultImgId()));
			
		}	
	}
	
	/**设置监听*/
	@Override
	protected void setListener() {
		// Every listener is this activity, so onClick tells the views apart by id.
		ivBack.setOnClickListener(this);
		
		rl_destination.setOnClickListener(this);
		rl_title.setOnClickListener(this);
		rl_beautiful_scenery.setOnClickListener(this);
		rl_delicious_food.setOnClickListener(this);
		rl_sport.setOnClickListener(this);
		rl_accommodation.setOnClickListener(this);
		rl_specialty.setOnClickListener(this);
		rl_number_limit.setOnClickListener(this);
		rl_service_content.setOnClickListener(this);
		rl_change_rules.setOnClickListener(this);
		rl_reminder.setOnClickListener(this);
		rl_collection_place.setOnClickListener(this);
		rl_time_fee.setOnClickListener(this);
		
		btnPreview.setOnClickListener(this);
		btnRelease.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View v) {
		// Request codes match the blocks in onActivityResult: 1 destination, 2 title, 3–7
		// scenery/food/activity/stay/specialty, 8 number limit, 9 service content, 10 change
		// rules, 11 reminder, 12 collection place, 13 time and fee.
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.rl_destination://目的地
			// The destination cannot change in edit mode. postPrivateCar also puts destModel's
			// dest and distance back before upload.
			if (destModel != null) {
				CommUtil.showToastMessage(this, "目的地不可修改！");
			} else {
				Intent intentDestination = new Intent(this,DestinationActivity.class);
				// Existing values are passed to the destination editor only when both are set, so
				// it never gets half a pair.
				if (model.getDest()!=null && model.getDestDistance()!=null) {
					intentDestination.putExtra("dest", model.getDest());
					intentDestination.putExtra("distance", model.getDestDistance());
				}
				startActivityForResult(intentDestination, 1);
			}
			break;	
		case R.id.rl_title:
			// In edit mode the title is always passed, even if null. In new mode it is passed only
			// when set. A missing extra and a null extra both read back as null.
			if (destModel != null) {
				Intent intentTitle = new Intent(this, TitleActivity.class);
				intentTitle.putExtra("title", model.getTitle());
				startActivityForResult(intentTitle, 2);
			} else {
				Intent intentTitle = new Intent(this, TitleActivity.class);
				if (model.getTitle()!=null) {
					intentTitle.putExtra("title", model.getTitle());
				}
				startActivityForResult(intentTitle, 2);
			}
			break;
		case R.id.rl_beautiful_scenery:
			// The media editors are told which section to show by the "type" string ("1" to "5")
			// and the "title" label. In edit mode they get the whole loaded destModel, but only if
			// that section exists in it.
			if (destModel != null) {
				if (!(destModel.getSceneInfo() == null)) {
					Intent intentScenery = new Intent(this,AllShareSportActivity.class);
					intentScenery.putExtra("title", "美景");
					intentScenery.putExtra("type", "1");
					intentScenery.putExtra("destModel", destModel);
					startActivityForResult(intentScenery, 3);
				} else {
					Intent intentScenery = new Intent(this,AllShareSportActivity.class);
					intentScenery.putExtra("title", "美景");
					intentScenery.putExtra("type", "1");
					startActivityForResult(intentScenery, 3);
				}
			} else {
				Intent intentScenery = new Intent(this,AllShareSportActivity.class);
				intentScenery.putExtra("title", "美景");
				intentScenery.putExtra("type", "1");
				// In new mode the working model is attached only after this section has been
				// filled once.
				if (model.getSceneInfo()!=null) {
					intentScenery.putExtra("model", model);
				}
				startActivityForResult(intentScenery, 3);
			}
			break;
		case R.id.rl_delicious_food:
			// Same pattern as scenery: type "2" with request code 4, using the food section.
			if (destModel != null) {
				if (!(destModel.getFoodInfo() == null)) {
					Intent intentFood = new Intent(this,AllShareSportActivity.class);
					intentFood.putExtra("title", "美食");
					intentFood.putExtra("type", "2");
					intentFood.putExtra("destModel", destModel);
					startActivityForResult(intentFood, 4);
				} else {
					Intent intentFood = new Intent(this,AllShareSportActivity.class);
					intentFood.putExtra("title", "美食");
					intentFood.putExtra("type", "2");
					startActivityForResult(intentFood, 4);
				}
			} else {
				Intent intentFood = new Intent(this,AllShareSportActivity.class);
				intentFood.putExtra("title", "美食");
				intentFood.putExtra("type", "2");
				if (model.getFoodInfo()!=null) {
					intentFood.putExtra("model", model);
				}
				startActivityForResult(intentFood, 4);
			}
			break;
		case R.id.rl_sport:
			// Same pattern: type "3" with request code 5, using the activity section.
			if (destModel != null) {
				if (!(destModel.getActivityInfo() == null)) {
					Intent intentSport = new Intent(this,AllShareSportActivity.class);
					intentSport.putExtra("title", "活动");
					intentSport.putExtra("type", "3");
					intentSport.putExtra("destModel", destModel);
					startActivityForResult(intentSport, 5);
				} else {
					Intent intentSport = new Intent(this,AllShareSportActivity.class);
					intentSport.putExtra("title", "活动");
					intentSport.putExtra("type", "3");
					startActivityForResult(intentSport, 5);
				}
			} else {
				Intent intentSport = new Intent(this,AllShareSportActivity.class);
				intentSport.putExtra("title", "活动");
				intentSport.putExtra("type", "3");
				if (model.getActivityInfo()!=null) {
					intentSport.putExtra("model", model);
				}
				startActivityForResult(intentSport, 5);
			}
			break;
		case R.id.rl_accommodation:
			// Same pattern: type "4" with request code 6, using the stay section.
			if (destModel != null) {
				if (!(destModel.getStayInfo() == null)) {
					Intent intentAccommodation = new Intent(this,AllShareSportActivity.class);
					intentAccommodation.putExtra("title", "住宿");
					intentAccommodation.putExtra("type", "4");
					intentAccommodation.putExtra("destModel", destModel);
					startActivityForResult(intentAccommodation, 6);
				} else {
					Intent intentAccommodation = new Intent(this,AllShareSportActivity.class);
					intentAccommodation.putExtra("title", "住宿");
					intentAccommodation.putExtra("type", "4");
					startActivityForResult(intentAccommodation, 6);
				}
			} else {
				Intent intentAccommodation = new Intent(this,AllShareSportActivity.class);
				intentAccommodation.putExtra("title", "住宿");
				intentAccommodation.putExtra("type", "4");
				if (model.getStayInfo()!=null) {
					intentAccommodation.putExtra("model", model);
				}
				startActivityForResult(intentAccommodation, 6);
			}
			break;
		case R.id.rl_specialty:
			// Same pattern: type "5" with request code 7, using the shopping section.
			if (destModel != null) {
				if (!(destModel.getShoppingInfo() == null)) {
					Intent intentSpecialty = new Intent(this,AllShareSportActivity.class);
					intentSpecialty.putExtra("title", "特产");
					intentSpecialty.putExtra("type", "5");
					intentSpecialty.putExtra("destModel", destModel);
					startActivityForResult(intentSpecialty, 7);
				} else {
					Intent intentSpecialty = new Intent(this,AllShareSportActivity.class);
					intentSpecialty.putExtra("title", "特产");
					intentSpecialty.putExtra("type", "5");
					startActivityForResult(intentSpecialty, 7);
				}
			} else {
				Intent intentSpecialty = new Intent(this,AllShareSportActivity.class);
				intentSpecialty.putExtra("title", "特产");
				intentSpecialty.putExtra("type", "5");
				if (model.getShoppingInfo()!=null) {
					intentSpecialty.putExtra("model", model);
				}
				startActivityForResult(intentSpecialty, 7);
			}
			break;
		case R.id.rl_number_limit:
			// In edit mode person and city are always passed. In new mode they are passed only
			// when both are set.
			if (destModel != null) {
				Intent intent = new Intent(this, NumberLimitActivity.class);
				intent.putExtra("person", model.getMaxNewMem());
				intent.putExtra("city", model.getDepartCity());
				startActivityForResult(intent, 8);
			} else {
				Intent intent = new Intent(this, NumberLimitActivity.class);
				if (model.getDepartCity()!=null && model.getMaxNewMem()!=null) {
					intent.putExtra("person", model.getMaxNewMem());
					intent.putExtra("city", model.getDepartCity());
				}
				startActivityForResult(intent, 8);
			}
			break;
		case R.id.rl_collection_place:
			// This editor writes maxNewMem and departCity, the same two fields as the number-limit
			// editor, and also sets departPlace.
			if (destModel != null) {
				Intent intentCollection = new Intent(this, ColletionPlaceActivity.class);
				intentCollection.putExtra("person", model.getMaxNewMem());
				intentCollection.putExtra("city", model.getDepartCity());
				intentCollection.putExtra("departPlace", model.getDepartPlace());
				startActivityForResult(intentCollection, 12);
			} else {
				Intent intentCollection = new Intent(this, ColletionPlaceActivity.class);
				// In new mode all three values must be set before any of them is passed.
				if (model.getDepartCity()!=null && model.getMaxNewMem()!=null && model.getDepartPlace()!=null) {
					intentCollection.putExtra("person",model.getMaxNewMem() );
					intentCollection.putExtra("city", model.getDepartCity());
					intentCollection.putExtra("departPlace", model.getDepartPlace());
				}
				startActivityForResult(intentCollection, 12);
			}
			break;
		case R.id.rl_service_content:
			// In new mode guideFeeDes is passed only when both fee texts exist, even though it is
			// not itself checked.
			if (destModel!= null) {
				Intent intentServiceContent = new Intent(this, ServiceContentActivity.class);
				intentServiceContent.putExtra("feeIncluding",model.getFeeIncluding());
				intentServiceContent.putExtra("feeNotIncluding",model.getFeeNotIncluding());
				intentServiceContent.putExtra("guideFeeDes",model.getGuideFeeDes());
				startActivityForResult(intentServiceContent, 9);
			} else {
				Intent intentServiceContent = new Intent(this, ServiceContentActivity.class);
				if (model.getFeeIncluding()!=null && model.getFeeNotIncluding()!=null) {
					intentServiceContent.putExtra("feeIncluding", model.getFeeIncluding());
					intentServiceContent.putExtra("feeNotIncluding",model.getFeeNotIncluding());
					intentServiceContent.putExtra("guideFeeDes",model.getGuideFeeDes());
				}
				startActivityForResult(intentServiceContent, 9);
			}
			break;
		case R.id.rl_time_fee:
			// Both branches send the same extras, so the time-fee editor always receives the
			// current values, nulls included.
			if (destModel!=null) {
				Intent intentTimeFee = new Intent(this, TimeFeeActivity.class);
				intentTimeFee.putExtra("departTime", model.getDepartTime());
				intentTimeFee.putExtra("backTime", model.getBackTime());
				intentTimeFee.putExtra("priceOnePerson", model.getPriceOnePerson());
				intentTimeFee.putExtra("feeIncluding", model.getFeeIncluding());
				intentTimeFee.putExtra("feeNotIncluding", model.getFeeNotIncluding());
				intentTimeFee.putExtra("guideFeeDes", model.getGuideFeeDes());
				startActivityForResult(intentTimeFee, 13);
			} else {
				Intent intentTimeFee = new Intent(this, TimeFeeActivity.class);
				intentTimeFee.putExtra("departTime", model.getDepartTime());
				intentTimeFee.putExtra("backTime", model.getBackTime());
				intentTimeFee.putExtra("priceOnePerson", model.getPriceOnePerson());
				intentTimeFee.putExtra("feeIncluding", model.getFeeIncluding());
				intentTimeFee.putExtra("feeNotIncluding", model.getFeeNotIncluding());
				intentTimeFee.putExtra("guideFeeDes", model.getGuideFeeDes());
				startActivityForResult(intentTimeFee, 13);
			}
			break;
		case R.id.rl_change_rules:
			if (destModel != null) {
				Intent intentChangeRules = new Intent(this, ChangeRulesActivity.class);
				intentChangeRules.putExtra("refundType", model.getRefundType());
				startActivityForResult(intentChangeRules, 10);
			} else {
				Intent intentChangeRules = new Intent(this, ChangeRulesActivity.class);
				// refundType is boxed, so the null check separates "never chosen" from a chosen
				// value.
				if (model.getRefundType()!=null) {
					intentChangeRules.putExtra("refundType", model.getRefundType());
				}
				startActivityForResult(intentChangeRules, 10);
			}
			break;
		case R.id.rl_reminder:
			if (destModel != null) {
				Intent intentReminder = new Intent(this, ReminderActivity.class);
				intentReminder.putExtra("tipsInfo", model.getTipsInfo());
				startActivityForResult(intentReminder, 11);
			} else {
				Intent intentReminder = new Intent(this, ReminderActivity.class);
				if (model.getTipsInfo()!=null) {
					intentReminder.putExtra("tipsInfo", model.getTipsInfo());
				}
				startActivityForResult(intentReminder, 11);
			}
			break;
		case R.id.btnPreview:
			// Preview skips CheckData in edit mode but requires it for a new listing. The working
			// model travels under the key "destModel".
			if (destModel!=null) {
				Intent intentDeatail = new Intent(this, DeatailZhuancheNetActtivity.class);
				intentDeatail.putExtra("destModel", model);
				intentDeatail.putExtra("userInfo", userInfo);
				intentDeatail.putExtra("driveType", driveType);
				startActivity(intentDeatail);
			} else {
				Intent intentDeatail = new Intent(this, DeatailZhuancheNetActtivity.class);
				if (CheckData()) {
					intentDeatail.putExtra("destModel", model);
					intentDeatail.putExtra("userInfo", userInfo);
					intentDeatail.putExtra("driveType", driveType);
					startActivity(intentDeatail);
				}
			}
			break;
		case R.id.btnRelease:
			// The preference is set before validation, so it is stored even when CheckData fails
			// and nothing is posted.
			PreferenceUtil.setPrefBoolean(this, "DEFAULTIMG",MODE_PRIVATE, "status", true);
			if (CheckData()) {
				// The dialog is closed in both callbacks of postPrivateCar, so a request that was
				// started never leaves it open.
				showProgressDialog("正在发布...");
				postPrivateCar();
			}
			break;

		default:
			break;
		}

	}
    
		/**
		 * Tests the fields in a fixed order and shows only the first message that fails, returning
		 * true only when all pass. departPlace, the times, priceOnePerson and guideFeeDes are
		 * never checked.
		 */
		private boolean CheckData() {
			boolean b = false;
			if (model.getDest()==null) {
				CommUtil.showToastMessage(this, "目的地名不能为空");
			}else if (model.getDestDistance()==null || model.getDestDistance().toString().equals("")) {
				CommUtil.showToastMessage(this, "目的地距离不能为空");
			}else if(model.getTitle()==null || model.getTitle().toString().equals("")){
				CommUtil.showToastMessage(this, "目的地标题不能为空");
			}else if((model.getSceneInfo()==null) && (model.getFoodInfo()==null) && (model.getActivityInfo()==null) 
					&& (model.getStayInfo()==null) && (model.getShoppingInfo()==null) ){
				CommUtil.showToastMessage(this, "美景，美食，活动，住宿，特产请任选其一");
			}else if((model.getMaxNewMem()==null) || (model.getMaxNewMem().toString().equals(""))){
				CommUtil.showToastMessage(this, "人数限制不能为空");
			}else if((model.getDepartCity()==null) || (model.getDepartCity().toString().equals(""))){
					CommUtil.showToastMessage(this, "出发城市不能为空");
			}else if((model.getFeeIncluding()==null) || model.getFeeIncluding().toString().equals("")){
				CommUtil.showToastMessage(this, "费用包含不能为空");
			}else if((model.getFeeNotIncluding()==null) || model.getFeeNotIncluding().toString().equals("")){
				CommUtil.showToastMessage(this, "费用不包含不能为空");
			}else if((model.getRefundType()==null) || model.getRefundType().toString().equals("")){
				CommUtil.showToastMessage(this, "请选择退改规则");
			}else if((model.getTipsInfo()==null) || model.getTipsInfo().toString().equals("")){
				CommUtil.showToastMessage(this, "温馨提示不能为空");
			}else{
				b = true;
			}
			return b;
		}
	/**
	 * Results that come back without data are ignored, so model keeps its previous values.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			// Each block runs when either the request code or the result code matches its number.
			// The blocks are separate ifs, not else-ifs.
			if(requestCode==1 || resultCode==1){
				String destination = data.getStringExtra("destination");
				String distant = data.getStringExtra("distant");
				model.setDest(destination);
				// The returned distance must be an integer string, or Integer.valueOf throws. It
				// is multiplied by 1000 and stored as text, so "12" becomes "12000".
				model.setDestDistance(String.valueOf(Integer.valueOf(distant)*1000));
				tvSet1.setVisibility(View.GONE);
			}
			if(requestCode==2 || resultCode==2){
				String tvTitleStr = data.getStringExtra("title");
				model.setTitle(tvTitleStr);
				tvSet2.setVisibility(View.GONE);
			}
			// Each return replaces the whole scenery section with a new object built from
			// "edDescribe" and the "data" image list. The hint is hidden only if both are present
			// and the description is non-empty.
			if(requestCode==3|| resultCode==3){
				@SuppressWarnings("unchecked")
				List<Img> imgs =(List<Img>) data.getSerializableExtra("data");
				String edDescribe = data.getStringExtra("edDescribe");
				String defaultImgId = data.getStringExtra("defaultImgId");
				SceneInfo info = new SceneInfo();
				info.setDes(edDescribe);
				info.setImgList(imgs);
				model.setSceneInfo(info);
				if(null!=imgs && null!=edDescribe && !edDescribe.equals("")){
					tvSet3.setVisibility(View.GONE);
				}
				// A non-empty defaultImgId overwrites any earlier one, so the last media section
				// returned with a default wins. It must parse as an int.
				if(null!=defaultImgId && !defaultImgId.equals("")){
					model.setDefaultImgId(Integer.parseInt(defaultImgId));
				}
			} 
			// Same handling as scenery, stored as the food section.
			if(requestCode==4 || resultCode==4){
				@SuppressWarnings("unchecked")
				List<Img> imgs =(List<Img>) data.getSerializableExtra("data");
				String edDescribe = data.getStringExtra("edDescribe");
				String defaultImgId = data.getStringExtra("defaultImgId");
				FoodInfo info = new FoodInfo();
				info.setDes(edDescribe);
				info.setImgList(imgs);
				model.setFoodInfo(info);
				if(null!=imgs && null!=edDescribe && !edDescribe.equals("")){
					tvSet4.setVisibility(View.GONE);
				}
				if(null!=defaultImgId && !defaultImgId.equals("")){
					model.setDefaultImgId(Integer.parseInt(defaultImgId));
				}
			}
			// Same handling, stored as the activity section.
			if(requestCode==5 || resultCode==5){
				@SuppressWarnings("unchecked")
				List<Img> imgs =(List<Img>) data.getSerializableExtra("data");
				String edDescribe = data.getStringExtra("edDescribe");
				String defaultImgId = data.getStringExtra("defaultImgId");
				ActivityInfo info = new ActivityInfo();
				info.setDes(edDescribe);
				info.setImgList(imgs);
				model.setActivityInfo(info);
				if(null!=imgs && null!=edDescribe && !edDescribe.equals("")){
					tvSet5.setVisibility(View.GONE);
				}
				if(null!=defaultImgId && !defaultImgId.equals("")){
					model.setDefaultImgId(Integer.parseInt(defaultImgId));
				}
			}
			// Same handling, stored as the stay section.
			if(requestCode==6 || resultCode==6){
				@SuppressWarnings("unchecked")
				List<Img> imgs =(List<Img>) data.getSerializableExtra("data");
				String edDescribe = data.getStringExtra("edDescribe");
						String defaultImgId = data.getStringExtra("defaultImgId");
				StayInfo info = new StayInfo();
				info.setDes(edDescribe);
				info.setImgList(imgs);
				model.setStayInfo(info);
				if(null!=imgs && null!=edDescribe && !edDescribe.equals("")){
					tvSet6.setVisibility(View.GONE);
				}
				if(null!=defaultImgId && !defaultImgId.equals("")){
					model.setDefaultImgId(Integer.parseInt(defaultImgId));
				}
			}
			
			// Same handling, stored as the shopping section.
			if(requestCode==7 || resultCode==7){
				@SuppressWarnings("unchecked")
				List<Img> imgs =(List<Img>) data.getSerializableExtra("data");
				String edDescribe = data.getStringExtra("edDescribe");
						String defaultImgId = data.getStringExtra("defaultImgId");
				ShoppingInfo info = new ShoppingInfo();
				info.setDes(edDescribe);
				info.setImgList(imgs);
				model.setShoppingInfo(info);
				if(null!=imgs && null!=edDescribe && !edDescribe.equals("")){
					tvSet7.setVisibility(View.GONE);
				}
				if(null!=defaultImgId && !defaultImgId.equals("")){
					model.setDefaultImgId(Integer.parseInt(defaultImgId));
				}
			}
			if(requestCode==8 || resultCode==8){
				String num = data.getStringExtra("num");
				String cityName = data.getStringExtra("cityName");
				// num must be numeric, because Integer.parseInt throws on null or non-digit text.
				model.setMaxNewMem(Integer.parseInt(num));
				model.setDepartCity(cityName);
				tvSet8.setVisibility(View.GONE);
			}
			if(requestCode==9 || resultCode==9){   
				String resion = data.getStringExtra("resion");
				String edCost = data.getStringExtra("edCost");
				String edNoCost = data.getStringExtra("edNoCost");
				// The fee fields and guideFeeDes are shared with result 13, so whichever of the
				// two editors returns last decides what is uploaded.
				model.setGuideFeeDes(resion);
				model.setFeeIncluding(edCost);
				model.setFeeNotIncluding(edNoCost);
				tvSet10.setVisibility(View.GONE);
			}
			if(requestCode==10 || resultCode==10){
				// A missing extra becomes 0, not null, so CheckData's refund rule passes once any
				// result comes back.
				Integer refundType = data.getIntExtra("refundType", 0);
				model.setRefundType(refundType);
				tvSet12.setVisibility(View.GONE);
			}
			if(requestCode==11 || resultCode==11){
				String edTipsInfo = data.getStringExtra("edTipsInfo");
				model.setTipsInfo(edTipsInfo);
				tvSet13.setVisibility(View.GONE);
			}
			if(requestCode==12 || resultCode==12){   
				String num = data.getStringExtra("num");
				String cityName = data.getStringExtra("cityName");
				String edAddress = data.getStringExtra("edAddress");
				// This overwrites the same maxNewMem and departCity that result 8 sets. num must
				// be numeric here as well.
				model.setMaxNewMem(Integer.parseInt(num));
				model.setDepartCity(cityName);
				model.setDepartPlace(edAddress);
				tvSet9.setVisibility(View.GONE);
			}
			if(requestCode==13 || resultCode==13){   
				String resion = data.getStringExtra("resion");
				String edCost = data.getStringExtra("edCost");
				String edNoCost = data.getStringExtra("edNoCost");
				// Times arrive as longs and are stored as decimal text. A missing extra becomes
				// "0".
				long departTime = data.getLongExtra("tvDepartTime", 0);
				long backTime = data.getLongExtra("tvBackTime", 0);
				String priceOnePerson = data.getStringExtra("edPersonPrice");
				
				model.setGuideFeeDes(resion);
				model.setFeeIncluding(edCost);
				model.setFeeNotIncluding(edNoCost);
				model.setDepartTime(String.valueOf(departTime));
				model.setBackTime(String.valueOf(backTime));
				model.setPriceOnePerson(priceOnePerson);
				tvSet11.setVisibility(View.GONE);
			}
			

		}
	}
	/**
	 * Picks one of six endpoints: edit versus new, crossed with driveType (100 private car, 200
	 * hitchhike, 300 self drive). It then fills a default image if needed and posts model as JSON.
	 */
	private void postPrivateCar() {
		RequestVo vo = new RequestVo();
		if(destModel!=null){
			if(driveType == 100){
				vo.requestUrl = "user/editPrivateCar";
			}else if(driveType == 200){
				vo.requestUrl = "user/editHitchhike";
			}else if(driveType == 300){
				vo.requestUrl = "user/editSelfDrive";
			}
			// In edit mode dest and distance are restored from the loaded listing, and destId is
			// added. This is how the server identifies which listing to update.
			model.setDest(destModel.getDest());
			model.setDestDistance(destModel.getDestDistance());
			model.setDestId(destModel.getDestId());
		}else{
			if(driveType == 100){
				vo.requestUrl = "user/postPrivateCar";
			}else if(driveType == 200){
				vo.requestUrl = "user/postHitchhike";
			}else if(driveType == 300){
				vo.requestUrl = "user/postSelfDrive";
			}
		}
		// Every request carries the token and userId from Engine, plus the serialised listing
		// under "postJson".
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("userId", engine.getUserId(this));
		// When no default image has been picked (null or 0), the first image id is taken from the
		// first section, in the order scenery, food, activity, stay, shopping, whose image list is
		// non-null. The loop only acts at i == 0, so it is the same as get(0).
		if(model.getDefaultImgId()==null || model.getDefaultImgId()==0){
			// Because this is an else-if chain, a scenery list that is non-null but empty stops
			// the search. For example, scenery [] with food [img "17"] leaves the default unset.
			if(model.getSceneInfo()!=null && model.getSceneInfo().getImgList()!=null){
				for (int i = 0; i < model.getSceneInfo().getImgList().size(); i++) {
					if(i==0){
						model.setDefaultImgId(
								Integer.parseInt(model.getSceneInfo().getImgList().get(i).getImgId()));
					}
				}
			}else if(model.getFoodInfo()!=null && model.getFoodInfo().getImgList()!=null){
				for (int i = 0; i < model.getFoodInfo().getImgList().size(); i++) {
					if(i==0){
						model.setDefaultImgId(
								Integer.parseInt(model.getFoodInfo().getImgList().get(i).getImgId()));
					}
				}
			}else if(model.getActivityInfo()!=null && model.getActivityInfo().getImgList()!=null){
				for (int i = 0; i < model.getActivityInfo().getImgList().size(); i++) {
					if(i==0){
						model.setDefaultImgId(
								Integer.parseInt(model.getActivityInfo().getImgList().get(i).getImgId()));
					}
				}
			}else if(model.getStayInfo()!=null && model.getStayInfo().getImgList()!=null){
				for (int i = 0; i < model.getStayInfo().getImgList().size(); i++) {
					if(i==0){
						model.setDefaultImgId(
								Integer.parseInt(model.getStayInfo().getImgList().get(i).getImgId()));
					}
				}
			}else if(model.getShoppingInfo()!=null && model.getShoppingInfo().getImgList()!=null){
				for (int i = 0; i < model.getShoppingInfo().getImgList().size(); i++) {
					if(i==0){
						model.setDefaultImgId(
								Integer.parseInt(model.getShoppingInfo().getImgList().get(i).getImgId()));
					}
				}
			}
	}
		// fastjson serialises the whole model, and the result is wrapped as {"destInfo": …}.
		vo.requestDataMap.put("postJson",
		"{\"destInfo\":" + JSON.toJSONString(model) + "}");
		// processData handles the reply and processView only closes the dialog. Both close it, so
		// neither path leaves the progress dialog open.
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object serverResult, boolean hasResult) {
						closeProgressDialog();
						// Only a Common reply is checked for ack "200". Any other result object is
						// shown through its toString.
						if (serverResult instanceof Common) {
							Common comm = (Common) serverResult;
							if (destModel != null) {
								// Comparing from the "200" literal keeps a null ack from throwing,
								// and treats it as a failure.
								if (!"200".equals(comm.getAck())) {
									CommUtil.showToastMessage(EditTravelWayActivity.this, "编辑失败");
								}else{
									CommUtil.showToastMessage(EditTravelWayActivity.this, "编辑成功");
									// On success in edit mode the app returns to MainActivity,
									// broadcasts EDIT_DEST so listeners can refresh, and closes
									// this screen. On failure the screen stays open with its data.
									Intent intent=new Intent(EditTravelWayActivity.this,MainActivity.class);
									sendBroadcast(new Intent(Constant.EDIT_DEST));
									startActivity(intent);
									finish();
								}
							}else {
								if (!"200".equals(comm.getAck())) {
									CommUtil.showToastMessage(EditTravelWayActivity.this, "发布失败");
								} else {
									CommUtil.showToastMessage(EditTravelWayActivity.this, "发布成功");
									// A new listing follows the same path on success, but
									// broadcasts RESLEASE_DEST instead.
									Intent intent=new Intent(EditTravelWayActivity.this,MainActivity.class);
									startActivity(intent);
									sendBroadcast(new Intent(Constant.RESLEASE_DEST));
									finish();
								}
							}
						}else{
							CommUtil.showToastMessage(EditTravelWayActivity.this, serverResult.toString());
						}
					}

			@Override
			public void processView() {
				closeProgressDialog();				
			}
			});

	}
}
