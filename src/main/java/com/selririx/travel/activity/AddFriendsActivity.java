/*
 * Searches for other users by keyword and opens the profile of the user that is tapped. Tapping
 * the first search field slides the header up by its own height, then reveals a second field with
 * a cancel control and focuses it. Cancel slides the header back and resets the field. Each edit
 * in the second field switches the delete, search and cancel controls, stores the trimmed text in
 * userInput and clears userList. Tapping search sends userInput to the server, and the callback
 * refills the adapter or shows the empty view. The slide distance y is shared by the open and
 * close animations, and imm and mAdapter are created in processLogic before the listeners that use
 * them can fire.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.adapter.SearchUserAdapter;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.parser.SearchUserParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.vo.RequestVo;
import com.selririx.travel.vo.SearchUser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加好友
 * 
 */
public class AddFriendsActivity extends BaseActivity implements GlobalConstant,
		TextWatcher, View.OnClickListener {
	private ImageView back_img; // 返回
	private TextView title_tv;
	private ListView lv_search;
	private String userInput;
	EditText etSearch1, etSearch2;
	/**
	 * List of results handed to the adapter; it is cleared on each edit and filled from search
	 * responses.
	 */
	ArrayList<SearchUser> userList = new ArrayList<SearchUser>();
	SearchUserAdapter mAdapter;
	Engine engine;

	TextView tv_cancle, tv_search;

	ImageButton ib_Del;

	RelativeLayout rlInput;

	/**
	 * Height of the header at the moment the first field is touched; it is the distance for both
	 * the slide up and the slide back.
	 */
	private float y;

	View emptyView;
	TextView tv_empty;

	private LinearLayout ll_normal, ll_selector;

	private InputMethodManager imm;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_addfriend);
	}

	@Override
	protected void findViewById() {

		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		lv_search = (ListView) findViewById(R.id.lv_search);

		etSearch1 = (EditText) findViewById(R.id.et_search1);
		etSearch2 = (EditText) findViewById(R.id.et_search2);
		ib_Del = (ImageButton) findViewById(R.id.ib_remove);

		rlInput = (RelativeLayout) findViewById(R.id.rl_head);

		ll_normal = (LinearLayout) findViewById(R.id.ll_normal);
		ll_selector = (LinearLayout) findViewById(R.id.ll_selector);

		tv_cancle = (TextView) findViewById(R.id.tv_title_cancel);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_empty.setText("你搜索的用户不存在");
		emptyView = findViewById(R.id.empty);

		init();
	}

	private void init() {

		etSearch1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Example: a header measuring 120 px slides from 0 to -120, and cancel later runs
				// from -120 back to 0.
				y = rlInput.getMeasuredHeight();
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
						-y);
				animation.setDuration(500);
				// setFillAfter keeps ll_normal at its shifted position once the animation ends,
				// instead of snapping it back.
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ll_selector.setVisibility(View.VISIBLE);
						tv_cancle.setVisibility(View.VISIBLE);

						etSearch1.setVisibility(View.GONE);
						// The first field is hidden and focus moves to the second field, where the
						// keyboard is forced open.
						etSearch2.requestFocus();
						imm.showSoftInput(etSearch2, InputMethodManager.SHOW_FORCED);

					}
				});
				ll_normal.startAnimation(animation);
				// Returning true consumes the touch, so etSearch1 does not handle it; every touch
				// event on it starts the slide again.
				return true;
			}
		});
		etSearch2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The delete button shows only while the second field both has focus and holds
				// text.
				if (etSearch2.getText().length() != 0) {
					ib_Del.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
				} else {
					ib_Del.setVisibility(View.GONE);
				}
			}
		});

		etSearch2.addTextChangedListener(this);

	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		title_tv.setText("添加朋友");
		engine = Engine.getInstance();

		mAdapter = new SearchUserAdapter(context, userList);
		lv_search.setAdapter(mAdapter);

		lv_search.setSelection(0);
		// 设置监听
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				SearchUser user = userList.get(position);
				// Tapping your own entry opens your own page instead of the other-user profile.
				if (engine.getUserId(context).equals(user.getUserId())) {
					Intent intent = new Intent(context, MeActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("targetUserId", user.getUserId());
					context.startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);

		tv_cancle.setOnClickListener(this);
		ib_Del.setOnClickListener(this);
		tv_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click hides the soft keyboard before it is handled.
		CommUtil.hideSoftKeybord(this);
		Animation animation = null;
		switch (v.getId()) {

		case R.id.ib_remove:
			etSearch2.setText("");
			break;
		case R.id.tv_title_cancel:
			// Reverses the earlier slide using the same stored y.
			animation = new TranslateAnimation(0, 0, -y, 0);
			animation.setDuration(500);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The selector and cancel control disappear as soon as the slide back starts,
					// while the field is reset only once it ends.
					ll_selector.setVisibility(View.GONE);
					tv_cancle.setVisibility(View.GONE);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					etSearch2.clearFocus();
					etSearch2.setText("");
					etSearch1.setVisibility(View.VISIBLE);

					emptyView.setVisibility(View.GONE);

					imm.hideSoftInputFromWindow(etSearch2.getWindowToken(), 0);
				}
			});
			ll_normal.startAnimation(animation);
			break;
		case R.id.tv_search:
			// Searches with the trimmed text last stored by onTextChanged. Search then hides
			// itself and shows cancel.
			searchUser(userInput);
			tv_search.setVisibility(View.GONE);
			tv_cancle.setVisibility(View.VISIBLE);
			break;
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Example: with "ab" typed, delete and search are shown and cancel is hidden; with the
		// field empty it is the other way round.
		ib_Del.setVisibility((s.length() == 0) ? View.GONE : View.VISIBLE);
		tv_search.setVisibility((s.length() == 0) ? View.GONE : View.VISIBLE);
		tv_cancle.setVisibility((s.length() != 0) ? View.GONE : View.VISIBLE);

		userInput = s.toString().trim();

		// Each edit drops the current results, but the adapter is only told when the input is
		// empty, which clears the visible list.
		userList.clear();
		if (TextUtils.isEmpty(userInput)) {
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/** 查找用户数据 */
	private void searchUser(String searchStr) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/searchUser";
		vo.context = context;
		vo.jsonParser = new SearchUserParser();
		vo.requestDataMap = new HashMap<String, String>();
		// The request sends the signed-in user id and token along with the keyword.
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("keyword", searchStr);

		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object serverResult, boolean hasResult) {
				// Responses that are not a list are ignored, and the current list stays as it is.
				if (serverResult instanceof ArrayList<?>) {
					ArrayList<SearchUser> userlist = (ArrayList<SearchUser>) serverResult;
					if (userlist == null || userlist.size() <= 0) {
						userlist.clear();
						mAdapter.notifyDataSetChanged();
						// An empty response shows the empty view with the "user not found" text
						// set in findViewById.
						emptyView.setVisibility(View.VISIBLE);
					} else {
						userList.clear();
						emptyView.setVisibility(View.GONE);
						// Previous results are cleared, and the adapter's addMore then appends the
						// new list.
						mAdapter.addMore((ArrayList<SearchUser>) serverResult);
					}
				}
			}

			@Override
			public void processView() {

			}
		});
	}

}
