/*
 * Shows the logged-in user's profile (avatar, nickname, city, car model, account id and miss
 * count) and sends edits to the server. Each edit is written into the working copy userTemp and
 * sent by userUpdate; the city, car and photo pickers return through onActivityResult, while a
 * nickname edit is sent when back is pressed on the name panel. Replies come back through
 * IInfoReceive callbacks that post Messages to UpdateHandler with arg1 set to the request type; on
 * success it clones userTemp into user and redraws with showUserInfo. A photo change takes two
 * requests: the upload, then a profile update carrying the returned path. initData uses mContext
 * and the views that initView assigns, so initView has to run before it.
 */
package com.mellalix.didi.client.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.autoselect.CarSelectList;
import com.mellalix.didi.client.autoselect.SelectCarInfo;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.common.ShareLastProperty;
import com.mellalix.didi.client.didi.DidiCityId;
import com.mellalix.didi.client.didi.DidiCitySelectList;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.imgloader.BitmapCompress;
import com.mellalix.didi.client.imgloader.ImageHelper;
import com.mellalix.didi.client.login.LoginRequestImpl;
import com.mellalix.didi.client.login.LoginUserInfoBean;
import com.mellalix.didi.client.msgcenter.Msg;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;
import com.mellalix.didi.client.view.APopupWindow;
import com.mellalix.didi.client.view.PopupWindowSelectPhoto;
import com.mellalix.didi.client.view.ReboundScrollView;
import com.mellalix.didi.client.view.TipsToast;
import com.mellalix.xmpp.core.helper.XmppNetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 名称：PersonalInfoUpdate<br>
 * 描述：个人信息更新 <br>
 * <p>
 * <p>
 */
