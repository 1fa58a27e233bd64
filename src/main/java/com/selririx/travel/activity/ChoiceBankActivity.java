/*
 * Lets the user pick a bank from a list read out of the getBankList.json asset and returns the
 * chosen name to the caller. processLogic builds banks in two parts. First comes a type-0 header
 * followed by the hotBankList entries tagged "*". Then come the bankList entries, each given a
 * first letter, sorted by PinyinComparator and split by inserted type-0 letter headers.
 * ChoiceBankAdapter draws type-0 items as headers and type-1 items as bank rows; tapping a bank
 * row sets the result and finishes, tapping a header does nothing. The SideBar scrolls the list to
 * the first item whose sort letter starts with the touched letter.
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
import com.selririx.travel.model.Bank;
import com.selririx.travel.utils.CharacterParser;
import com.selririx.travel.view.SideBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceBankActivity extends BaseActivity {
	/**
	 * 选择银行RequestCode
	 */
	public static final int CHOICE_BANK_REQUEST_CODE = 222;
	/**
	 * 选择银行KEY
	 */
	public static final String BANK= "selected_bank";
	private ImageView back_img;
	private TextView title_tv;
	private ListView listView;
	private SideBar sideBar;
	private TextView dialog;
	private ChoiceBankAdapter adapter;
	/**
	 * 汉字转拼音,用于获取出现的索引
	 */
	private CharacterParser characterParser;
	/**
	 * 用来进行拼音排序比较,定义
	 */
	private PinyinComparator pinyinComparator;
	private LayoutInflater inflater;
	/**
	 * Flat backing list for the adapter, with headers (type 0) and banks (type 1) in display
	 * order, so an index here is a ListView position.
	 */
	private List<Bank> banks;
	/**
	 * Sort letter of each bankList entry, in file order.
	 */
	private List<String> sortLetters = new ArrayList<String>();
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_choice_bank);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.choice_bank_open);
		listView = (ListView) findViewById(R.id.listView);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取点击选择的银行
				Bank bank=(Bank) listView.getAdapter().getItem(position);
				// 如果不是关键字,则直接返回
				if(!isKey(bank)){
					// Only type-1 rows get here; the name goes back under the BANK key with
					// CHOICE_BANK_REQUEST_CODE as the result code.
					String bankName=bank.getBankName();
					Intent data = new Intent();
					data.putExtra(BANK, bankName);
					setResult(CHOICE_BANK_REQUEST_CODE, data);
					finish();
				}
			}
			
			// 类型0为分组标题
			private boolean isKey(Bank bank){
				if(bank.getType()==0){
					return true;
				}else{
					return false;
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		adapter = new ChoiceBankAdapter();
		banks = new ArrayList<Bank>();
		// The adapter reads banks on demand, so it can be attached while the list is still empty;
		// inflater is set in this same call, before the list lays out any row.
		listView.setAdapter(adapter);
		inflater = LayoutInflater.from(this);
		String bankFile = "getBankList.json";
		InputStream in = null;
		try {
			// 获取资源文件
			in = getAssets().open(bankFile);
			byte[] buff;
			// 获取资源文件大小
			int size = in.available();
			buff = new byte[size];
			in.read(buff);
			in.close();
			String bankListJson = new String(buff);
			JSONObject jso;
			try {
				jso = new JSONObject(bankListJson);
				//1. 获取"热门银行"
				JSONArray jsoa=jso.getJSONArray("hotBankList");
				// Header row for the hot-bank group; its sort-letters text is what the header
				// layout shows as its title.
				Bank bankCommon=new Bank();
				bankCommon.setSortLetters("常用银行");
				banks.add(bankCommon);
				bankCommon.setType(0);
				for(int i=0;i<jsoa.length();i++){
					JSONObject jsoItem=(JSONObject) jsoa.get(i);
					Bank bankItem=new Bank();
					String bankName=jsoItem.getString("bankName");
					bankItem.setBankName(bankName);
					bankItem.setType(1);
					// Hot banks all share "*" and are added straight to banks, so they take no
					// part in the sorting below.
					bankItem.setSortLetters("*");
					banks.add(bankItem);
				}
				//2. 获取"所有银行"列表
				JSONArray jsoaList=jso.getJSONArray("bankList");
				List<Bank> bankList = new ArrayList<Bank>();
				for (int i = 0; i < jsoaList.length(); i++) {
					JSONObject jsoItem = (JSONObject) jsoaList.get(i);
					Bank bankItem = new Bank();
					String bankName = jsoItem.getString("bankName");
					String sortLetter;
					// Names containing this city name are put under "C" instead of the letter
					// given by the pinyin parser.
					if(bankName.contains("重庆")){
						sortLetter="C";
					}else{
						sortLetter=getSortLetters(bankName);
					}
					sortLetters.add(sortLetter);
					bankItem.setSortLetters(sortLetter);
					bankItem.setBankName(bankName);
					bankItem.setType(1);
					bankList.add(bankItem);
				}
				// 排序
				Collections.sort(bankList,pinyinComparator);
				//添加首字母分割
				String firstSortLetter="z";
				// Example: sorted [A1, A2, B1]; i=0 "A" differs from the lowercase "z" start, so a
				// header goes in at 0 and A1 moves to 1; i=1 A1 and i=2 A2 match "A"; i=3 B1 gets
				// a header, B1 moves to 4 and matches "B" on the next pass.
				for(int i=0;i<bankList.size();i++){
					String currentSortLetter=bankList.get(i).getSortLetters();
					// The list grows as headers are inserted, and size() is re-read on each pass,
					// so the loop reaches the shifted last items.
					if(currentSortLetter!=null&&!currentSortLetter.equals(firstSortLetter)){
						Bank bankSortLetter=new Bank();
						bankSortLetter.setType(0);
						bankSortLetter.setSortLetters(currentSortLetter);
						// Inserting at i pushes the current bank to i+1, where firstSortLetter
						// already equals its letter, so it gets only one header.
						bankList.add(i,bankSortLetter);
					}
					firstSortLetter=currentSortLetter;
				}
				// Appended after the hot-bank group, so that group is always shown first.
				banks.addAll(bankList);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				// On a parse failure the error is only printed and notifyDataSetChanged is
				// skipped.
				e.printStackTrace();
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = getPositionForSection(s.charAt(0));
                // -1 means no item's sort letter starts with the touched letter, so the list does
                // not move.
                if (position != -1) {
                  listView.setSelection(position);
                }
            }
            
        });
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}
	
	/** 
     * 根据ListView的当前位置获取分类的首字母的Char ascii值 
     */  
    public int getSectionForPosition(int position) {  
        // Returns the char code of the first sort letter, e.g. 65 for a row under "A".
        return banks.get(position).getSortLetters().charAt(0);  
    }  
  
    /** 
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置 
     */  
    public int getPositionForSection(int section) {  
        for (int i = 0; i < banks.size(); i++) {  
            String sortStr = banks.get(i).getSortLetters();  
            // The first match wins, and each letter's header sits just before its banks, so a
            // letter scrolls to its header row.
            char firstChar = sortStr.toUpperCase().charAt(0);  
            if (firstChar == section) {  
                return i;  
            }  
        }  
  
        return -1;  
    }  
	
	String getSortLetters(String name){
		String pinyin = characterParser.getSelling(name);
		// Takes only the first pinyin character: a name whose pinyin starts with "zhong" gives
		// "Z", and a digit or any other non-letter start gives "#".
		String sortString = pinyin.substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortString.matches("[A-Z]")) {
			return sortString.toUpperCase();
		} else {
			return "#";
		}
	}
	
	class ChoiceBankAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return banks.size();
		}

		@Override
		public Object getItem(int position) {
			return banks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Bank bankItem=banks.get(position);
			int type=bankItem.getType();
			if (type==0) {
				// A new row is inflated on every call, with the layout picked by type; convertView
				// is not reused.
				view = inflater.inflate(R.layout.layout_bank_title, null);
				TextView tvTitle = (TextView) view.findViewById(R.id.tv_bank_title);
				tvTitle.setText(bankItem.getSortLetters());
			} else {
				view = inflater.inflate(R.layout.layout_bank_item, null);
				TextView tvBankName = (TextView) view.findViewById(R.id.tv_bank_name);
				tvBankName.setText(bankItem.getBankName());
			}
			return view;
		}
	}
	
	public class PinyinComparator implements Comparator<Bank> {
		@Override
		public int compare(Bank f1, Bank f2) {
			// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
			if (f1.getSortLetters().equals(f2.getSortLetters())) {
				// Orders by sort letter with "@" first and "#" last; other letters use String
				// order. Example: "#" against "C" skips the first two branches and returns 1, so
				// "#" goes after "C".
				return 0;
			} else if (f1.getSortLetters().equals("@")
					|| f2.getSortLetters().equals("#")) {
				return -1;
			} else if (f1.getSortLetters().equals("#")
					|| f2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return f1.getSortLetters().compareTo(f2.getSortLetters());
			}
		}
	}

}
