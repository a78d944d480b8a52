/*
 * Shows and edits the signed-in user's profile as one ListView of typed rows: avatar, nickname,
 * sex, age, height, weight, medical history and rows of history tags. A Handler runs each step: at
 * startup the profile is requested, a good reply is cached in the local user table and drawn, and
 * most failures fall back to the cached row. The activity and the adapter share one items list
 * whose row positions carry fixed meanings. Saving copies the rows into the model, writes the
 * local table, posts it and leaves. A new avatar is picked or shot, cropped square, cached on
 * external storage and uploaded.
 */
package com.ralvaria.xinxiao.user;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.user.DBUser;
import com.ralvaria.xinxiao.dialog.DialogSickness;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.dialog.DialogUserBasic;
import com.ralvaria.xinxiao.dialog.DialogUserDatePicker;
import com.ralvaria.xinxiao.dialog.DialogWeightHeight;
import com.ralvaria.xinxiao.model.user.UserModel;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader;
import com.ralvaria.xinxiao.util.BitmapUtil;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.TimeUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.AvatarImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用户基本信息设置
 */
public class UserBasicActivity extends BaseFragmentActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: gallery
     * pick, camera capture, then the crop step that both of them lead into.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int SELECT_CAMER = 2;
    private static final int AVATAR_CROP_FINISH = 3;

    /**
     * Filled from the default display in onCreate and read only by setFactHeight, so it must be
     * populated before that call.
     */
    private DisplayMetrics dm = null;       //屏幕像素信息
    /**
     * Pixel height left for content; every row height in the adapter is scaled from it as value *
     * factHeight / 1920.
     */
    private int factHeight = 0;             //除了标题、状态栏和底部导航

    private LinearLayout userbasic_title_bar = null;        //标题栏
    private LinearLayout ll_usertitle_head = null;
    /**
     * The left title button leaves the screen and the right one saves; both are disabled while an
     * avatar upload is running, so the user cannot leave or save until a reply arrives.
     */
    private LinearLayout ll_usertitle_leftimg = null;
    private LinearLayout ll_usertitle_rightimg = null;
    private TextView iv_usertitle_returnback = null;
    private TextView tv_usertitle_title = null;
    private TextView tv_usertitle_btn = null;


    /**
     * items is the same list the adapter holds, because setItems keeps the reference, so edits to
     * it appear after notifyDataSetChanged. Its order is fixed: 0 avatar, 1 nickname, 2 sex, 3
     * age, 4 height, 5 weight, 6 history header, then tag rows and a spacer.
     */
    private ListView lv_userbasic_list = null;          //设置列表
    private List<UserListViewItem> items = null;
    private MyListAdapter adapter = null;

    /**
     * Message codes for uiHandle; the load and save chains move from one step to the next by
     * posting these rather than calling the steps directly.
     */
    private final int CMD_MYINFO_HTTP = 1;
    private final int CMD_MYINFO_LOCAL = 2;
    private final int CMD_GET_FINISH = 3;
    private final int CMD_SAVE_MYINFO = 4;
    private final int CMD_SAVE_FINISH = 5;
    private final int CMD_UPLOAT_PHOTO = 6;


    /**
     * Null until a fetch or cache lookup yields a model; doFinish does nothing while it is null,
     * and setSaveUserInfo creates an empty model if a save starts while it is still null.
     */
    private UserModel myInfo = null;                //用户信息
    private DBUser userDb = null;

    /**
     * Created lazily in doFinish the first time the avatar has to be fetched from its URL instead
     * of the local cache file.
     */
    private AsyncBitmapLoader bitmapLoad = null;

    /**
     * Base height for every non-spacer row before scaling; with factHeight 1600 a row gets 1600 *
     * 170 / 1920 = 141 px after integer division.
     */
    private int baseItemHeight = 170;
    /**
     * Read from the "jumpind" extra; any non-zero value makes both the back button and a finished
     * save open MainActivity before finishing.
     */
    private int jumpInd = 0;    //跳转源：0-从设置进入，1-从登录进入

    /**
     * Birthday text kept apart from row 3, because that row shows only the computed age;
     * setSaveUserInfo copies this value, not the row text, into the model.
     */
    private String userBirthday = null;

    /**
     * Bitmap returned by the crop step; it is what uploadAvatar_http encodes and sends.
     */
    private Bitmap avatarBmp = null;    //头像图片
    /**
     * Cache file name derived from the icon URL in doFinish and reused when a freshly cropped
     * avatar is saved; when no icon URL was seen it is still null, and getPicPath passes it
     * through String.valueOf.
     */
    private String picName = null;
    private boolean isFirshFocus = true;
    /**
     * Created on the thread running the activity, so network callbacks can hand each next step
     * back to it by posting a message code.
     */
    private Handler uiHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_MYINFO_HTTP:
                    getMyInfo_http();
                    break;
                case CMD_MYINFO_LOCAL:
                    getLocalUserInfo();
                    break;
                case CMD_GET_FINISH:
                    doFinish();
                    break;
                case CMD_SAVE_MYINFO:
                    setSaveUserInfo();
                    if (userDb == null) {
                        userDb = new DBUser(UserBasicActivity.this);
                    }
                    // The local table is written before the server request, so the edited profile
                    // stays cached even when the upload below fails.
                    userDb.saveData(myInfo.getMaps());
                    saveMyInfo_http();      //保存更新到服务器
                    break;
                case CMD_SAVE_FINISH:
                    // Every save ends here whatever the server answered; jumpInd decides whether
                    // to just close or to open MainActivity first.
                    if (jumpInd == 0) {
                        finish();
                    } else {
                        Intent it = new Intent();
                        it.setClass(UserBasicActivity.this, MainActivity.class);
                        startActivity(it);
                        finish();
                    }
                    break;
                case CMD_UPLOAT_PHOTO:  //上传头像
                    // Both title buttons stay disabled until uploadAvatar_http re-enables them on
                    // its response paths.
                    ll_usertitle_leftimg.setEnabled(false);
                    ll_usertitle_rightimg.setEnabled(false);
                    uploadAvatar_http();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since a window feature cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.user_basic_info);
        // The metrics are read before setFactHeight, which subtracts the space used by bars from
        // heightPixels.
        dm = new DisplayMetrics();//屏幕分辨率
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        setFactHeight();

        // 让应用主题内容占用系统状态栏的空间
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the status and navigation bars become translucent, so the layout
            // draws underneath them.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        userbasic_title_bar = (LinearLayout) findViewById(R.id.userbasic_title_bar);
        ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
        ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
        ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
        iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
        tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
        tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);

        lv_userbasic_list = (ListView) findViewById(R.id.lv_userbasic_list);
        // The adapter is made with its own empty list and then switched to items, which
        // initDefaultList fills with placeholder rows that show until the profile arrives.
        adapter = new MyListAdapter(this);
        items = new ArrayList<UserListViewItem>();
        initDefaultList();
        adapter.setItems(items);
        lv_userbasic_list.setAdapter(adapter);
        tv_usertitle_title.setText("基本信息");
        tv_usertitle_btn.setText("完成");
        setViewClick();

        // A launch without the extra gets 0, the settings path; the catch only guards the lookup
        // and leaves jumpInd at 0.
        try {   //从登录界面跳转过来的分支
            jumpInd = this.getIntent().getIntExtra("jumpind", 0);
        } catch (Exception e) {
        }
        // Starts the load chain through the handler 10 ms after setup instead of sending the
        // request inline.
        uiHandle.sendEmptyMessageDelayed(CMD_MYINFO_HTTP, 10);
    }

    //设置本activity内容（现除去状态栏和底部导航后中间控件高度）
    private void setFactHeight() {
        // Subtracts what getUsedHeight reports from the full display height; if that were 200 on a
        // 1920 px screen, factHeight would be 1720.
        DisplayMetricsUtil dmu = new DisplayMetricsUtil();
        factHeight = dm.heightPixels - dmu.getUsedHeight(UserBasicActivity.this);
    }

    private void setViewClick() {
        ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jumpInd 0 simply closes; any other value opens MainActivity first, so leaving
                // does not just pop this screen.
                if (jumpInd == 0) {
                    finish();
                } else {
                    Intent it = new Intent();
                    it.setClass(UserBasicActivity.this, MainActivity.class);
                    startActivity(it);
                    finish();
                }
            }
        });

        ll_usertitle_rightimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button right after posting keeps a second tap from queuing another
                // save; the save path never re-enables it because the activity finishes.
                uiHandle.sendEmptyMessage(CMD_SAVE_MYINFO);
                ll_usertitle_rightimg.setEnabled(false);
            }
        });

        lv_userbasic_list.setOnItemClickListener(new ListViewOnclickListener());
    }

    //方法:getMyInfo_http
    //功能:获取个人信息
    //返回值:无
    private void getMyInfo_http() {

        // Posts an empty JSON object with the session id header. Code 0 parses and shows the
        // reply, code 1 with error 1 logs out, and every other outcome, including transport
        // failure, an empty body or bad JSON, falls back to the local cache.
        String sessionId = LocalShareInfo.getSessionId(this);
        RequestParams params = new RequestParams();
        params.setHeader("sessionId", sessionId);
        params.setContentType("application/json");

        try {
            params.setBodyEntity(new StringEntity("{}"));
        } catch (UnsupportedEncodingException e) {
            LogPrinter.print("getMyInfo_http exception:", e);
        }

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/UserAndValidCodeService/Getuserinfo",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure goes straight to the cached profile for the stored
                        // mobile number.
                        uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
                        LogPrinter.print("getMyInfo_http send onFailure:" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> rspInfo) {
                        LogPrinter.print("getMyInfo_http return>>" + rspInfo.result);
                        if (ValueCheck.isNotEmpty(rspInfo.result)) {    //正常返回数据
                            try {
                                JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                                // The cast throws if the body is not a JSON object, and the catch
                                // below turns that into the local fallback too.
                                JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                                int code = jsonObj.getInt("code");
                                if (code == 0) { //成功
                                    // The whole body is parsed again by UserModel; the code field
                                    // was only needed to choose this branch.
                                    parseUserInfo(rspInfo.result);
                                    uiHandle.sendEmptyMessage(CMD_GET_FINISH);
                                } else {         //错误
                                    if(code == 1){
                                        int error = jsonObj.getInt("error");
                                        LogPrinter.print("authFollowReq_http return error data.error="+ error);
                                        // On an expired session no fallback is posted, so the
                                        // screen keeps its placeholder rows while loginOut runs.
                                        if(error == 1){ //用户session已失效，需要重新登录
                                            UserSettingActivity.loginOut(UserBasicActivity.this);
                                        } else{
                                            uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
                                        }
                                    } else{
                                        uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
                                    }
                                    LogPrinter.print("getMyInfo_http return error data.");
                                }
                            }catch(Exception e) {   //返回数据解析失败
                                uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
                                LogPrinter.print("getMyInfo_http send onSuccess, return json is error.", e);
                            }
                        } else {                        //返回数据为空
                            uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
                            LogPrinter.print("getMyInfo_http send onSuccess, but response data is empty.");
                        }
                    }
                }
        );
    }

    //方法:saveMyInfo_http
    //功能:保存个人信息
    //返回值:无
    private void saveMyInfo_http() {

        // Sends the full model as JSON; this request names UTF-8 for the entity, so non-ASCII text
        // such as a Chinese nickname is encoded as UTF-8 rather than with the entity's default
        // charset.
        String sessionId = LocalShareInfo.getSessionId(this);
        String postStr = myInfo.getUserJsonString();
        System.out.println(postStr);
        RequestParams params = new RequestParams();
        params.setHeader("sessionId", sessionId);
        params.setContentType("application/json");

        try {
            params.setBodyEntity(new StringEntity(postStr, "utf-8"));
        } catch (Exception e) {
            LogPrinter.print("saveMyInfo_http exception:", e);
        }

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/UserAndValidCodeService/Moduserinfo",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure still finishes the save, since the model is already
                        // in the local table.
                        uiHandle.sendEmptyMessage(CMD_SAVE_FINISH);
                        LogPrinter.print("saveMyInfo_http send onFailure:" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> rspInfo) {
                        LogPrinter.print("saveMyInfo_http return>>" + rspInfo.result);
                        if (ValueCheck.isNotEmpty(rspInfo.result)) {    //正常返回数据
                            try {
                                JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                                JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                                int code = jsonObj.getInt("code");
                                if (code == 0) { //成功
                                    uiHandle.sendEmptyMessage(CMD_SAVE_FINISH);
                                } else {         //错误
                                    // CMD_SAVE_FINISH is sent before the error check, so even an
                                    // expired session leaves the screen, and loginOut is then
                                    // called as well.
                                    uiHandle.sendEmptyMessage(CMD_SAVE_FINISH);
                                    if(code == 1){
                                        int error = jsonObj.getInt("error");
                                        LogPrinter.print("authFollowReq_http return error data.error="+ error);
                                        if(error == 1){ //用户session已失效，需要重新登录
                                            UserSettingActivity.loginOut(UserBasicActivity.this);
                                            return;
                                        }
                                    }
                                    LogPrinter.print("saveMyInfo_http return error data.");
                                }
                            }catch(Exception e) {   //返回数据解析失败
                                uiHandle.sendEmptyMessage(CMD_SAVE_FINISH);
                                LogPrinter.print("saveMyInfo_http send onSuccess, return json is error.", e);
                            }
                        } else {                        //返回数据为空
                            uiHandle.sendEmptyMessage(CMD_SAVE_FINISH);
                            LogPrinter.print("saveMyInfo_http send onSuccess, but response data is empty.");
                        }
                    }
                }
        );
    }

    //方法:uploadAvatar_http
    //功能:上传头像
    //返回值:无
    private void uploadAvatar_http() {

        // Wraps avatarBmp, encoded as Base64, in a one-field JSON object under "avatar" and posts
        // it; avatarBmp must already hold the cropped image, which onActivityResult sets before
        // posting CMD_UPLOAT_PHOTO.
        String sessionId = LocalShareInfo.getSessionId(this);

        List<NameValuePair> paris = new ArrayList<NameValuePair>();
        String base64 = BitmapUtil.bitmapToBase64(avatarBmp);
        paris.add(new BasicNameValuePair("avatar", base64));//参数名，参数值
        String postStr = SendJsonUtil.getJsonString(paris);
        System.out.println(postStr);
        RequestParams params = new RequestParams();
        params.setHeader("sessionId", sessionId);
        params.setContentType("application/json");

        try {
            params.setBodyEntity(new StringEntity(postStr));
        } catch (UnsupportedEncodingException e) {
            LogPrinter.print("saveMyInfo_http exception:", e);
        }

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/UserAndValidCodeService/Getuserinfoicon",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        showTripDialog("头像上传失败，请稍后再试");
                        LogPrinter.print("uploadAvatar_http send onFailure:" + msg);
                        ll_usertitle_leftimg.setEnabled(true);
                        ll_usertitle_rightimg.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> rspInfo) {
                        LogPrinter.print("uploadAvatar_http return>>" + rspInfo.result);
                        if (ValueCheck.isNotEmpty(rspInfo.result)) {    //正常返回数据
                            try {
                                JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                                JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                                int code = jsonObj.getInt("code");
                                if (code == 0) { //成功
                                    // On success the reply's result.iconurl replaces the icon in
                                    // memory and in the local row keyed by the user's mobile
                                    // number, so the next load points at the new image.
                                    String avatarUrl = jsonObj.getJSONObject("result").getString("iconurl");
                                    if(avatarUrl != null){
                                        myInfo.setIcon(avatarUrl);
                                        if (userDb == null) {
                                            userDb = new DBUser(UserBasicActivity.this);
                                        }
                                        ContentValues cv = new ContentValues();
                                        cv.put("icon", avatarUrl);
                                        // Only the icon column is updated; the rest of the cached
                                        // row is left as it was.
                                        userDb.update(cv, myInfo.getMobile());//更新本地表中用户头像网址
                                    }
                                } else {         //错误
                                    if(code == 1){
                                        int error = jsonObj.getInt("error");
                                        LogPrinter.print("authFollowReq_http return error data.error="+ error);
                                        if(error == 1){ //用户session已失效，需要重新登录
                                            UserSettingActivity.loginOut(UserBasicActivity.this);
                                        }
                                    }
                                    // Every non-zero code shows the failure dialog, including the
                                    // expired-session case after loginOut has run.
                                    showTripDialog("头像上传失败，请稍后再试");
                                    LogPrinter.print("uploadAvatar_http return error data.");
                                }
                            }catch(Exception e) {   //返回数据解析失败
                                showTripDialog("头像上传失败，请稍后再试");
                                LogPrinter.print("uploadAvatar_http send onSuccess, return json is error.", e);
                            }
                            // Reached after the success, error and parse-failure branches alike,
                            // so the title buttons come back on every non-empty reply.
                            ll_usertitle_leftimg.setEnabled(true);
                            ll_usertitle_rightimg.setEnabled(true);
                        } else {                        //返回数据为空
                            showTripDialog("头像上传失败，请稍后再试");
                            LogPrinter.print("uploadAvatar_http send onSuccess, but response data is empty.");
                            ll_usertitle_leftimg.setEnabled(true);
                            ll_usertitle_rightimg.setEnabled(true);
                        }

                    }
                }
        );
    }

    //方法:parseUserInfo
    //功能:解析用户信息值
    //返回值:无
    private void parseUserInfo(String jsonStr) {
        // A null body leaves myInfo unchanged; if parseJson returns null, myInfo becomes null and
        // doFinish leaves the current rows in place.
        if (jsonStr != null) {
            myInfo = UserModel.parseJson(jsonStr);
            if (myInfo != null) {
                if (userDb == null) {
                    userDb = new DBUser(this);
                }
                // Each successful fetch refreshes the cache that getLocalUserInfo falls back to
                // later.
                userDb.saveData(myInfo.getMaps());
            }
        }
    }

    //方法:getLocalUserInfo
    //功能:取本地用户信息
    //返回值:无
    private void getLocalUserInfo() {

        // Looks up the cached user by the mobile number kept in LocalShareInfo; if the lookup
        // yields null, doFinish changes nothing and the placeholders stay.
        if (userDb == null) {
            userDb = new DBUser(this);
        }
        String mobile = LocalShareInfo.getMobile(this);
        myInfo = userDb.find(mobile);
        uiHandle.sendEmptyMessage(CMD_GET_FINISH);
    }

     //方法:getPicName
     //功能:生成存储图片名
     //返回值:图片文件名
     private String getPicName(String iconUrl){
         // Keeps what follows "userid" and one more character; for example ".../get?userid=1024"
         // gives "1024.png". Without "userid" in the URL, or when the lookup throws and is caught,
         // the name stays avatar.png.
         String ret = "avatar.png";
         try{
             int idx = iconUrl.indexOf("userid");
             if (idx >= 0) {
                 ret = iconUrl.substring(idx+7)+".png";
             }
         } catch(Exception e){
             e.printStackTrace();
         }
         return ret;
     }

    //方法:getLocalPic
    //功能:获得本地图片
    //返回值:本地图片，不存在时为null
    private Bitmap getLocalPic(String picName) {
        // Returns null when the name resolves outside the cache folder, when the file is missing
        // or cannot be decoded (decodeFile then gives null), or when any exception is thrown.
        try {
            String fileUrl = getPicPath(picName);
            if (fileUrl == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(fileUrl); // 将其转换为bitmap
            if (bitmap != null) {
                return bitmap;
            }
        } catch (Exception e) {
            System.out.println("showLocalPic fail send to server get code:" + picName);
        }
        return null;
    }

    //方法:getPicPath
    //功能:图片在xinxiao目录下的存储路径
    //返回值:存储路径，不在该目录下时为null
    private String getPicPath(String picName) throws IOException {
        // Resolves the name inside the xinxiao folder on external storage and compares canonical
        // paths, so a name such as "../x.png" that leaves the folder yields null instead of a
        // path.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/");
        File file = new File(dir, String.valueOf(picName));
        // The trailing separator keeps a sibling folder such as xinxiao2 from passing the prefix
        // test.
        String dirPath = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(dirPath)) {
            return null;
        }
        return file.getPath();
    }

    private void savePic(Bitmap b, String picName){
        FileOutputStream fos = null;
        try {
            // Writes the bitmap as PNG into the cache folder, creating the folder first; a name
            // rejected by getPicPath writes nothing, and any other failure is only printed.
            String fileUrl = getPicPath(picName);
            if (fileUrl == null) {
                return;
            }
            new File(fileUrl).getParentFile().mkdirs();
            fos = new FileOutputStream(fileUrl);
            if (null != fos) {
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not compress succeeded.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void doFinish() {
        // Runs after each load attempt and does nothing without a model. Otherwise the rows are
        // rebuilt and the avatar is taken from the local cache file first, fetching from the URL
        // only when no cached file decodes.
        if (myInfo != null) {
            updateList();
            adapter.notifyDataSetChanged();
            if(myInfo.getIcon() != null){
                // The file name depends on the icon URL, so a changed URL gets a new cache file
                // rather than reusing the old one.
                picName = getPicName(myInfo.getIcon());
                Bitmap locBit = getLocalPic(picName);
                if(locBit != null){
                    items.get(0).setBitImage(locBit);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } else{
                    if(bitmapLoad == null){
                        bitmapLoad = new AsyncBitmapLoader();
                    }
                    // The ImageView only satisfies the loader's signature; the callback puts the
                    // bitmap on row 0 instead of using the view.
                    ImageView imageView = new ImageView(this);
                    Bitmap bitmap = bitmapLoad.loadBitmap(imageView, myInfo.getIcon(), new AsyncBitmapLoader.ImageCallBack() {
                        @Override
                        public void imageLoad(ImageView imageView, Bitmap bitmap) {
                            items.get(0).setBitImage(bitmap);
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            savePic(bitmap, picName);
                        }
                    });
                    // A non-null immediate return is shown and cached at once; otherwise the
                    // callback does the same when the image arrives.
                    if(bitmap != null) {
                        items.get(0).setBitImage(bitmap);
                        savePic(bitmap, picName);
                    }
                }
            }
        }
    }

    /**
     * 方法: setSaveUserInfo
     * 功能: 设置保存的用户信息
     * 返回值: void
     */
    private void setSaveUserInfo() {
        // Copies the rows back into the model by style and, for the TTA rows, by fixed index: 2
        // sex, 3 birthday, 4 height, 5 weight. Moving a row in the list breaks this mapping.
        if (myInfo == null) {
            myInfo = new UserModel();
        }

        for (int i = 0; i < items.size(); i++) {
            UserListViewItem item = items.get(i);
            if (item.getStyle() == MyListAdapter.STYLE_PHOTO) { //头像
                // The photo row's URL is copied only when set, so a null leaves the model's icon
                // alone.
                if (item.getImageUrl() != null) myInfo.setIcon(item.getImageUrl());
            } else if (item.getStyle() == MyListAdapter.STYLE_TE) { //昵称
                myInfo.setNick(item.getSecTitle());
            } else if (item.getStyle() == MyListAdapter.STYLE_TTA) {//性别、年龄、身高、体重
                String title = item.getSecTitle();
                if (i == 2) {   //性别
                    // Any text other than 男 is saved as 2, so sex is always written as 1 or 2.
                    if (title.equals("男")) {
                        myInfo.setSex(1);
                    } else {
                        myInfo.setSex(2);
                    }
                } else if (i == 3) {    //生日
                    // Row 3 shows only the age, so the stored birthday text is saved instead.
                    myInfo.setBirth(userBirthday);
                } else if (i == 4) {//身高
                    int height = 150;
                    try {
                        // Takes the number before the first space: "165 cm" gives 165; unparsable
                        // text keeps the starting value.
                        height = Integer.parseInt(title.split(" ")[0]);
                    } catch (Exception e) {
                    }
                    myInfo.setHeight(height);
                } else if (i == 5) {//体重
                    int weight = 150;
                    try {
                        weight = Integer.parseInt(title.split(" ")[0]);
                    } catch (Exception e) {
                    }
                    myInfo.setWeight(weight);
                }
            } else if (item.getStyle() == MyListAdapter.STYLE_TB) {//病史
                // The history codes go back to the model as the comma-separated text stored on the
                // row.
                myInfo.setHistory(item.getUserNornalBing());
                myInfo.setOther(item.getUserOtherBing() == null ? "" : item.getUserOtherBing());//清空其他病史也要保存
            }
        }
    }

    /**
     * 方法: initDefaultList
     * 功能: 初始list
     * 返回值: void
     */
    private void initDefaultList() {

        // Placeholder rows shown until the profile loads; their order must match updateList and
        // the fixed indices used in setSaveUserInfo and the click listener.
        if (items == null) {
            items = new ArrayList<UserListViewItem>();
        }
        UserListViewItem sub0= new UserListViewItem();//头像
        sub0.setStyle(MyListAdapter.STYLE_PHOTO);
        items.add(sub0);

        UserListViewItem sub1= new UserListViewItem();//昵称
        sub1.setStyle(MyListAdapter.STYLE_TE);
        sub1.setTitle("昵称");
        sub1.setSecTitle("");
        items.add(sub1);

        UserListViewItem sub2 = new UserListViewItem();//性别
        sub2.setStyle(MyListAdapter.STYLE_TTA);
        sub2.setTitle("性别");
        sub2.setSecTitle("男");
        items.add(sub2);

        UserListViewItem sub3 = new UserListViewItem();//年龄
        sub3.setStyle(MyListAdapter.STYLE_TTA);
        sub3.setTitle("年龄");
        // Default birthday, so the age row and the date dialog have a value before any profile is
        // loaded.
        userBirthday = "1970-01-01";
        int yearOld = TimeUtil.getYearsOld(userBirthday);
        sub3.setSecTitle(String.valueOf(yearOld));
        items.add(sub3);

        UserListViewItem sub4 = new UserListViewItem();//身高
        sub4.setStyle(MyListAdapter.STYLE_TTA);
        sub4.setTitle("身高");
        sub4.setSecTitle("150 cm");
        items.add(sub4);

        UserListViewItem sub5 = new UserListViewItem();//体重
        sub5.setStyle(MyListAdapter.STYLE_TTA);
        sub5.setTitle("体重");
        sub5.setSecTitle("50 kg");
        items.add(sub5);

        UserListViewItem sub6 = new UserListViewItem();//病史
        sub6.setStyle(MyListAdapter.STYLE_TB);
        sub6.setTitle("病史");
        sub6.setButtonText("添加病史");
        // History code 9 is what addUserBingShi draws as 无, matching the single 无 tag row added
        // below.
        sub6.setUserNornalBing("9");
        items.add(sub6);

        UserListViewItem sub7 = new UserListViewItem();//常见病
        sub7.setStyle(MyListAdapter.STYLE_MB);
        List<String> bingL = new ArrayList<String>();
        bingL.add("无");
        sub7.setBingList(bingL);
        items.add(sub7);

        UserListViewItem sub8 = new UserListViewItem();//空行
        sub8.setStyle(MyListAdapter.STYLE_NONE);
        sub8.setNoneHeight(60);
        items.add(sub8);
    }

    /**
     * 方法: updateList
     * 功能: 更新list内容
     * 返回值: void
     */
    private void updateList(){
        // Rebuilds every row from myInfo, so unsaved edits are lost when it runs. Unlike
        // initDefaultList it adds no tag row here; addUserBingShi removes the trailing spacer and
        // appends the tag rows after it.
        if (items == null) {
            items = new ArrayList<UserListViewItem>();
        }
        items.clear();
        UserListViewItem sub0= new UserListViewItem();//头像
        sub0.setStyle(MyListAdapter.STYLE_PHOTO);
        items.add(sub0);

        UserListViewItem sub1= new UserListViewItem();//昵称
        sub1.setStyle(MyListAdapter.STYLE_TE);
        sub1.setTitle("昵称");

        if(myInfo.getNick() != null){
            sub1.setSecTitle(myInfo.getNick());
        } else{
            sub1.setSecTitle("");
        }
        items.add(sub1);

        sub1 = new UserListViewItem();//性别
        sub1.setStyle(MyListAdapter.STYLE_TTA);
        sub1.setTitle("性别");
        // Sex 1 shows 男; any other value shows 女.
        if(myInfo.getSex() == 1){
            sub1.setSecTitle( "男");
        } else{
            sub1.setSecTitle("女");
        }
        items.add(sub1);

        UserListViewItem sub3 = new UserListViewItem();//年龄
        sub3.setStyle(MyListAdapter.STYLE_TTA);
        sub3.setTitle("年龄");
        // The birthday is kept in userBirthday for saving and for seeding the date dialog; the row
        // shows only the age.
        userBirthday = myInfo.getBirth();
        int yearOld = TimeUtil.getYearsOld(userBirthday);
        sub3.setSecTitle(String.valueOf(yearOld));
        items.add(sub3);

        UserListViewItem sub4 = new UserListViewItem();//身高
        sub4.setStyle(MyListAdapter.STYLE_TTA);
        sub4.setTitle("身高");
        sub4.setSecTitle(myInfo.getHeight()+" cm");
        items.add(sub4);

        UserListViewItem sub5 = new UserListViewItem();//体重
        sub5.setStyle(MyListAdapter.STYLE_TTA);
        sub5.setTitle("体重");
        sub5.setSecTitle(myInfo.getWeight()+" kg");
        items.add(sub5);

        UserListViewItem sub6 = new UserListViewItem();//病史
        sub6.setStyle(MyListAdapter.STYLE_TB);
        sub6.setTitle("病史");
        sub6.setButtonText("添加病史");
        System.out.println("updateList history:" + myInfo.getHistory());
        // The codes are stored on the history row as well, because the add-history button starts
        // its dialog from them.
        sub6.setUserNornalBing(myInfo.getHistory());
        sub6.setUserOtherBing(myInfo.getOther());

        items.add(sub6);

        sub1 = new UserListViewItem();//空行
        sub1.setStyle(MyListAdapter.STYLE_NONE);
        sub1.setNoneHeight(60);
        items.add(sub1);

        // An empty other history is passed as null, so no empty tag is built and the last
        // common-disease row gets flushed.
        addUserBingShi(myInfo.getHistory(), ValueCheck.isNotEmpty(myInfo.getOther()) ? myInfo.getOther() : null);
    }


    /**
     * 方法: addUserBingShi
     * 功能: 添加常见病按钮
     * 返回值: void
     */
    private void addUserBingShi(String normal, String other) {
        // Replaces the tag rows: everything from the first STYLE_MB row to the end, trailing
        // spacer included, is removed, the labels are packed into rows and a new spacer is
        // appended. With both inputs null nothing changes.
        if (normal != null || other != null) {
            int bingInd = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getStyle() == MyListAdapter.STYLE_MB) {
                    bingInd = i;
                    break;
                }
            }
            // When no tag row exists, as after updateList, only the last row, the spacer, is
            // removed.
            if (bingInd == -1) {    //意外情况，恢复成最后
                bingInd = items.size() - 1;
            }
            while (items.size() - 1 >= bingInd) {
                items.remove(bingInd);
            }

            // A row takes at most 4 buttons and at most 11 characters, counted with the typeC
            // weights below; btnC includes the current button, so it is raised before the checks.
            int typeC = 0;  //类型字数
            int lineC = 0;  //行中字数
            int btnC = 0;   //按钮数
            String ntmp = "";
            List<String> bingList = new ArrayList<String>();

            if (normal != null) {
                try {
                    String[] tmps = normal.split(",");//类型按逗号分离

                    lineC = 0;
                    btnC = 0;
                    typeC = 0;
                    bingList.clear();
                    for (int i = 0; i < tmps.length; i++) {
                        btnC++;
                        // A non-numeric code throws here; the catch below then skips the remaining
                        // codes and the final flush of this part.
                        int v = Integer.parseInt(tmps[i]);
                        if (v == 0) {
                            ntmp = "高血压";
                            typeC = 3;
                        } else if (v == 1) {
                            ntmp = "肺心病";
                            typeC = 3;
                        } else if (v == 2) {
                            ntmp = "冠心病";
                            typeC = 3;
                        } else if (v == 3) {
                            ntmp = "打鼾";
                            typeC = 2;
                        } else if (v == 4) {
                            ntmp = "心律失常";
                            typeC = 4;
                        } else if (v == 5) {
                            ntmp = "肾病";
                            typeC = 2;
                        } else if (v == 6) {
                            ntmp = "先天性心脏病";
                            typeC = 6;

                        } else if (v == 7) {
                            ntmp = "I型糖尿病";
                            typeC = 5;

                        } else if (v == 8) {
                            ntmp = "II型糖尿病";
                            typeC = 6;

                        } else if (v == 9) {
                            ntmp = "无";
                            typeC = 1;
                        }
                        // Trace for "0,4,6": 高血压 gives lineC 3, 心律失常 gives 7, then 先天性心脏病 makes 13
                        // > 11 with btnC 3, so [高血压, 心律失常] is flushed and a new row starts with
                        // lineC 6 and btnC 1.
                        if (lineC + typeC > 11) {   //新的行需要状态
                            if(btnC != 1){  //新行有多个按钮
                                UserListViewItem sub4 = new UserListViewItem();//病史
                                sub4.setStyle(MyListAdapter.STYLE_MB);
                                List<String> binList = new ArrayList<String>();
                                for(int j=0;j<bingList.size();j++) {
                                    binList.add(bingList.get(j));
                                }
                                sub4.setBingList(binList);
                                items.add(sub4);
                                bingList.clear();
                                btnC = 1;
                                lineC = typeC;
                                bingList.add(ntmp);
                            } else{ //有一个按钮，这个按钮字数超长了
                                UserListViewItem sub4 = new UserListViewItem();//病史
                                sub4.setStyle(MyListAdapter.STYLE_MB);
                                List<String> binList = new ArrayList<String>();
                                binList.add(ntmp);
                                sub4.setBingList(binList);
                                items.add(sub4);
                                bingList.clear();
                                btnC = 0;
                                lineC = 0;
                            }
                        } else { //继续在这一行
                            // The fifth button goes to a new row even when the characters would
                            // still fit; five 打鼾 labels total 10 characters but split 4 and 1.
                            if(btnC > 4){   //一行最多4个按钮，当前按钮放到新行
                                UserListViewItem sub4 = new UserListViewItem();//病史
                                sub4.setStyle(MyListAdapter.STYLE_MB);
                                List<String> binList = new ArrayList<String>();
                                for(int j=0;j<bingList.size();j++) {
                                    binList.add(bingList.get(j));
                                }
                                sub4.setBingList(binList);
                                items.add(sub4);
                                bingList.clear();
                                btnC = 1;
                                lineC = typeC;
                                bingList.add(ntmp);
                            }else {
                                bingList.add(ntmp);
                                lineC += typeC;
                            }
                        }
                    }
                    // With other history present the last row stays open in bingList, so the
                    // free-text tags continue on it.
                    if (btnC > 0 && other == null) {    //处理常见病历史最后一条，有其他病史时接续在同一行
                        UserListViewItem sub4 = new UserListViewItem();//病史
                        sub4.setStyle(MyListAdapter.STYLE_MB);
                        List<String> binList = new ArrayList<String>();
                        for(int j=0;j<bingList.size();j++) {
                            binList.add(bingList.get(j));
                        }
                        sub4.setBingList(binList);
                        items.add(sub4);
                    }
                } catch (Exception e) {

                }
            }
            if (other != null) {
                try {
                    // Free-text entries are split on single spaces and weighted by their length in
                    // characters, under the same 11-character and 4-button limits, with the
                    // counters carried over from the codes above.
                    String[] tmps = other.split(" ");   //按空格分割

                    for (int i = 0; i < tmps.length; i++) {
                        btnC++;
                        typeC = tmps[i].length();
                        if (lineC + typeC > 11) {   //新的行需要状态
                            if(btnC != 1){  //新行有多个按钮
                                UserListViewItem sub4 = new UserListViewItem();//病史
                                sub4.setStyle(MyListAdapter.STYLE_MB);
                                List<String> binList = new ArrayList<String>();
                                for(int j=0;j<bingList.size();j++) {
                                    binList.add(bingList.get(j));
                                }
                                sub4.setBingList(binList);
                                items.add(sub4);
                                bingList.clear();
                                btnC = 1;
                                lineC = typeC;
                                bingList.add(tmps[i]);
                            } else{ //有一个按钮，这个按钮字数超长了
                                UserListViewItem sub4 = new UserListViewItem();//病史
                                sub4.setStyle(MyListAdapter.STYLE_MB);
                                List<String> binList = new ArrayList<String>();
                                binList.add(tmps[i]);
                                sub4.setBingList(binList);
                                items.add(sub4);
                                bingList.clear();
                                btnC = 0;
                                lineC = 0;
                            }
                        } else { //继续在这一行
                            if(btnC > 4){   //一行最多4个按钮，当前按钮放到新行
                                UserListViewItem sub4 = new UserListViewItem();//病史
                                sub4.setStyle(MyListAdapter.STYLE_MB);
                                List<String> binList = new ArrayList<String>();
                                for(int j=0;j<bingList.size();j++) {
                                    binList.add(bingList.get(j));
                                }
                                sub4.setBingList(binList);
                                items.add(sub4);
                                bingList.clear();
                                btnC = 1;
                                lineC = typeC;
                                bingList.add(tmps[i]);
                            }else {
                                bingList.add(tmps[i]);
                                lineC += typeC;
                            }
                        }
                    }
                    // Flushes whatever is left in the open row, including labels left over from
                    // the common-disease codes.
                    if (btnC > 0) {    //处理病史最后一条
                        UserListViewItem sub4 = new UserListViewItem();//病史
                        sub4.setStyle(MyListAdapter.STYLE_MB);
                        List<String> binList = new ArrayList<String>();
                        for(int j=0;j<bingList.size();j++) {
                            binList.add(bingList.get(j));
                        }
                        sub4.setBingList(binList);
                        items.add(sub4);
                    }
                } catch (Exception e) {

                }
            }
            UserListViewItem sub8 = new UserListViewItem();//空行
            sub8.setStyle(MyListAdapter.STYLE_NONE);
            sub8.setNoneHeight(60);
            items.add(sub8);

            // setItems gets the list it already holds; notifyDataSetChanged is what redraws the
            // new rows.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * listView Item点击事件处理
     *
     */
    private class ListViewOnclickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // Positions map to rows through the fixed order in initDefaultList and updateList;
            // only 2 to 5 open dialogs, and their edits change just the row text until the save
            // step reads it.
            final int pos = arg2 ;
            // STYLE_TE is 1, the nickname row's index, so tapping any other row moves focus to the
            // list and away from the nickname editor.
            if (pos != MyListAdapter.STYLE_TE) {
                lv_userbasic_list.requestFocus();
            }
            if (pos == 2) { //性别
                final DialogUserBasic sexdialog = new DialogUserBasic(UserBasicActivity.this,
                        "男", "女", "取消");
                sexdialog.setCanceledOnTouchOutside(true);
                sexdialog.show();
                sexdialog.addUserBaiscClickListener(new DialogUserBasic.UserBaiscClickListener() {
                    @Override
                    public void doTop2() {
                        sexdialog.cancel();
                        // doTop2 is the second choice, 女, and doTop1 the first, 男, matching the
                        // order of the labels passed to the dialog.
                        items.get(pos).setSecTitle("女");
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doTop1() {
                        sexdialog.cancel();
                        items.get(pos).setSecTitle("男");
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doBottom() {
                        sexdialog.cancel();
                    }
                });
            } else if (pos == 3) { //年龄
                // Each part is -1 when no birthday is known; otherwise TimeUtil splits the stored
                // text into year, month and day.
                int year = -1;
                int month = -1;
                int day = -1;
                if(userBirthday != null){
                    year = TimeUtil.getYear(userBirthday);
                    month = TimeUtil.getMonth(userBirthday);
                    day = TimeUtil.getDay(userBirthday);
                }
                final DialogUserDatePicker yearsdialog = new DialogUserDatePicker(
                        UserBasicActivity.this, year, month, day);
                yearsdialog.setCanceledOnTouchOutside(true);
                yearsdialog.show();
                yearsdialog.addClickListener(new DialogUserDatePicker.DatePickerClickListener() {
                    @Override
                    public void doOK(int year, int month, int day) {
                        yearsdialog.cancel();
                        // The birthday text is built without padding, so 1990, 3, 7 gives
                        // "1990-3-7", and the age row shows the years computed from it.
                        int yold = TimeUtil.getYearsOld(year+"-"+month+"-"+day);
                        items.get(pos).setSecTitle(String.valueOf(yold));
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        // userBirthday changes only on OK, so cancelling keeps the old date for
                        // saving.
                        userBirthday = year+"-"+month+"-"+day;
                    }

                    @Override
                    public void doCancel() {
                        yearsdialog.cancel();
                    }
                });

            } else if (pos == 4) { //身高
                // The dialog starts at the number in the row text; 168 is used only when that text
                // cannot be parsed.
                int height = 168;
                try{
                    height = Integer.parseInt(items.get(pos).getSecTitle().split(" ")[0]);
                } catch(Exception e){}

                final DialogWeightHeight hdialog = new DialogWeightHeight(
                        UserBasicActivity.this, "cm", height);
                hdialog.setCanceledOnTouchOutside(true);
                hdialog.show();
                hdialog.addClickListener(new DialogWeightHeight.WeightHeightClickListener() {
                    @Override
                    public void doOK(int value) {
                        hdialog.cancel();
                        // The unit suffix is kept so setSaveUserInfo and the next dialog can split
                        // the number back out.
                        items.get(pos).setSecTitle(String.valueOf(value) + " cm");
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doCancel() {
                        hdialog.cancel();
                    }
                });

            } else if (pos == 5) { //体重
                // Same as height, with 52 as the start when the row text has no leading number.
                int weight = 52;
                try{
                    weight = Integer.parseInt(items.get(pos).getSecTitle().split(" ")[0]);
                } catch(Exception e){}

                final DialogWeightHeight wdialog = new DialogWeightHeight(
                        UserBasicActivity.this, "kg", weight);
                wdialog.setCanceledOnTouchOutside(true);
                wdialog.show();
                wdialog.addClickListener(new DialogWeightHeight.WeightHeightClickListener() {
                    @Override
                    public void doOK(int value) {
                        wdialog.cancel();
                        // Written as "<value> kg", the form setSaveUserInfo expects when it splits
                        // on the space.
                        items.get(pos).setSecTitle(String.valueOf(value) + " kg");
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doCancel() {
                        wdialog.cancel();
                    }
                });
            }
        }
    }

    /**
     * listview适配器
     */
    public class MyListAdapter extends BaseAdapter {


        /**
         * Adapter for the profile rows: each item's style is its view type, and each type has its
         * own layout and holder that getView reuses for recycled views.
         */
        private Context context;
        private LayoutInflater mInflater;
        private List<UserListViewItem> items;

        /**
         * Styles double as view type ids, so they must stay within 0 to VIEW_TYPE_COUNT - 1.
         */
        static final int STYLE_NONE = 0;    //空样式
        static final int STYLE_TE = 1;        //呢称
        static final int STYLE_TTA = 2;        //性别、年龄、身高、体重
        static final int STYLE_TB = 3;        //病史
        static final  int STYLE_MB = 4;    //病史按钮
        static final int STYLE_PHOTO = 5;   //头像

        /**
         * ListView needs every value from getItemViewType to be below this count; the largest
         * style is 5.
         */
        static final int VIEW_TYPE_COUNT = 6;

        public MyListAdapter(Context context) {
            super();
            this.context = context;
            items = new ArrayList<UserListViewItem>();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * addItem and deleteItem change whatever list the adapter holds, which is the activity's
         * items after setItems, and redraw at once.
         */
        public void addItem(UserListViewItem item) {
            items.add(item);
            notifyDataSetChanged();
        }

        public void deleteItem(int pos) {
            items.remove(pos);
            notifyDataSetChanged();
        }

        /**
         * Keeps the reference rather than a copy, so later changes to the passed list appear after
         * notifyDataSetChanged.
         */
        public void setItems(List<UserListViewItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public UserListViewItem getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /*
         * 子项的布局类型数
         * @see android.widget.BaseAdapter#getViewTypeCount()
         */
        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        /*
         * 子项的布局类型
         * @see android.widget.BaseAdapter#getItemViewType(int)
         */
        @Override
        public int getItemViewType(int position) {
            // Returning the style lets ListView hand back only recycled views of the same style,
            // which makes the holder casts in getView valid.
            return items.get(position).getStyle();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position) ;
            ViewHolder_None holder_none = null;
            ViewHolder_Te holder_te = null;
            ViewHolder_Tta holder_tta = null;
            ViewHolder_Tb holder_tb = null;
            ViewHolder_Mb holder_mb = null;
            ViewHolder_Photo holder_img = null;
            // Captured for the listeners below, which look up items.get(pos) when they run, not
            // when they are created.
            final int pos = position;
            LinearLayout.LayoutParams llayoutParams = null;
            int height_top = 0;
            switch (type) {  // 布局类型：类标号
                case STYLE_NONE://空白界面,分割线
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.listitem_user_set_none, null);
                        holder_none = new ViewHolder_None(convertView);
                        convertView.setTag(holder_none);
                    } else {
                        holder_none = (ViewHolder_None) convertView.getTag();
                    }
                    // Spacer height scales the item's value: 60 with factHeight 1600 gives 1600 *
                    // 60 / 1920 = 50 px.
                    height_top = factHeight * items.get(position).getNoneHeight() / 1920;
                    llayoutParams = (LinearLayout.LayoutParams)holder_none.ll_top.getLayoutParams();
                    llayoutParams.height = height_top;
                    holder_none.ll_top.setLayoutParams(llayoutParams);

                    break;
                case STYLE_TE://标题、编辑
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.listitem_user_base_t_e, null);
                        holder_te = new ViewHolder_Te(convertView);
                        convertView.setTag(holder_te);
                    } else {
                        holder_te = (ViewHolder_Te) convertView.getTag();
                    }
                    holder_te.title.setText(items.get(position).getTitle());// 设置标题
                    // The old watcher is removed before setText, so filling a recycled editor does
                    // not write this row's text into the item it showed before.
                    if (holder_te.watcher != null) {
                        holder_te.edit.removeTextChangedListener(holder_te.watcher);
                    }
                    holder_te.edit.setText(items.get(position).getSecTitle());// 设置内容
                    final EditText nickEdit = holder_te.edit;
                    holder_te.watcher = new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Empty text is ignored, so clearing the field keeps the previous
                            // nickname in the item.
                            if(ValueCheck.isNotEmpty(nickEdit.getText().toString())){
                                items.get(pos).setSecTitle(nickEdit.getText().toString());
                            }
                            System.out.println("holder_te.edit afterTextChanged:"+nickEdit.getText().toString());
                        }
                    };
                    holder_te.edit.addTextChangedListener(holder_te.watcher);

                    //高度分辨率自适应
                    height_top = factHeight * baseItemHeight / 1920;
                    // Every fixed-height row uses baseItemHeight scaled by factHeight / 1920,
                    // applied to the holder's top layout.
                    llayoutParams = (LinearLayout.LayoutParams)holder_te.ll_top.getLayoutParams();
                    llayoutParams.height = height_top;
                    holder_te.ll_top.setLayoutParams(llayoutParams);

                    break;
                case STYLE_TTA://双标题、自动
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.listitem_user_base_t_t_a, null);
                        holder_tta = new ViewHolder_Tta(convertView);
                        convertView.setTag(holder_tta);
                    } else {
                        holder_tta = (ViewHolder_Tta) convertView.getTag();
                    }
                    holder_tta.title.setText(items.get(position).getTitle());// 设置标题
                    // The text is redrawn from the item on each bind, which is how dialog edits
                    // show up after notifyDataSetChanged.
                    holder_tta.secTitle.setText(items.get(position).getSecTitle());// 设置内容

                    //高度分辨率自适应
                    height_top = factHeight * baseItemHeight / 1920;
                    llayoutParams = (LinearLayout.LayoutParams)holder_tta.ll_top.getLayoutParams();
                    llayoutParams.height = height_top;
                    holder_tta.ll_top.setLayoutParams(llayoutParams);

                    break;
                case STYLE_TB:              //病史
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.listitem_user_base_t_b, null);
                        holder_tb = new ViewHolder_Tb(convertView);
                        convertView.setTag(holder_tb);
                    } else {
                        holder_tb = (ViewHolder_Tb) convertView.getTag();
                    }
                    holder_tb.title.setText(items.get(position).getTitle());// 设置标题
                    holder_tb.btn.setText(items.get(position).getButtonText());// 设置添加文字
                    // A fresh listener is set on each bind so it refers to this position; the
                    // dialog starts from the row's current codes and other text.
                    holder_tb.btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("tb click history:"+items.get(pos).getUserNornalBing());
                            final DialogSickness dialog = new DialogSickness(UserBasicActivity.this, items.get(pos).getUserNornalBing(),
                                    items.get(pos).getUserOtherBing());
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                            dialog.addSicknessClickListener(new DialogSickness.SicknessClickListener() {
                                @Override
                                public void doOk(String normal, String other) {
                                    // Stored and redrawn only when the dialog returns at least one
                                    // non-null value; addUserBingShi then replaces the tag rows
                                    // below.
                                    if ((normal != null || other != null)) {
                                        System.out.println("DialogSickness normal>" + normal + " other>" + other);
                                        items.get(pos).setUserNornalBing(normal);   //常见病
                                        items.get(pos).setUserOtherBing(other);     //其他病
                                        addUserBingShi(normal, other);
                                    }
                                    dialog.cancel();
                                }

                                @Override
                                public void doCancel() {
                                    dialog.cancel();
                                }
                            });
                        }
                    });

                    //高度分辨率自适应
                    height_top = factHeight * baseItemHeight / 1920;
                    llayoutParams = (LinearLayout.LayoutParams)holder_tb.ll_top.getLayoutParams();
                    llayoutParams.height = height_top;
                    holder_tb.ll_top.setLayoutParams(llayoutParams);

                    break;
                case STYLE_MB:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.listitem_user_base_mb, null);
                        holder_mb = new ViewHolder_Mb(convertView);
                        convertView.setTag(holder_mb);
                    } else { // 从viewHolder显示数据
                        holder_mb = (ViewHolder_Mb) convertView.getTag();
                    }
                    List<String> list = items.get(position).getBingList();
                    // All four are hidden first so a recycled row does not keep buttons from a
                    // longer list; lists of four or more show their first four.
                    holder_mb.btn1.setVisibility(View.GONE);
                    holder_mb.btn2.setVisibility(View.GONE);
                    holder_mb.btn3.setVisibility(View.GONE);
                    holder_mb.btn4.setVisibility(View.GONE);
                    if (list != null) {
                        if (list.size() == 1) {
                            holder_mb.btn1.setVisibility(View.VISIBLE);
                            holder_mb.btn1.setText(list.get(0));
                        } else if (list.size() == 2) {
                            holder_mb.btn1.setVisibility(View.VISIBLE);
                            holder_mb.btn1.setText(list.get(0));
                            holder_mb.btn2.setVisibility(View.VISIBLE);
                            holder_mb.btn2.setText(list.get(1));
                        } else if (list.size() == 3) {
                            holder_mb.btn1.setVisibility(View.VISIBLE);
                            holder_mb.btn1.setText(list.get(0));
                            holder_mb.btn2.setVisibility(View.VISIBLE);
                            holder_mb.btn2.setText(list.get(1));
                            holder_mb.btn3.setVisibility(View.VISIBLE);
                            holder_mb.btn3.setText(list.get(2));
                        } else {
                            holder_mb.btn1.setVisibility(View.VISIBLE);
                            holder_mb.btn1.setText(list.get(0));
                            holder_mb.btn2.setVisibility(View.VISIBLE);
                            holder_mb.btn2.setText(list.get(1));
                            holder_mb.btn3.setVisibility(View.VISIBLE);
                            holder_mb.btn3.setText(list.get(2));
                            holder_mb.btn4.setVisibility(View.VISIBLE);
                            holder_mb.btn4.setText(list.get(3));
                        }
                    }

                    //高度分辨率自适应
                    height_top = factHeight * baseItemHeight / 1920;
                    llayoutParams = (LinearLayout.LayoutParams)holder_mb.ll_top.getLayoutParams();
                    llayoutParams.height = height_top;
                    holder_mb.ll_top.setLayoutParams(llayoutParams);

                    break;
                case STYLE_PHOTO:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.listitem_user_base_photo, null);
                        holder_img = new ViewHolder_Photo(convertView);
                        convertView.setTag(holder_img);
                    } else {
                        holder_img = (ViewHolder_Photo) convertView.getTag();
                    }
                    // With no bitmap yet the view keeps what it already shows, its layout default
                    // or a recycled image.
                    if(items.get(position).getBitImage() != null){
                        holder_img.image.setImageBitmap(items.get(position).getBitImage());
                    }

                    // The first choice opens the camera and the second the gallery; both come back
                    // through onActivityResult into the crop step.
                    holder_img.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final DialogUserBasic dialog = new DialogUserBasic(UserBasicActivity.this,
                                    "拍照", "从手机相册获取", "取消");
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                            dialog.addUserBaiscClickListener(new DialogUserBasic.UserBaiscClickListener() {
                                @Override
                                public void doTop2() {
                                    dialog.cancel();
                                    doPhotoFromPicture();
                                }

                                @Override
                                public void doTop1() {
                                    dialog.cancel();
                                    doPhotoFromCamera();
                                }

                                @Override
                                public void doBottom() {
                                    dialog.cancel();
                                }
                            });
                        }
                    });

                    break;
            }
            return convertView;
        }

        private class ViewHolder_None {
            LinearLayout ll_top = null;

            public ViewHolder_None(View view) {
                // Holders cache findViewById results per recycled view, set once when the view is
                // inflated.
                this.ll_top = (LinearLayout) view.findViewById(R.id.ll_userset_firsttop_none);
            }
        }

        private class ViewHolder_Mb {
            Button btn1 = null;
            Button btn2 = null;
            Button btn3 = null;
            Button btn4 = null;
            LinearLayout ll_top = null;

            public ViewHolder_Mb(View view) {
                this.btn1 = (Button) view.findViewById(R.id.tv_userbasic_btn1);
                this.btn2 = (Button) view.findViewById(R.id.tv_userbasic_btn2);
                this.btn3 = (Button) view.findViewById(R.id.tv_userbasic_btn3);
                this.btn4 = (Button) view.findViewById(R.id.tv_userbasic_btn4);
                this.ll_top = (LinearLayout) view.findViewById(R.id.ll_userbasic_mb);
            }
        }

        private class ViewHolder_Tb {
            Button btn = null;
            TextView title = null;
            LinearLayout ll_btn = null;
            LinearLayout ll_top = null;

            public ViewHolder_Tb(View view) {
                this.title = (TextView) view.findViewById(R.id.tv_userbasic_title_tb);
                this.btn = (Button) view.findViewById(R.id.tv_userbasic_addbingshi);
                this.ll_btn = (LinearLayout) view.findViewById(R.id.ll_userbasic_btn_tb);
                this.ll_top = (LinearLayout) view.findViewById(R.id.ll_userbasic_tb);
            }
        }

        private class ViewHolder_Tta {
            TextView title = null;
            LinearLayout ll_top = null;
            TextView secTitle = null;

            public ViewHolder_Tta(View view) {
                this.title = (TextView) view.findViewById(R.id.tv_userbasic_title_tta);
                this.secTitle = (TextView) view.findViewById(R.id.tv_userbasic_tta);
                this.ll_top = (LinearLayout) view.findViewById(R.id.ll_userbasic_tta);
            }
        }

        private class ViewHolder_Te {
            TextView title = null;
            LinearLayout ll_top = null;
            EditText edit = null;
            /**
             * The watcher currently attached to this editor, kept so the next bind can remove it
             * before adding its own.
             */
            TextWatcher watcher = null;

            public ViewHolder_Te(View view) {
                this.title = (TextView) view.findViewById(R.id.tv_userbasic_title_te);
                this.edit = (EditText) view.findViewById(R.id.et_userbasic_te);
                this.ll_top = (LinearLayout) view.findViewById(R.id.ll_userbasic_te);
            }
        }

        private class ViewHolder_Photo {
            AvatarImage image =null;
            LinearLayout ll_top = null;

            public ViewHolder_Photo(View view) {
                this.image = (AvatarImage) view.findViewById(R.id.ai_myphoto_img);
                this.ll_top = (LinearLayout) view.findViewById(R.id.ll_userbasic_photo);
            }
        }
     }

    /**
     * 方法: doPhotoFromPicture
     * 功能: 调用图片选择对话框进行图片选择
     * 返回值: void
     */
    private void doPhotoFromPicture() {

            // Opens any app offering openable images; the result returns as SELECT_PICTURE and its
            // URI goes to cropping.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, SELECT_PICTURE);
    }

    /**
     * 方法: doPhotoFromCamera
     * 功能: 调用照像机进行图片选择
     * 返回值: void
     */
    private void doPhotoFromCamera() {

            // No output URI is given, so the result carries only the small bitmap in the "data"
            // extra, which onActivityResult reads.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, SELECT_CAMER);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Any result other than RESULT_CANCELED is handled, so OK and custom result codes both
        // proceed.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case SELECT_PICTURE:
                    startPhotoZoom(data.getData());
                    break;
                case SELECT_CAMER:

                    // When the camera gives no URI the bitmap is inserted into MediaStore to
                    // obtain one, because the crop intent takes a URI.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    Uri uriImageData = null;
                    if(data.getData() != null){
                        uriImageData = data.getData();
                    } else {
                        uriImageData = Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, null, null)); //直接将bitmap转化成uri类型
                    }
                    startPhotoZoom(uriImageData);
                    break;
                case AVATAR_CROP_FINISH:            //头像裁剪
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // The crop step returns the bitmap in its extras because
                            // startPhotoZoom asks for return-data; it is shown, cached under
                            // picName and uploaded 10 ms later through the handler.
                            avatarBmp = bundle.getParcelable("data");
                            items.get(0).setBitImage(avatarBmp);
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            savePic(avatarBmp, picName);
                            uiHandle.sendEmptyMessageDelayed(CMD_UPLOAT_PHOTO, 10);
                        }
                    }
                    break;
            }
        }
        // Called for every request code, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**  方法: startPhotoZoom
     *   功能: 图片裁剪
     *   返回值: void
     **/
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a square image returned inline; these extras are read only by
        // apps that handle this action.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        // aspectX and aspectY both 1 hold the crop frame square, matching the round avatar row's
        // equal output sides.
        intent.putExtra("aspectY", 1);

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 180);
        // outputX and outputY fix the returned bitmap at 180 by 180 pixels.
        intent.putExtra("outputY", 180);

        // true:返回bitmap，false:不返回bitmap
        intent.putExtra("return-data", true);
        // The result arrives as AVATAR_CROP_FINISH, where the "data" extra becomes avatarBmp.
        startActivityForResult(intent, AVATAR_CROP_FINISH);
    }

    //方法:hasSdcard
    //功能:SD卡状态
    //返回值:SD卡是否已挂载
    public boolean hasSdcard() {

        // True only for MEDIA_MOUNTED; read-only and every other state count as no card.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    //方法:showTripDialog
    //功能:信息提示对话框
    //返回值:无
    private void showTripDialog(String msg){

        // Shows a one-message dialog that a tap outside dismisses; the avatar upload uses it for
        // every failure.
        DialogTrip dialog = new DialogTrip(this, msg);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
 }
