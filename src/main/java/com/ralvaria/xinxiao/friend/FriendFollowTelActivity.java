/*
 * Shows the phone's contacts in a pinyin-grouped expandable list and lets the user send follow
 * requests to them. onCreate loads the contacts through FriendTelsManager, builds the list,
 * resolves the local nickname and then posts a message that fetches the user's current follows
 * over HTTP. Those follows mark contacts with a matching mobile, and the list is rebuilt. telItems
 * is the visible list and backupTelItems the full list, and both hold the same contact objects, so
 * a search refills telItems from the backup while status flags survive. Each rebuild makes a new
 * PinyinAdapter, whose rows find their contact in telItems by name and occurrence.
 */
package com.ralvaria.xinxiao.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.pinyin.AssortPinyinList;
import com.ralvaria.pinyin.AssortView;
import com.ralvaria.pinyin.language.LanguageComparator_CN;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.user.DBUser;
import com.ralvaria.xinxiao.model.friend.FriendFollowModel;
import com.ralvaria.xinxiao.model.user.UserModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FriendFollowTelActivity extends BaseFragmentActivity {

	private PinyinAdapter adapter;
	/**
	 * Display names handed to the adapter, rebuilt from telItems or from the search results before
	 * each new adapter is made.
	 */
	private List<String> names;
	private ExpandableListView eListView;

	private AssortView assortView;
	private DisplayMetrics dm = null;
	/**
	 * Screen height minus the height that DisplayMetricsUtil reports as used, and the base for the
	 * row heights scaled from a 1920-pixel design.
	 */
	private int factHeight = 0;
	/**
	 * Sender name passed to FriendSendFollowActivity; it stays at this default until the database
	 * or the user-info request supplies a nickname.
	 */
	private String localName = "CICI";

	private LinearLayout ll_followtel_headbar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	private EditText et_search_followtel = null;
	private ImageView iv_search_followtel = null;

	/**
	 * What codes handled by uiHandle; searches and network fetches go through it rather than being
	 * called directly.
	 */
	private final int CMD_FOLLOW_HTTP = 1;
	private final int CMD_SEARCH_TELS = 2;
	private final int CMD_GETUSER_HTTP = 3;

	/**
	 * Contacts currently shown, indexed by getTelIndex; isFriend is 1 once followed and 2 once a
	 * request was sent, and any value above 0 disables the row button.
	 */
	private List<FriendTelsInfo> telItems = null;
	private List<FriendTelsInfo> backupTelItems = null;
	private FriendTelsManager telMgr = null;
	/**
	 * telItems index of the row whose button was pressed last; onActivityResult starts its name
	 * search from here.
	 */
	private int sendPos = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_add_follow_tel);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Needs dm filled by the line above, because factHeight is derived from dm.heightPixels.
		setFactHeight();

		if (Build.VERSION.SDK_INT >= 19) {
			getWindow()
					.addFlags(
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		ll_followtel_headbar = (LinearLayout) this
				.findViewById(R.id.ll_followtel_headbar);
		ll_usertitle_head = (LinearLayout) this
				.findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) this
				.findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) this
				.findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) this
				.findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) this
				.findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) this
				.findViewById(R.id.tv_usertitle_btn);

		tv_usertitle_title.setText("通讯录添加");
		tv_usertitle_btn.setVisibility(View.GONE);

		eListView = (ExpandableListView) this
				.findViewById(R.id.elv_list_followtel);
		assortView = (AssortView) findViewById(R.id.av_sort_followtel);
		et_search_followtel = (EditText) findViewById(R.id.et_search_followtel);
		iv_search_followtel = (ImageView) findViewById(R.id.iv_search_followtel);

		// Order matters: the contact list must exist before the follow fetch posted below marks
		// entries in it.
		getLocalTelList();
		getLocalUserName();
		setViewClick();

		// Delayed so the request starts from the handler after onCreate has finished, not inside
		// it.
		uiHandle.sendEmptyMessageDelayed(CMD_FOLLOW_HTTP, 10);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setFactHeight() {
		DisplayMetricsUtil dmu = new DisplayMetricsUtil();
		factHeight = dm.heightPixels - dmu.getUsedHeight(this);
	}

	private void setViewClick() {
		ll_usertitle_leftimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		et_search_followtel
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						try {
							System.out.println("onEditorAction :" + actionId);
							// Fires on a hardware Enter key or on actionId 6; any other editor
							// action returns false so the default handling runs.
							if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
									|| actionId == 6) {
								// An empty or blank query is sent as "", which doSearchTels treats
								// as "show all contacts".
								String str = "";
								if (!et_search_followtel.getText().toString()
										.trim().equals("")) {
									str = et_search_followtel.getText()
											.toString().trim();
								}
								Message msg = new Message();
								msg.what = CMD_SEARCH_TELS;
								msg.obj = str;
								uiHandle.sendMessage(msg);
								return true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}
				});

		iv_search_followtel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = "";
				if (!et_search_followtel.getText().toString().trim().equals("")) {
					str = et_search_followtel.getText().toString().trim();
				}
				Message msg = new Message();
				msg.what = CMD_SEARCH_TELS;
				msg.obj = str;
				uiHandle.sendMessage(msg);
			}
		});
	}

	/**
	 * Rebuilds the whole list from telItems: new name list, new adapter, every group expanded, and
	 * the index bar rewired to the new adapter.
	 */
	private void initList() {
		if (names == null) {
			names = new ArrayList<String>();
		} else {
			names.clear();
		}

		if (telItems != null && telItems.size() > 0) {
			for (int i = 0; telItems != null && i < telItems.size(); i++) {
				names.add(telItems.get(i).getName());
			}
		}

		// A new adapter is needed because PinyinAdapter groups and sorts only in its constructor.
		adapter = new PinyinAdapter(this, names);
		eListView.setAdapter(adapter);
		// Groups are expanded one by one so that no header starts collapsed.
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			eListView.expandGroup(i);
		}

		assortView
				.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
					public void onTouchAssortUP() {
					}

					public void onTouchAssortListener(String str) {
						// indexOfKey gives the group position of the touched index key, or -1 when
						// no contact falls under it, in which case the list stays put.
						int index = adapter.getAssort().getHashList()
								.indexOfKey(str);
						if (index != -1) {
							eListView.setSelectedGroup(index);
						}
					}
				});
	}

	/**
	 * Filters backupTelItems into telItems and rebuilds the adapter. A contact is kept when the
	 * query is empty, when the query contains its name, or when its name contains the query: for
	 * query "Zhang San", a contact "Zhang" is kept by the second test, and for query "Zh" it is
	 * kept by the third.
	 */
	private void doSearchTels(String str) {
		// With no stored contacts nothing is filtered and the current list stays as it is.
		if (backupTelItems != null && backupTelItems.size() > 0) {

			if (names == null) {
				names = new ArrayList<String>();
			} else {
				names.clear();
			}
			// telItems is cleared in place, so row indexes from getTelIndex refer to the filtered
			// list after this point.
			telItems.clear();
			for (int i = 0; backupTelItems != null && i < backupTelItems.size(); i++) {
				if (str.equals("")) {
					names.add(backupTelItems.get(i).getName());
					telItems.add(backupTelItems.get(i));
				} else if (str.contains(backupTelItems.get(i).getName())) {
					names.add(backupTelItems.get(i).getName());
					telItems.add(backupTelItems.get(i));
				} else if (backupTelItems.get(i).getName().contains(str)) {
					names.add(backupTelItems.get(i).getName());
					telItems.add(backupTelItems.get(i));
				}
			}

			adapter = new PinyinAdapter(this, names);
			eListView.setAdapter(adapter);
			int count = adapter.getGroupCount();
			for (int i = 0; i < count; i++) {
				eListView.expandGroup(i);
			}

			assortView
					.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
						public void onTouchAssortUP() {
						}

						public void onTouchAssortListener(String str) {
							int index = adapter.getAssort().getHashList()
									.indexOfKey(str);
							if (index != -1) {
								eListView.setSelectedGroup(index);
							}
						}
					});
		} else {
			return;
		}
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views.
	 */
	private Handler uiHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_FOLLOW_HTTP:
				getFollows_http();
				break;

			case CMD_SEARCH_TELS:
				// msg.obj is always a String, because both search triggers post the trimmed query
				// or "".
				String str = msg.obj.toString();
				doSearchTels(str);
				break;

			case CMD_GETUSER_HTTP:
				getMyInfo_http();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Adapter whose groups and children come from an AssortPinyinList hash list built from the
	 * names; the contact rows map back to telItems through getTelIndex.
	 */
	public class PinyinAdapter extends BaseExpandableListAdapter {

		private Context context;
		private LayoutInflater inflater;
		private List<String> strList;
		private AssortPinyinList assort = new AssortPinyinList();
		private LanguageComparator_CN cnSort = new LanguageComparator_CN();

		public PinyinAdapter(Context context, List<String> strList) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.strList = strList;
			if (this.strList == null)
				this.strList = new ArrayList<String>();
			sort();
		}

		/**
		 * Only replaces the list reference; the groups are not rebuilt, so the rows shown do not
		 * change.
		 */
		public void setItems(List<String> items) {
			this.strList = items;
		}

		// 把字符串链表按拼音的顺序插入到集合内
		private void sort() {
			// Adds every name to the hash list, then orders the group keys and the names inside
			// each group with the Chinese comparator.
			for (String str : strList) {
				assort.getHashList().add(str);
			}

			assort.getHashList().sortKeyComparator(cnSort);
			int len = assort.getHashList().size();
			for (int i = 0; i < len; i++) {
				Collections
						.sort(assort.getHashList().getValueListIndex(i), cnSort);
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return assort.getHashList()
					.getValueIndex(groupPosition, childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Duplicate names are told apart by counting equal names earlier in the same group:
			// for the second "Li" in a group, occurrence is 1, and getTelIndex returns the second
			// telItems entry named "Li".
			final String name = (String) assort.getHashList().getValueIndex(
					groupPosition, childPosition);
			int occurrence = 0;
			for (int k = 0; k < childPosition; k++) {
				if (name.equals(assort.getHashList().getValueIndex(
						groupPosition, k)))
					occurrence++;
			}
			final int pos = getTelIndex(name, occurrence);
			View view;
			if (convertView == null) {
				view = inflater.inflate(R.layout.listitem_friend_teladdr_sub,
						null);
			} else {
				view = convertView;
			}
			TextView txt = (TextView) view
					.findViewById(R.id.tv_name_teladdrsub);
			txt.setText(name);
			Button btn = (Button) view.findViewById(R.id.bt_btn_teladdrsub);
			// A contact that is missing (pos -1) or has isFriend 0 gets an enabled invite button;
			// 1 and 2 get a disabled label on a transparent background.
			if (pos != -1 && telItems.get(pos).getIsFriend() > 0) {
				if (telItems.get(pos).getIsFriend() == 1)
					btn.setText("已关注");
				else
					btn.setText("已发送");
				btn.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				btn.setEnabled(false);
			} else {
				btn.setText("加关注");
				btn.setBackgroundResource(R.drawable.btn_relative_invite);
				btn.setEnabled(true);
			}

			// Row height scaled from a 152-pixel design row: with factHeight 1800, 1800 * 152 /
			// 1920 = 142 pixels, the fraction dropped by integer division.
			int height_top = factHeight * 152 / 1920;
			LinearLayout ll_top = (LinearLayout) view
					.findViewById(R.id.ll_friend_top_teladdrsub);
			LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top
					.getLayoutParams();
			llayoutParams.height = height_top;
			ll_top.setLayoutParams(llayoutParams);

			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Remembered so that onActivityResult can begin its lookup at this contact.
					sendPos = pos;
					Intent intent = new Intent();
					intent.setClass(FriendFollowTelActivity.this,
							FriendSendFollowActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("name", name);
					intent.putExtra("localname", localName);
					intent.putExtra("peermobile", telItems.get(pos)
							.getMobile());
					System.out.println("sendfollow mobile:"
							+ telItems.get(pos).getMobile());
					// Request code 1 is the case that onActivityResult handles.
					startActivityForResult(intent, 1);
				}
			});
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return assort.getHashList().getValueListIndex(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return assort.getHashList().getValueListIndex(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return assort.getHashList().size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listitem_friend_teladdr_group, null);
				convertView.setClickable(true);
			}
			TextView txt = (TextView) convertView
					.findViewById(R.id.tv_group_teladdrgp);
			// The header text is the first character of the group's first name, as given by
			// getFirstChar.
			txt.setText(assort
					.getFirstChar((String) assort.getHashList().getValueIndex(
							groupPosition, 0)));
			// Header height scaled from 72 design pixels: with factHeight 1800 it is 67 pixels.
			int height_top = factHeight * 72 / 1920;
			LinearLayout ll_top = (LinearLayout) convertView
					.findViewById(R.id.ll_friend_top_teladdrgp);
			LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top
					.getLayoutParams();
			llayoutParams.height = height_top;
			ll_top.setLayoutParams(llayoutParams);
			return convertView;
		}

		/**
		 * The ids are positions, which stay stable only because every data change builds a new
		 * adapter.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public AssortPinyinList getAssort() {
			return assort;
		}
	}

	/**
	 * Returns the telItems index of the occurrence-th contact, counted from 0, whose name equals
	 * name, or -1 when there are fewer matches or telItems is null.
	 */
	private int getTelIndex(String name, int occurrence) {
		int index = -1;
		for (int i = 0; telItems != null && i < telItems.size(); i++) {
			// occurrence is decremented only on a name match, so each match before the wanted one
			// uses up one count.
			if (telItems.get(i).getName().equals(name) && occurrence-- == 0) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Takes the nickname from the local user record for the stored mobile; without a record it
	 * schedules the user-info request, and localName keeps its default until that succeeds.
	 */
	private void getLocalUserName() {
		DBUser dbuser = new DBUser(FriendFollowTelActivity.this);
		String mobile = LocalShareInfo.getMobile(this);
		UserModel user = dbuser.find(mobile);
		if (user != null) {
			localName = user.getNick();
		} else {
			uiHandle.sendEmptyMessageDelayed(CMD_GETUSER_HTTP, 20);
		}
	}

	/**
	 * Loads the contacts, copies references to them into backupTelItems so that search can restore
	 * them, and builds the first list.
	 */
	private void getLocalTelList() {
		telMgr = new FriendTelsManager(this);
		telItems = telMgr.getTels();
		if (backupTelItems == null)
			backupTelItems = new ArrayList<FriendTelsInfo>();
		else
			backupTelItems.clear();
		for (int i = 0; telItems != null && i < telItems.size(); i++) {
			try {
				// item is the same object as telItems.get(i), so the setters keep the current
				// values and the backup shares the objects with telItems.
				FriendTelsInfo item = telItems.get(i);
				item.setIsFriend(telItems.get(i).getIsFriend());
				item.setMobile(telItems.get(i).getMobile());
				item.setName(telItems.get(i).getName());
				backupTelItems.add(item);
			} catch (Exception e) {
			}
		}
		initList();
	}

	/**
	 * Posts an empty JSON body with the session header; on code 0 the response is parsed into a
	 * UserModel and its nickname replaces localName.
	 */
	private void getMyInfo_http() {
		String sessionId = LocalShareInfo
				.getSessionId(FriendFollowTelActivity.this);

		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			params.setBodyEntity(new StringEntity("{}"));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getMyInfo_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.24/Services/UserAndValidCodeService/Getuserinfo", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("getMyInfo_http send onFailure:"
								+ msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getMyInfo_http return>>" + rspInfo.result);
						if (!ValueCheck.isNotEmpty(rspInfo.result)) {
							LogPrinter
									.print("getMyInfo_http send onSuccess, but response data is empty.");
						} else {
							try {
								JSONTokener jsonParser = new JSONTokener(
										rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser
										.nextValue();
								// Code 0 is success; with code 1 the error field is read, and
								// error 1 logs the user out; any other code is only logged.
								int code = jsonObj.getInt("code");
								if (code == 0) {
									UserModel user = UserModel
											.parseJson(rspInfo.result);
									if (user != null) {
										localName = user.getNick();
									}
								} else {
									if (code == 1) {
										int error = jsonObj.getInt("error");
										LogPrinter
												.print("authFollowReq_http return error data.error="
														+ error);
										if (error == 1) {
											// 用户无效，退出登录
											UserSettingActivity
													.loginOut(FriendFollowTelActivity.this);
										}
									}
									LogPrinter
											.print("getMyInfo_http return error data.");
								}
							} catch (Exception e) {
								LogPrinter
										.print("getMyInfo_http send onSuccess, return json is error.",
												e);
							}
						}
					}
				});
	}

	/**
	 * Same request pattern as getMyInfo_http, but a code 0 response is handed to parseFollowInfo
	 * to mark the contacts already followed.
	 */
	private void getFollows_http() {
		String sessionId = LocalShareInfo
				.getSessionId(FriendFollowTelActivity.this);

		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			params.setBodyEntity(new StringEntity("{}"));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getFollows_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.24/Services/FriendRingFen/FriendSelWatch", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("getFollows_http send onFailure:"
								+ msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getFollows_http return>>" + rspInfo.result);
						if (!ValueCheck.isNotEmpty(rspInfo.result)) {
							LogPrinter
									.print("getFollows_http send onSuccess, but response data is empty.");
						} else {
							try {
								JSONTokener jsonParser = new JSONTokener(
										rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser
										.nextValue();
								int code = jsonObj.getInt("code");
								if (code == 0) {
									parseFollowInfo(rspInfo.result);
								} else {
									if (code == 1) {
										int error = jsonObj.getInt("error");
										LogPrinter
												.print("authFollowReq_http return error data.error="
														+ error);
										if (error == 1) {
											// 用户无效，退出登录
											UserSettingActivity
													.loginOut(FriendFollowTelActivity.this);
										}
									}
									LogPrinter
											.print("getFollows_http return error data.");
								}
							} catch (Exception e) {
								LogPrinter
										.print("getFollows_http send onSuccess, return json is error.",
												e);
							}
						}
					}
				});
	}

	/**
	 * Sets isFriend to 1 on every contact whose mobile equals a followed mobile, including
	 * duplicates, then rebuilds the list so the rows show the followed label.
	 */
	private void parseFollowInfo(String jsonStr) {
		if (jsonStr != null) {
			List<FriendFollowModel> follows = FriendFollowModel.parseJson(jsonStr);
			for (int i = 0; follows != null && i < follows.size(); i++) {
				for (int j = 0; telItems != null && j < telItems.size(); j++) {
					if (follows.get(i).getMobile()
							.equals(telItems.get(j).getMobile())) {
						telItems.get(j).setIsFriend(1);
					}
				}
			}
			initList();
		}
	}

	/**
	 * 关注请求界面的回调：将返回名字对应的联系人标记为已发送并刷新列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				try {
					String name = bundle.getString("result");
					boolean isF = false;
					// Finds the first contact from sendPos on whose name equals the returned name
					// and marks it as sent (2); the list is rebuilt only if one was found.
					for (int j = Math.max(sendPos, 0); telItems != null && j < telItems.size(); j++) {
						if (telItems.get(j).getName().equals(name)) {
							telItems.get(j).setIsFriend(2);
							isF = true;
							break;
						}
					}
					if (isF)
						initList();
				} catch (Exception e) {
				}
			}
			break;

		default:
			break;
		}
	}

}
