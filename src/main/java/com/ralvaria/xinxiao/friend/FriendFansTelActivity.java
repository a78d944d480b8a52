/*
 * Shows the phone's contacts in an expandable list grouped by pinyin initial, with an index bar
 * for jumping to a letter, a search box, and an invite button on each row. onCreate loads the
 * contacts, builds the list, and then queues a server request for the user's fans; any contact
 * whose mobile matches a fan is flagged, and the list is rebuilt. All commands go through
 * uiHandle, so searches and request starts run on the UI thread. Each row maps its displayed name
 * back to an entry in telItems, and that entry's isFriend flag decides the button. After an
 * invite, FriendSendFansActivity returns a result that marks the contact as sent.
 */
package com.ralvaria.xinxiao.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class FriendFansTelActivity extends BaseFragmentActivity {
	// 名字的集合
	private List<String> names;
	private ExpandableListView eListView;
	private AssortView assortView;
	private PinyinAdapter adapter;

	private DisplayMetrics dm = null;
	/**
	 * Usable screen height in pixels, set by setFactHeight; row heights are scaled from it against
	 * a 1920-pixel reference height.
	 */
	private int factHeight = 0;
	/**
	 * Sender name passed to the invite screen; it keeps this default unless the local user record
	 * or the user-info request supplies a nickname.
	 */
	private String localName = "CICI";
	private LinearLayout ll_fanstel_headbar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null; // 编辑按钮

	private EditText et_search_fanstel = null;
	private ImageView iv_search_fanstel = null;

	/**
	 * Message codes for uiHandle; each one starts one action in handleMessage.
	 */
	private final int CMD_FANS_HTTP = 1;
	private final int CMD_SEARCH_TELS = 2;
	private final int CMD_GETUSER_HTTP = 3;

	// 通讯录列表
	private List<FriendTelsInfo> telItems = null;
	/**
	 * Full contact list kept for search; doSearchTels refills telItems from it, so clearing
	 * telItems during a search does not lose contacts.
	 */
	private List<FriendTelsInfo> backupTelItems = null;
	private FriendTelsManager telMgr = null;
	// 发邀请的联系人在通讯录列表中的下标
	private int sendPos = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_add_fans_tel);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Must run after dm is filled above, since it reads dm.heightPixels.
		setFactHeight();

		// Android 4.4 以上系统适配
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// 初始化变量
		ll_fanstel_headbar = (LinearLayout) findViewById(R.id.ll_fanstel_headbar);

		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
		tv_usertitle_title.setText("通讯录添加");
		tv_usertitle_btn.setVisibility(View.GONE);

		eListView = (ExpandableListView) findViewById(R.id.elv_list_fanstel);
		assortView = (AssortView) findViewById(R.id.av_sort_fanstel);

		et_search_fanstel = (EditText) findViewById(R.id.et_search_fanstel);
		iv_search_fanstel = (ImageView) findViewById(R.id.iv_search_fanstel);

		// getLocalTelList builds the list first; getLocalUserName may then queue CMD_GETUSER_HTTP
		// if no local user record exists.
		getLocalTelList();
		getLocalUserName();
		setViewClick();

		// Queued through the handler rather than called directly, so the fan request starts after
		// onCreate returns; its reply flags matching contacts and rebuilds the list.
		uiHandle.sendEmptyMessageDelayed(CMD_FANS_HTTP, 10); // 获取粉丝信息
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setFactHeight() {
		DisplayMetricsUtil mDisplayMetricsUtil = new DisplayMetricsUtil();
		int navigationBarHeight = mDisplayMetricsUtil.getUsedHeight(this);
		// Subtracts the height that DisplayMetricsUtil.getUsedHeight reports from the full display
		// height; row heights in the adapter scale from the result.
		factHeight = dm.heightPixels - navigationBarHeight;
	}

	/*
	 * 界面控件点击事件
	 */
	private void setViewClick() {
		ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 搜索框事件
		et_search_fanstel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				try {
					System.out.println("onEditorAction :" + actionId);
					// Either the hardware Enter key or the IME Done action triggers a search; any
					// other action returns false so the editor handles it normally.
					if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
						String strSearch	= "";
						// A blank or whitespace-only query becomes "", which doSearchTels treats
						// as showing every contact.
						if(!et_search_fanstel.getText().toString().trim().equals("")){
							strSearch	= et_search_fanstel.getText().toString().trim();
						}

						Message msg		= new Message();
						msg.what		= CMD_SEARCH_TELS;
						msg.obj			= strSearch;
						uiHandle.sendMessage(msg);

						return true;
					}
				}catch (Exception e){
					e.printStackTrace();
				}

				return false;
			}
		});


		// Runs the same search as the keyboard action, started by tapping the search icon.
		iv_search_fanstel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strSearch	= "";
				if(!et_search_fanstel.getText().toString().trim().equals("")){
					strSearch	= et_search_fanstel.getText().toString().trim();
				}

				Message msg		= new Message();
				msg.what		= CMD_SEARCH_TELS;
				msg.obj			= strSearch;
				uiHandle.sendMessage(msg);
			}
		});
	}

	/**
	 * 初始化列表
	 */
	private void initList() {
		if (names == null) {
			names = new ArrayList<String>();
		} else {
			names.clear();
		}

		// 从手机通讯录读取内容添加到List集合
		if (telItems != null && telItems.size() > 0) {
			for (int i = 0; telItems != null && i < telItems.size(); i++) {
				names.add(telItems.get(i).getName());
			}
		}

		// 为了排序
		adapter = new PinyinAdapter(FriendFansTelActivity.this, names);
		eListView.setAdapter(adapter);

		// 展开项目组
		int groupCount = adapter.getGroupCount();
		// Expands every group so all contacts are visible without tapping headers.
		for (int i = 0; i < groupCount; i++) {
			eListView.expandGroup(i);
		}

		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			@Override
			public void onTouchAssortUP() {

			}

			@Override
			public void onTouchAssortListener(String str) {
				// Jumps to the group whose key equals the touched index letter; a letter with no
				// contacts gives -1 and the list stays where it is.
				int index = adapter.getAssort().getHashList().indexOfKey(str);
				if (index != -1) {
					eListView.setSelectedGroup(index);
				}
			}
		});
	}

	private void doSearchTels(String searchStr) {
		// With no contacts loaded there is nothing to filter, and the current list is left as it
		// is.
		if(backupTelItems == null || backupTelItems.size() <= 0){
			return;
		}

		if (names == null) {
			names = new ArrayList<String>();
		} else {
			names.clear();
		}

		// telItems is emptied and refilled in step with names, so getTelIndex only finds the
		// contacts now shown.
		telItems.clear();
		// 按搜索内容过滤通讯录
		for (int i = 0; backupTelItems != null && i < backupTelItems.size(); i++) {
			if (searchStr.equals("")) {
				names.add(backupTelItems.get(i).getName());
				telItems.add(backupTelItems.get(i));
			} else {
				// Matches in both directions: query "张三丰" keeps name "张三" because the query
				// contains the name, and query "三" keeps "张三" because the name contains the query.
				if (searchStr.contains(backupTelItems.get(i).getName())) {
					names.add(backupTelItems.get(i).getName());
					telItems.add(backupTelItems.get(i));
				} else if (backupTelItems.get(i).getName().contains(searchStr)) {
					names.add(backupTelItems.get(i).getName());
					telItems.add(backupTelItems.get(i));
				}
			}
		}

		// 为了排序
		adapter = new PinyinAdapter(FriendFansTelActivity.this, names);
		eListView.setAdapter(adapter);

		// 展开项目组
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			eListView.expandGroup(i);
		}

		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			@Override
			public void onTouchAssortUP() {

			}

			@Override
			public void onTouchAssortListener(String str) {
				int index = adapter.getAssort().getHashList().indexOfKey(str);
				if (index != -1) {
					eListView.setSelectedGroup(index);
				}
			}
		});
	}

	// 获取本地通讯录列表
	private void getLocalTelList(){
		telMgr	= new FriendTelsManager(this);
		telItems = telMgr.getTels();

		if(backupTelItems == null){
			backupTelItems = new ArrayList<FriendTelsInfo>();
		}else{
			backupTelItems.clear();
		}

		// 备份通讯录列表，用于搜索
		for (int i = 0; telItems != null && i < telItems.size(); i++) {
			// Entries that throw while being added are skipped silently.
			try {
				// objCopy is the same object as the entry in telItems, so both lists share their
				// entries; an isFriend flag set later through telItems is still seen after a
				// search rebuilds telItems from this list.
				FriendTelsInfo objCopy	= telItems.get(i);
				objCopy.setIsFriend(telItems.get(i).getIsFriend());
				objCopy.setMobile(telItems.get(i).getMobile());
				objCopy.setName(telItems.get(i).getName());
				backupTelItems.add(objCopy);
			} catch (Exception e) {
			}
		}

		// The first build shows every contact with no fan flags yet; parseFanInfo rebuilds the
		// list later.
		initList();
	}

	// 查找名称在通讯录列表中第 occurrence+1 次出现的下标
	private int getTelIndex(String name, int occurrence){
		// Returns the index of the (occurrence+1)th contact with this name, or -1 if there is
		// none.
		int index	= -1;
		for(int i = 0; telItems != null && i < telItems.size(); i++){
			// occurrence is only decremented when the name matches, because && short-circuits, and
			// the test reads the value before decrementing it. With occurrence 1 and "Li" at
			// indexes 3 and 8, the match at 3 sees 1 and drops it to 0, and the match at 8 sees 0
			// and returns 8.
			if(telItems.get(i).getName().equals(name) && occurrence-- == 0){
				index	= i;
				break;
			}
		}

		return index;
	}

	// 获取本地用户的名称
	private void getLocalUserName(){
		DBUser dbuser = new DBUser(this);
		String mobile = LocalShareInfo.getMobile(this);
		UserModel u = dbuser.find(mobile);
		if(u != null) {
			localName = u.getNick();

		}else{
			// The nickname is fetched from the server only when no local record exists for the
			// stored mobile; until the reply arrives, localName keeps its default.
			uiHandle.sendEmptyMessageDelayed(CMD_GETUSER_HTTP, 20);
		}
	}

	// 获取用户信息json数据
	private void getMyInfo_http() {
		String token	= LocalShareInfo.getSessionId(this);

		RequestParams params = new RequestParams();
		// The session id travels in a header, and the body is an empty JSON object.
		params.setHeader("sessionId", token);
		params.setContentType("application/json");

		try {
			StringEntity entity	= new StringEntity("{}");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getMyInfo_http exception:",e);
		}

		String requestURL = "http://203.0.113.10/Services/UserAndValidCodeService/Getuserinfo";// 获取用户信息
		HttpUtils sendHttp = new HttpUtils();
		sendHttp.send(HttpRequest.HttpMethod.POST, requestURL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogPrinter.print("getMyInfo_http send onFailure:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getMyInfo_http return>>" + rspInfo.result);
				if(!ValueCheck.isNotEmpty(rspInfo.result)){
					LogPrinter.print("getMyInfo_http send onSuccess, but response data is empty.");
					return;
				}

				try {
					// 解析Json返回值
					JSONTokener jsonParser	= new JSONTokener(rspInfo.result);
					JSONObject jsonObj		= (JSONObject) jsonParser.nextValue();
					int code				= jsonObj.getInt("code");
					// Code 0 replaces localName with the parsed nickname; code 1 with error 1
					// signs the user out; every other reply is only logged.
					if(code == 0){
						UserModel myInfo	= UserModel.parseJson(rspInfo.result);
						if(myInfo != null){
							localName	= myInfo.getNick();
						}

						return;

					}else if(code == 1) {
						int error = jsonObj.getInt("error");
						LogPrinter.print("authFollowReq_http return error data.error="+error);
						if(error == 1) {
							UserSettingActivity.loginOut(FriendFansTelActivity.this);
						}
					}

					LogPrinter.print("getMyInfo_http return error data.");

				}catch(Exception e){
					LogPrinter.print("getMyInfo_http send onSuccess, return json is error.", e);
				}
			}
		});
	}

	/* 获取粉丝列表 */
	void getFans_http() {
		String token = LocalShareInfo.getSessionId(this);

		RequestParams params = new RequestParams();
		params.setHeader("sessionId", token);
		params.setContentType("application/json");

		try {
			StringEntity entity = new StringEntity("{}");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getFans_http exception:",e);
		}

		String requestURL = "http://203.0.113.10/Services/FriendRingFen/FriendRingFenSelectService";// 获取粉丝信息
		HttpUtils sendHttp = new HttpUtils();
		sendHttp.send(HttpRequest.HttpMethod.POST, requestURL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogPrinter.print("getFans_http send onFailure:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getFans_http return>>" + rspInfo.result);
				if(!ValueCheck.isNotEmpty(rspInfo.result)){
					LogPrinter.print("getFans_http send onSuccess, but response data is empty.");
					return;
				}

				try {
					// 解析Json返回值
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					int code = jsonObj.getInt("code");
					// On code 0 the whole response text goes to parseFanInfo; code 1 with error 1
					// signs the user out, as in getMyInfo_http.
					if(code == 0){
						parseFanInfo(rspInfo.result);
					}else {
						if(code == 1) {
							int error = jsonObj.getInt("error");
							LogPrinter.print("authFollowReq_http return error data.error="+error);
							if(error == 1) {
								UserSettingActivity.loginOut(FriendFansTelActivity.this);
							}
						}
						LogPrinter.print("getFans_http return error data.");
					}
				}catch(Exception e){
					LogPrinter.print("getFans_http send onSuccess, return json is error.", e);
				}
			}
		});
	}

	void parseFanInfo(String jsonStr){
		if(jsonStr != null) {
			List<FriendFollowModel> listFanInfo = FriendFollowModel.parseJson(jsonStr);
			// Compares every fan's mobile with every contact's mobile. A contact that matches any
			// fan gets isFriend 1, which the row shows as "已邀请". Flags are only ever set here,
			// never cleared.
			for (int i = 0; listFanInfo != null && i < listFanInfo.size(); i++) {
				for(int j = 0; telItems != null && j < telItems.size(); j++) {
					if(listFanInfo.get(i).getMobile().equals(telItems.get(j).getMobile())){
						telItems.get(j).setIsFriend(1);
					}
				}
			}

			// Rebuilds the list so the changed buttons are drawn.
			initList();
		}
	}

	/**
	 * Created on the main thread, so its messages are handled on the UI thread in the order they
	 * were sent.
	 */
	private Handler uiHandle	= new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case CMD_FANS_HTTP:{
					getFans_http();
					break;
				}
				case CMD_SEARCH_TELS:{
					// msg.obj is the trimmed query String placed there by either of the two search
					// listeners.
					String serchStr	= msg.obj.toString();
					doSearchTels(serchStr);
					break;
				}
				case CMD_GETUSER_HTTP:{
					getMyInfo_http();
					break;
				}
				default:{
					break;
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					Bundle bd		= data.getExtras();
					try {
						String name = bd.getString("result");
						boolean	isF	= false;
						// Scans from the row whose invite button was pressed (sendPos, or 0 if
						// none was pressed) and marks the first contact with the returned name as
						// 2, shown as "已发送". Starting at sendPos means the pressed contact is
						// found before any same-named contact further down.
						for(int j = Math.max(sendPos, 0); telItems != null && j < telItems.size(); j++){
							if(telItems.get(j).getName().equals(name)){
								telItems.get(j).setIsFriend(2);
								isF	= true;
								break;
							}
						}

						// The list is redrawn only if a contact was marked; an unknown name or an
						// exception leaves it unchanged.
						if(isF) {
							initList();
						}
					} catch (Exception e) {

					}
				}
				break;
			default:
				break;
		}
	}

	// 按拼音分组的通讯录适配器
	public class PinyinAdapter extends BaseExpandableListAdapter {

		/**
		 * Holds the names keyed into groups; getAssort exposes it so the index bar can look up
		 * group positions.
		 */
		private AssortPinyinList assort = new AssortPinyinList(); // 辅助排序
		private LanguageComparator_CN cnSort = new LanguageComparator_CN(); // 辅助排序

		// 上下文
		private Context context;
		private List<String> strList = new ArrayList<String>();

		private LayoutInflater inflater;

		public PinyinAdapter(Context context, List<String> strList) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.strList = strList;

			if (this.strList == null) {
				this.strList = new ArrayList<String>();
			}

			sort();
		}

		/**
		 * Adds each name to the assort's hash list, orders the group keys with the Chinese
		 * comparator, then sorts the names inside each group with the same comparator. Duplicate
		 * names are kept as separate rows.
		 */
		private void sort() {
			// 将集合添加到辅助排序的类中
			for (String str : strList) {
				this.assort.getHashList().add(str);
			}

			// 按中文拼音对分组进行排序
			this.assort.getHashList().sortKeyComparator(cnSort);

			// 对每组数据进行二次排序
			int size = this.assort.getHashList().size();
			for (int i = 0; i < size; i++) {
				Collections.sort(this.assort.getHashList().getValueListIndex(i), cnSort);
			}
		}

		public AssortPinyinList getAssort() {
			return assort;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return this.assort.getHashList().getValueIndex(groupPosition, childPosition);
		}

		/**
		 * Ids are plain positions, which is enough because a refresh replaces the whole adapter.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// 内容
			final String name = (String) this.assort.getHashList().getValueIndex(groupPosition, childPosition);
			// Two contacts may share a name, so this counts earlier equal names in the same group
			// to pick the matching entry in telItems. For example, the second "王芳" in a group gets
			// occurrence 1 and maps to the second "王芳" in telItems.
			int occurrence	= 0;
			for (int k = 0; k < childPosition; k++) {
				if (name.equals(getChild(groupPosition, k))) {
					occurrence++;
				}
			}
			final int pos	= getTelIndex(name, occurrence);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_friend_teladdr_sub, null);
			}

			// 内容
			TextView textView = (TextView) convertView.findViewById(R.id.tv_name_teladdrsub);
			textView.setText(name);

			final Button btn = (Button) convertView.findViewById(R.id.bt_btn_teladdrsub);
			// A missing match or an isFriend of 0 or below shows an enabled invite button. A value
			// of 1 shows "已邀请", and any other positive value shows "已发送"; both of those are
			// disabled.
			if(pos == -1 || telItems.get(pos).getIsFriend() <= 0) {
				btn.setText("发邀请");
				btn.setBackgroundResource(R.drawable.btn_relative_invite);
				btn.setEnabled(true);

			}else{
				if(telItems.get(pos).getIsFriend() == 1){
					btn.setText("已邀请");

				}else {
					btn.setText("已发送");
				}

				btn.setBackgroundColor(getResources().getColor(R.color.transparent));
				btn.setEnabled(false);
			}

			// 设置行高
			int height_top = (factHeight * 152) / 1920;
			LinearLayout ll_top = (LinearLayout) convertView.findViewById(R.id.ll_friend_top_teladdrsub);
			LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
			llayoutParams.height = height_top;
			ll_top.setLayoutParams(llayoutParams);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remembers the pressed row so onActivityResult starts its name search there;
					// request code 1 is the code onActivityResult handles.
					sendPos	= pos;
					Intent intent = new Intent();
					intent.setClass(FriendFansTelActivity.this, FriendSendFansActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("name", name);
					intent.putExtra("localname", localName);
					intent.putExtra("peermobile", telItems.get(pos).getMobile());
					System.out.println("sendfans mobile:" + telItems.get(pos).getMobile());
					startActivityForResult(intent, 1);
				}
			});

			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return this.assort.getHashList().getValueListIndex(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return this.assort.getHashList().getValueListIndex(groupPosition);
		}

		public int getGroupCount() {
			return this.assort.getHashList().size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_friend_teladdr_group, null);
				convertView.setClickable(true);
			}

			// 头名称
			TextView textView = (TextView) convertView.findViewById(R.id.tv_group_teladdrgp);
			// The header text is the first-character key of the group's first name, so all names
			// in a group share one heading.
			textView.setText(this.assort.getFirstChar((String) this.assort.getHashList()
					.getValueIndex(groupPosition, 0)));

			// 设置行高
			int height_top = (factHeight * 72) / 1920;
			LinearLayout ll_top = (LinearLayout) convertView.findViewById(R.id.ll_friend_top_teladdrgp);
			LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
			llayoutParams.height = height_top;
			ll_top.setLayoutParams(llayoutParams);

			return convertView;
		}

		/**
		 * Group and child ids are positions; they stay valid because a refresh builds a new
		 * adapter instead of changing this one.
		 */
		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