public class PersonalInfoUpdate extends BaseActivity implements
        MsgCenterManager.OnMessageChangedListener {

    /**
     * SHOWSLMAIN and SHOWNAMETO pick a panel in showOperationUI. REQUESTCITY, REQUESTCAR,
     * PHOTO_GET_UPLOAD and BIND_PHONE are startActivityForResult request codes. USERINFOUPDATE,
     * SHOWHOBBYDATA, HOBBYUPDATE and PHOTO_GET_UPLOAD choose the request in userUpdate and come
     * back as msg.arg1 in UpdateHandler. PHOTO_GET_UPLOAD serves both roles, so any value added to
     * either group must stay distinct from the values it is compared against.
     */
    private static final int SHOWSLMAIN = 0;
    private static final int SHOWNAMETO = 1;
    private static final int SHOWSEXTO = 2;
    private static final int REQUESTCITY = 3;
    private static final int SHOWSIGNATURETO = 4;
    private static final int SHOWHOBBYDATA = 5;
    private static final int REQUESTCAR = 6;  //车型请求
    private static final int USERINFOUPDATE = 7;
    private static final int HOBBYUPDATE = 8;
    private static final int ALBUMGET = 9;
    private static final int CAMERAGET = 10;
    private static final int PHOTO_GET_UPLOAD = 11;
    private static final int REFRESH_USER_INFO = 15;

    /**
     * Sent as the string "1" for the upload kind in pictureUpload. Its value equals SHOWNAMETO,
     * but the two never meet in the same comparison.
     */
    private static final int AVATOR_UPLOAD = 1;

    /**
     * 绑定手机号码
     */
    public static final int BIND_PHONE = 12;
    /**
     * Operation types that bindOrCancel puts in arg1; UpdateHandler handles both the same way.
     */
    private static final int BIND_OR_CANCEL_QQ = 13;
    private static final int BIND_OR_CANCEL_SINA = 14;

    private static final String QQs = "qq";
    private static final String SINA = "sina";

    private static final int CANCEL_BIND = 0;
    private static final int BIND = 1;
    /**
     * Static, so it is shared by every instance of the activity; paListener sets it on error or
     * cancel, and nothing shown resets it.
     */
    private static boolean isCancel = false;

    public static final String ISBINDPHONEFROMUU = "isbindphonefromuu";


    /**
     * Holds the avatar preview decoded after a successful photo update; onDestroy recycles it.
     */
    private Bitmap pictureBitmap = null;
    private LinearLayout llPIUNameTo;
    private LinearLayout llPIUCityTo;
    private LinearLayout llPIUCarTo;
    private RelativeLayout rlPIUSexTo;

    private LinearLayout llPIUSignatureTo;

    private LinearLayout llPIUHobbyTo;
    private LinearLayout llPIUSinaTo;
    private LinearLayout llPIUQQTo;
    private LinearLayout llPIUPhoneTo;

    private EditText etPIUName;
    private EditText etPIUSignature;

    private GridView gvPIUHobbyData;
    private TextView tvPIUSex;
    private ImageView ivPIUSexImg;
    private LinearLayout llPIUSex;
    private LinearLayout llPIUSignature;
    private TextView tvPIUSignature;
    private LinearLayout llPIUHobby;
    private TextView tvPIUHobby;

    private LinearLayout llPIUMain;
    private ReboundScrollView slPIUMain;
    private RelativeLayout rlPIUName;
    private ImageButton ibPIUNameClear;

    private RelativeLayout rlPIUAvatorTo;
    private ImageView ivPIUAvatar;

    private TextView tvPIUName;
    private TextView tvPIUAccountId;
    private TextView tvPIUDefaulting;
    private TextView tvPIUCity;
    private TextView tvPIUCar;
    private TextView tvPIULevel;
    private TextView tvPIUPoint;

    private TextView tvTitle;

    /**
     * Holds the profile as last confirmed by the server. showUserInfo also publishes it as the
     * app-wide login info.
     */
    private LoginUserInfoBean user;
    /**
     * Edits build up here across requests. After a failed update it keeps the rejected values, so
     * the next update sends them again along with the new change.
     */
    private LoginUserInfoBean userTemp;
    private UpdateHandler mUpdateHandler;
    /**
     * Set after any successful profile update; onBackPressed then returns user to the caller as
     * the activity result.
     */
    private boolean isUpdateSuccess = false;
    private AsyncImageLoader loader;

    /**
     * Last nickname text accepted by the text watcher, which puts it back whenever new text fails
     * NICKNAME_FORMAT.
     */
    private String lastNickName = null;

    /**
     * Only the most recent request built by userUpdate is kept, and onDestroy stops only that one.
     */
    private PersonalRequestImpl request = null;
    private Context mContext;

    private PopupWindowSelectPhoto popwindow;

    /**
     * Path of the picture chosen in the photo picker. It is kept across the upload and the
     * following profile update, so the success branch can decode it as the avatar preview; after
     * that it is cleared.
     */
    private String picturePath = null;

    private static int CURRENT_FLAG = -1;

    private static String CURRENT_LOGIN = null;

    /**
     * 检测昵称是否符合
     */
    public static final String NICKNAME_FORMAT = "^[A-Za-z0-9\u4e00-\u9fa5`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026& amp;*\uff08\uff09\u266a\u2593\u2592\u02c9\u30fc`\u00b4\u261e\u250f \ufe43\u221e\u2196\u2197\u2229\u2514\u2518\u25ce\ufe36\ufe3f\ufe4b\u2582\u03c9\u03c0\u2606\u25a1\u2229\u2014\u2014+-|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f_\u300a\u300b{}\u2013\uff04\uff04\u2192\u2190\ufe4f\u2299\u256e\u256f\u25bd\u2570\u256d\u3012\u03b5\u2267\u2266]+$";

    @Override
    public boolean debug() {
        return false;
    }

    @Override
    public void initData() {
        // Without a logged-in user it shows a toast and leaves through onBackPressed, returning
        // before the handler, the listener and user exist.
        if (ClientApplication.getApplication().getLoginInfo() == null) {
            showToast("请先登录",
                    com.mellalix.didi.client.view.TipsToast.DialogType.LOAD_FAILURE);
            onBackPressed();
            return;
        } else {
            // userTemp holds the edits until the server takes them, so it is a copy of user.
            user = ClientApplication.getApplication().getLoginInfo();
            userTemp = (LoginUserInfoBean) user.clone();
        }
        // The handler must exist before any request is sent, because every callback drops its
        // reply while mUpdateHandler is null.
        mUpdateHandler = new UpdateHandler();
        // Registered here and removed in onDestroy; it drives the delayed refresh in
        // onMessageChanged.
        MsgCenterManager.getInstance().addOnMessageChangedListener(this);
        loader = AsyncImageLoader.getInstance(mContext);
        // The nickname is used only if it is non-null, non-empty and not the literal text "null";
        // otherwise the username is used. Either way the value seeds the text watcher's fallback.
        if (ClientApplication.getApplication().getLoginInfo().getNickname() != null
                && !ClientApplication.getApplication().getLoginInfo().getNickname().equals("")
                && (!ClientApplication.getApplication().getLoginInfo().getNickname().equals("null"))) {
            lastNickName = ClientApplication.getApplication().getLoginInfo().getNickname();
        } else {
            lastNickName = ClientApplication.getApplication().getLoginInfo().getUsername();
        }
        // showUserInfo also writes user back as the global login info.
        showUserInfo(user);
    }

    private void userUpdate(LoginUserInfoBean user, final int type, String picturePath, List<String> add, List<String> delete) {
        // Replies go through mUpdateHandler so that the UI work happens in handleMessage; arg1
        // carries the request type so the handler knows how to read the reply.
        request = new PersonalRequestImpl(new IInfoReceive() {
            @Override
            public void onMsgReceiver(IInfoReceive.ResponseObj receiveInfo) {
                if (mUpdateHandler != null) {
                    Message msg = mUpdateHandler.obtainMessage();
                    msg.arg1 = type;
                    msg.obj = receiveInfo;
                    mUpdateHandler.sendMessage(msg);
                }
            }
        });
        // Only the parameters that the chosen branch reads matter. USERINFOUPDATE reads user;
        // HOBBYUPDATE reads user, add and delete; PHOTO_GET_UPLOAD reads only picturePath, which
        // is why onActivityResult passes a null user for it.
        request.setActivity(this);
        if (type == USERINFOUPDATE) {
            request.setDialogTitle(getString(R.string.update_ing));
            // Every field is sent each time, with nulls turned into empty strings, so the server
            // receives the whole profile rather than just the changed field. For example, a car
            // change also resends the city, nickname and photo held in userTemp.
            request.userInfoUpdate((user.getUserid() == null
                            ? "" : user.getUserid()),
                    (user.getSex() == null
                            ? "" : user.getSex()),
                    (user.getNickname() == null ? "" : user.getNickname()),
                    (user.getBrandid() == null ? "" : user.getBrandid()),
                    (user.getModelid() == null ? "" : user.getModelid()),
                    (user.getDetailid() == null ? "" : user.getDetailid()),
                    (user.getCityid() == null ? "" : user.getCityid()),
                    (user.getStateid() == null ? "" : user.getStateid()),
                    (user.getBirthday() == null ? "" : user.getBirthday()),
                    (user.getPhoto() == null ? "" : user.getPhoto())

            );
        } else if (type == SHOWHOBBYDATA) {
            request.setDialogTitle(getString(R.string.get_ing));
            request.hobbyGet();
        } else if (type == HOBBYUPDATE) {
            request.setDialogTitle(getString(R.string.update_ing));
            request.hobbyAddAndDelete(
                    (user.getUserid() == null
                            ? "" : user.getUserid()),
                    add, delete);
        } else if (type == PHOTO_GET_UPLOAD) {
            request.setDialogTitle(getString(R.string.update_ing));
            // The picture file is compressed into a byte array before upload. The reply is handled
            // under PHOTO_GET_UPLOAD, which then starts the USERINFOUPDATE that stores the
            // returned path.
            byte[] bytes = BitmapCompress
                    .compress(picturePath, 20, 96, 96);
            request.pictureUpload(
                    String.valueOf(PersonalInfoUpdate.AVATOR_UPLOAD),
                    bytes);
        }
    }
    // 绑定或者取消绑定
    private void bindOrCancel(final int operationType, String isBind,
                              String type, String openId) {
        // Uses the same callback pattern as userUpdate, but with a local LoginRequestImpl,
        // operationType as arg1 and the user id from the global login info. The request is not
        // stored in the request field, so onDestroy does not stop it.
        LoginRequestImpl request = new LoginRequestImpl(new IInfoReceive() {
            @Override
            public void onMsgReceiver(
                    IInfoReceive.ResponseObj receiveInfo) {
                if (mUpdateHandler != null) {
                    Message msg = mUpdateHandler.obtainMessage();
                    msg.arg1 = operationType;
                    msg.obj = receiveInfo;
                    mUpdateHandler.sendMessage(msg);
                }
            }
        });
        request.setActivity(this);
        request.setDialogTitle(getString(R.string.submit_ing));
        request.bindOrCancel(ClientApplication.getApplication().getLoginInfo().getUserid(), isBind, type, openId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled picker leaves userTemp and the screen
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_GET_UPLOAD:
                    // Without a connection it shows a network toast and sends nothing; picturePath
                    // keeps its earlier value.
                    if (!XmppNetworkHelper.isConnectingToInternet(mContext)) {
                        showToast(getString(R.string.network_error),
                                com.mellalix.didi.client.view.TipsToast.DialogType.LOAD_FAILURE);
                        break;
                    }
                    // The picker can return either a list or a single string under the same key;
                    // when a list comes back, only its first entry is used.
                    ArrayList<String> stringArrayList = data.getStringArrayListExtra("getphoto.pathkey");
                    if (stringArrayList == null) {
                        picturePath = data.getStringExtra("getphoto.pathkey");
                    } else {
                        picturePath = stringArrayList.get(0);
                    }
                    if (picturePath != null) {
                        userUpdate(null, PHOTO_GET_UPLOAD, picturePath, null, null);

                    }
                    break;
                case BIND_PHONE:
                    // Rereads the global login info and redraws it; userTemp is not refreshed from
                    // it here.
                    user = ClientApplication.getApplication().getLoginInfo();
                    showUserInfo(user);
                    break;
                case REQUESTCITY:
                    DidiCityId location = (DidiCityId) data
                            .getSerializableExtra("didizengshilist_result");
                    // The current latitude and longitude go into userTemp, but the userInfoUpdate
                    // call in userUpdate does not send them.
                    userTemp.setLatitude(String.valueOf(ClientApplication
                            .getLocationBean().getLatitude()));
                    userTemp.setLongitude(String.valueOf(ClientApplication
                            .getLocationBean().getLongitude()));
                    // When the status is nonzero and the chosen city name differs from the located
                    // city, the choice is stored as the state and the city is cleared. Example:
                    // status 1, located in A, picked B with district D gives stateid D and cityid
                    // null; if B has no district, stateid becomes B's city id. Otherwise the
                    // choice becomes the city and the state is cleared. showUserInfo shows
                    // cityname first and falls back to statename, which matches this split.
                    if (ShareLastProperty.getStatus() != 0 && !location.getCityname().equals(ClientApplication.getLocationBean().getCity())) {
                        userTemp.setCityid(null);
                        userTemp.setCityname(null);
                        if (location.getDistrictid() != null) {

                            userTemp.setStateid(location
                                    .getDistrictid());
                            userTemp.setStatename(location
                                    .getDistrictname());
                        } else {

                            userTemp.setStateid(location.getCityid());
                            userTemp.setStatename(location
                                    .getCityname());
                        }
                    } else {
                        userTemp.setStateid(null);
                        userTemp.setStatename(null);
                        userTemp.setCityid(location.getCityid());
                        userTemp.setCityname(location
                                .getCityname());
                    }
                    // Status is reset to 0 after each pick, so the next pick takes the city branch
                    // unless something sets the status again.
                    ShareLastProperty.setStatus(0);
                    userUpdate(userTemp, USERINFOUPDATE, null, null, null);
                    break;
                case REQUESTCAR:
                    SelectCarInfo carInfo = (SelectCarInfo) data
                            .getSerializableExtra("result_key");

                    // The ids are what userUpdate sends; the names are used only for display by
                    // showUserInfo.
                    userTemp.setBrandid(carInfo.getBrandId());
                    userTemp.setBrandname(carInfo.getBrandName());
                    userTemp.setModelid(carInfo.getModelId());
                    userTemp.setModelname(carInfo.getModelName());
                    userTemp.setDetailid(carInfo.getDetailId());
                    userTemp.setDetailname(carInfo.getDetailName());
                    userUpdate(userTemp, USERINFOUPDATE, null, null, null);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * The object passed in becomes the app-wide login info before anything is drawn. A cached
     * avatar drawable wins over the photo URL; with neither, the avatar view is left as it was.
     */
    private void showUserInfo(LoginUserInfoBean userInfo) {
        ClientApplication.getApplication().setLoginInfo(userInfo);
        if (ClientApplication.getApplication().getUserAvator() != null) {
            ivPIUAvatar.setImageDrawable(ClientApplication.getApplication().getUserAvator());
        } else if (userInfo.getPhoto() != null && !userInfo.getPhoto().equals("") && ClientApplication.getApplication().getUserAvator() == null) {
            loader.addTask(userInfo.getPhoto(), ivPIUAvatar);
        }
        // Falls back to the mobile number when the nickname is empty.
        tvPIUName.setText(userInfo.getNickname().equals("")
                ? userInfo.getMobile() : userInfo.getNickname());

        // City falls back to state name and then to the unknown-address string; null, empty and
        // the literal "null" all count as missing.
        if (userInfo.getCityname() != null && !userInfo.getCityname().equals("") && !userInfo.getCityname().equals("null")) {
            tvPIUCity.setText(userInfo.getCityname());
        } else if (userInfo.getStatename() != null && !userInfo.getStatename().equals("") && !userInfo.getStatename().equals("null")) {
            tvPIUCity.setText(userInfo.getStatename());
        } else {
            tvPIUCity.setText(getString(R.string.address_unknow));
        }
        // Shows "model detail" and blanks either part that is the literal "null". Example: model
        // "X" and detail "null" show "X " with a trailing space; a model of "null" blanks the
        // whole field.
        tvPIUCar.setText(userInfo.getModelname().equals("null")
                ? "" : userInfo.getModelname() + " " + (userInfo.getDetailname().equals("null")
                ? "" : userInfo.getDetailname()));
        tvPIUAccountId.setText(userInfo.getId());
        // Shows the renege count followed by the suffix string.
        tvPIUDefaulting.setText(userInfo.getRenege() + getString(R.string.personal_info_miss_times));
    }

    @Override
    public void initView() {
        // mContext is set first because initData and the click listeners use it.
        mContext = this;
        setContentView(R.layout.personal_info_update);
        CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.personal_information));

        llPIUMain = (LinearLayout) findViewById(R.id.llPIUMain);
        slPIUMain = (ReboundScrollView) findViewById(R.id.slPIUMain);

        rlPIUName = (RelativeLayout) findViewById(R.id.rlPIUName);
        etPIUName = (EditText) findViewById(R.id.etPIUName);
        ibPIUNameClear = (ImageButton) findViewById(R.id.ibPIUNameClear);

        rlPIUAvatorTo = (RelativeLayout) findViewById(R.id.rlPIUAvatorTo);
        ivPIUAvatar = (ImageView) findViewById(R.id.ivPIUAvatar);
        // The photo popup is anchored to llPIUMain; its items are added in initEvent.
        popwindow = new PopupWindowSelectPhoto(mContext, 0, llPIUMain);

        llPIUNameTo = (LinearLayout) findViewById(R.id.llPIUNameTo);

        tvPIUName = (TextView) findViewById(R.id.tvPIUName);
        tvPIUAccountId = (TextView) findViewById(R.id.tvPIUAccountId);
        tvPIUDefaulting = (TextView) findViewById(R.id.tvPIUDefaulting);


        llPIUCityTo = (LinearLayout) findViewById(R.id.llPIUCityTo);
        tvPIUCity = (TextView) findViewById(R.id.tvPIUCity);

        llPIUCarTo = (LinearLayout) findViewById(R.id.llPIUCarTo);
        tvPIUCar = (TextView) findViewById(R.id.tvPIUCar);

        tvTitle = (TextView) findViewById(R.id.dida_title_mid);
    }

    @Override
    public void initEvent() {

        //打开头像设置PopupWindow
        rlPIUAvatorTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popwindow.show();
            }
        });
        // Album and camera both go through openCameraOrAlbum; the cancel item has an empty
        // handler.
        popwindow.addItem(getString(R.string.albumget), new APopupWindow.onClickItemListener() {

            @Override
            public void clickItem(View v) {
                openCameraOrAlbum(ALBUMGET);
            }
        });
        popwindow.addItem(getString(R.string.take_photo), new APopupWindow.onClickItemListener() {

            @Override
            public void clickItem(View v) {
                openCameraOrAlbum(CAMERAGET);
            }
        });
        popwindow.addCancelItem(getString(R.string.cancel), new APopupWindow.onClickItemListener() {

            @Override
            public void clickItem(View v) {

            }
        });

        //用户名设置
        llPIUNameTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name panel is prefilled from the global login info, not from userTemp.
                etPIUName.setText(ClientApplication.getApplication().getLoginInfo().getNickname());
                showOperationUI(SHOWNAMETO);
            }
        });

        //用户名输入时，可以输入的文字判断处理
        etPIUName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Trimmed text must either match NICKNAME_FORMAT (one or more characters, all from
                // its bracketed set) or be empty. Any other edit puts lastNickName back, so typing
                // a character outside the set undoes that keystroke. The setText call fires this
                // watcher again with the restored text.
                if (etPIUName.getText().toString().trim().matches(NICKNAME_FORMAT) || etPIUName.getText().toString().trim().equals("")) {
                    lastNickName = etPIUName.getText().toString().trim();
                } else {
                    etPIUName.setText(lastNickName);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //用户名清理功能
        ibPIUNameClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text passes the watcher, and onBackPressed then keeps the old nickname
                // because it ignores blank input.
                etPIUName.setText(null);

            }
        });

        //城市设置
        llPIUCityTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker's result comes back in onActivityResult under REQUESTCITY, in the
                // "didizengshilist_result" extra.
                Intent intent = new Intent();
                intent.setClass(mContext,
                        DidiCitySelectList.class);
                intent.putExtra("only_show_city",
                        false);
                intent.putExtra("title",
                        1);
                startActivityForResult(intent, REQUESTCITY);
            }
        });

        //车型设置
        llPIUCarTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen car comes back under REQUESTCAR in the "result_key" extra.
                Intent intent = new Intent();
                intent.putExtra("noShowUnlimited", false);
                intent.setClass(mContext, CarSelectList.class);
                startActivityForResult(intent, REQUESTCAR);
            }
        });


    }

    /**
     * Sends the implicit "didi.getphoto" action; getphoto.key is 1 for the album and 0 for the
     * camera, and any other type sends no key. The result comes back as PHOTO_GET_UPLOAD.
     */
    private void openCameraOrAlbum(int getType) {
        Intent photo = new Intent();
        photo.setAction("didi.getphoto");
        if (getType == ALBUMGET) {
            photo.putExtra("getphoto.key", 1);
        } else if (getType == CAMERAGET) {
            photo.putExtra("getphoto.key", 0);
        }
        startActivityForResult(photo, PHOTO_GET_UPLOAD);
    }

    //个人信息修改页面显现
    private void showOperationUI(int showType) {
        // Both panels are hidden first, so exactly one shows for the two known types, while any
        // other value leaves both hidden and the title unchanged. onBackPressed reads these
        // visibilities to tell which panel is open.
        slPIUMain.setVisibility(View.GONE);
        rlPIUName.setVisibility(View.GONE);
        if (showType == SHOWSLMAIN) {
            tvTitle.setText(getString(R.string.personal_information));
            slPIUMain.setVisibility(View.VISIBLE);
        } else if (showType == SHOWNAMETO) {
            tvTitle.setText(getString(R.string.personal_info_nickname));
            rlPIUName.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(String content,
                           com.mellalix.didi.client.view.TipsToast.DialogType type) {
        // The middle argument to showTipToast is always 0 here.
        showTipToast(content, 0, type);
    }

    /**
     * Dispatches each reply on arg1, which userUpdate, bindOrCancel or onMessageChanged set.
     */
    private class UpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The refresh on message type 101 carries no response.
            if (msg.obj instanceof IInfoReceive.ResponseObj || msg.arg1 == REFRESH_USER_INFO) {
                IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj) msg.obj;
                JSONObject json = null;
                switch (msg.arg1) {
                    case BIND_OR_CANCEL_QQ:
                        try {
                            // The body is parsed even where json is never read afterwards, so a
                            // malformed body ends in the exception toast whatever the message
                            // type.
                            json = new JSONObject(responseObj.getJsonStr());

                            if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
                                // A successful bind or unbind only redraws from user, which is
                                // unchanged.
                                showUserInfo(user);
                            } else {
                                showToast(
                                        getString(R.string.personal_info_updatefailuer),
                                        com.mellalix.didi.client.view.TipsToast.DialogType.LOAD_FAILURE);
                            }

                        } catch (JSONException e) {
                            showToast(getString(R.string.exception),
                                    com.mellalix.didi.client.view.TipsToast.DialogType.LOAD_FAILURE);
                        }
                        break;
                    case BIND_OR_CANCEL_SINA:
                        try {
                            json = new JSONObject(responseObj.getJsonStr());

                            if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
                                showUserInfo(user);
                            } else {
                                showToast(
                                        getString(R.string.personal_info_updatefailuer),
                                        com.mellalix.didi.client.view.TipsToast.DialogType.LOAD_FAILURE);
                            }
                        } catch (JSONException e) {
                            showToast(getString(R.string.exception),
                                    com.mellalix.didi.client.view.TipsToast.DialogType.LOAD_FAILURE);
                        }
                        break;
                    case USERINFOUPDATE:
                        try {
                            json = new JSONObject(responseObj.getJsonStr());
                            if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
                                // user becomes a copy of userTemp, so later edits to userTemp
                                // leave the confirmed profile alone.
                                user = (LoginUserInfoBean) userTemp.clone();
                                String netPhotoPath = user.getPhoto();

                                // 临时上传路径转换为网络地址
                                if (netPhotoPath != null && netPhotoPath.startsWith("/Upload/temp/")) {

                                    // The path is split on "/": "/Upload/temp/a/b/c/d.jpg" gives
                                    // "", "Upload", "temp", "a", "b", "c", "d.jpg". Elements 1, 4,
                                    // 5 and 6 are joined after the host, so "temp" and "a" are
                                    // dropped. Only user gets the rewritten path; userTemp keeps
                                    // the temporary one.
                                    String[] netPhotoPathSec = netPhotoPath.split("/");
                                    netPhotoPath = "http://www.photo-service.example/" + netPhotoPathSec[1] + "/" +
                                            netPhotoPathSec[4] + "/" +
                                            netPhotoPathSec[5] + "/" +
                                            netPhotoPathSec[6];

                                    user.setPhoto(netPhotoPath);
                                }

                                if (picturePath != null) {
                                    // The local file is decoded at 150 by 150 and stored as the
                                    // app avatar, which showUserInfo prefers over the photo URL.
                                    pictureBitmap = ImageHelper.getBitmapFromPath(picturePath, 150, 150);
                                    if (pictureBitmap != null) {
                                        ivPIUAvatar.setImageBitmap(pictureBitmap);
                                        ClientApplication.getApplication().setUserAvator(ivPIUAvatar);
                                    }
                                    picturePath = null;
                                }
                                showUserInfo(user);
                                // Clears the name field; the watcher then sets lastNickName to an
                                // empty string.
                                etPIUName.setText(null);
                                isUpdateSuccess = true;
                            } else {
                                showToast(
                                        getString(R.string.personal_info_updatefailuer),
                                        com.mellalix.didi.client.view.TipsToast.DialogType.LOAD_FAILURE);
                            }
                        } catch (JSONException e) {
                            showToast(getString(R.string.exception),
                                    com.mellalix.didi.client.view.TipsToast.DialogType.LOAD_FAILURE);
                        }
                        break;
                    case PHOTO_GET_UPLOAD:
                        try {
                            json = new JSONObject(responseObj.getJsonStr());
                            if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
                                // Each entry in the "data" array becomes the photo and starts its
                                // own update, so the last entry is the one left in userTemp. An
                                // empty array sends no update and leaves picturePath set.
                                JSONArray array = json.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    String picturePath = array.getString(i);
                                    userTemp.setPhoto(picturePath);
                                    userUpdate(userTemp, USERINFOUPDATE, null, null, null);
                                }
                            } else {
                                showToast(
                                        getString(R.string.personal_info_updatefailuer),
                                        com.mellalix.didi.client.view.TipsToast.DialogType.LOAD_FAILURE);
                            }

                        } catch (JSONException e) {
                            showToast(getString(R.string.exception),
                                    com.mellalix.didi.client.view.TipsToast.DialogType.LOAD_FAILURE);
                        }
                        break;
                    case REFRESH_USER_INFO:
                        // Redraws from the global login info; user and userTemp are left
                        // untouched.
                        showUserInfo(ClientApplication.getApplication().getLoginInfo());
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the name panel commits the nickname and returns to the main panel without
        // finishing; back from anywhere else finishes the activity.
        if (rlPIUName.getVisibility() == View.VISIBLE && slPIUMain.getVisibility() == View.GONE) {
            if (!etPIUName.getText().toString().trim().equals("")
                    && !etPIUName.getText().toString().trim().equals("null")
                    && rlPIUName.getVisibility() == View.VISIBLE) {
                // The check trims the text, but the untrimmed text is what gets stored.
                userTemp.setNickname(etPIUName.getText().toString());
            }
            // A request is sent only when the nickname differs from the confirmed one. Example:
            // user "A" with a blank field leaves userTemp at "A", so no request is sent unless an
            // earlier rejected edit remains in userTemp.
            if (!user.getNickname().equals(userTemp.getNickname())) {
                userUpdate(userTemp, USERINFOUPDATE, null, null, null);
            }
            showOperationUI(SHOWSLMAIN);
        } else {
            if (isUpdateSuccess) {
                Intent intent = new Intent();
                // user goes back to the caller under "user_info_update" only if some update
                // succeeded.
                intent.putExtra("user_info_update", user);
                this.setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops only the latest request from userUpdate.
        if (request != null) {
            try {
                request.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            request = null;
        }
        if (pictureBitmap != null && !pictureBitmap.isRecycled()) {
            pictureBitmap.recycle();
            pictureBitmap = null;
        }
        // Clearing the handler makes callbacks that arrive later drop their replies instead of
        // touching views.
        if (mUpdateHandler != null) {
            mUpdateHandler = null;
        }

        // Pairs with the registration in initData.
        MsgCenterManager.getInstance().removeOnMessageChangedListener(this);
        System.gc();
        if (loader != null) {
            loader.release();
        }
        super.onDestroy();
    }

    @Override
    public void onMessageChanged(Msg message, MessageEvent event) {
        // Only a received SystemBeanMsg of system type 101 triggers the refresh, which is posted
        // 200 ms later as REFRESH_USER_INFO.
        if (event == MessageEvent.RECEIVE_MSG && message instanceof SystemBeanMsg) {
            SystemBeanMsg mSystemBeanMsg = (SystemBeanMsg) message;
            if (mSystemBeanMsg.getSystemType() == 101 &&
                    mUpdateHandler != null) {
                Message msg = mUpdateHandler.obtainMessage();
                msg.arg1 = REFRESH_USER_INFO;
                mUpdateHandler.sendMessageDelayed(msg, 200);
            }
        }
    }

    // 取消分享回调
    PlatformActionListener paListener = new PlatformActionListener() {

        // onError and onCancel set the static isCancel flag; onComplete leaves it as it is.
        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            isCancel = true;
        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            isCancel = true;
        }
    };


}
