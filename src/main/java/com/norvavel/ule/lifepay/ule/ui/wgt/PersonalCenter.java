/*
 * Renders the personal centre page as a widget: it inflates a layout holding the user's avatar,
 * name, province and a list of menu rows. Each row tap goes either straight to an activity or, as
 * an Action wrapped in a UleEventAction, to the hosting container. Each time the page comes to the
 * front it refreshes the province, asks the server for the avatar URL and nickname when logged in,
 * and then draws them. The nickname is edited in place by swapping a TextView for an EditText,
 * with isEdit tracking which one is live. The avatar is changed through UleTakePicManager, which
 * hands Base64 picture data back to getData2Net for upload, and app.domainUser is the shared user
 * state read and updated throughout.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingLogin4getUserIconService;
import com.norvavel.ule.api.ule.service.AsyncShoppingModifyUsrAvatarService;
import com.norvavel.ule.api.ule.service.AsyncShoppingModifyUsrService;
import com.norvavel.ule.common.ule.domain.AvatarModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.ule.domain.UserUrl;
import com.norvavel.ule.liberary.UleTakePic.Manager.UleTakePicManager;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.flightbooking.AddContactsActivity;
import com.norvavel.ule.lifepay.flightbooking.AddTravelpeopleActivity;
import com.norvavel.ule.lifepay.flightbooking.IndividualActivity;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.AppMoreActivity;
import com.norvavel.ule.lifepay.ule.ui.DownPopupDialog;
import com.norvavel.ule.lifepay.ule.ui.DummyActivityForResultActy;
import com.norvavel.ule.lifepay.ule.ui.LifeActivity;
import com.norvavel.ule.lifepay.ule.ui.MyManagerActivity;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.util.CircleImageTool;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.Map;

/**
 * 个人中心
 */
public class PersonalCenter extends BaseWgt implements View.OnClickListener {
    /**
     * Application object taken from the context in init; its domainUser holds the cached user
     * fields that every request and view refresh reads and writes.
     */
    private PostLifeApplication app;
    private ImageView mEditIcon;//编辑信息按钮
    private UleImageView mUserIconImg;//用户头像
    private TextView mUserNameTV, mCityTV;//用户名、城市
    private LinearLayout mPersonalInfoLayout;//包含用户头衔和名称的父布局
    private RelativeLayout mPersonalHeadLayout;
    private ImageView mUserCameraIcon;//用户头像上方的照片机
    // 是否在编辑昵称
    private boolean isEdit = false;
    private EditText mInputText;//输入需要修改的昵称
    private Context mContext;
    /**
     * Owns the camera and album flow; its listener, set in initUleTakePicManagerInfo, calls back
     * into this widget to show loading and to upload the chosen picture.
     */
    private UleTakePicManager mUleTPM;
    /**
     * Replaced by a new dialog on every openEditDialog call; clickListener dismisses whichever
     * instance this field holds last.
     */
    private DownPopupDialog edit;
    private Button mPictureBN, mAlbumBN, mCancelBn;
    //宽和高
    private int mPicWidth;
    /**
     * Both set once by setFetchView during init and passed unchanged to the camera and album
     * requests.
     */
    private int mPicHeight;

    /**
     * All three constructors only delegate to BaseWgt; the view itself is built in the initView
     * override.
     */
    public PersonalCenter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PersonalCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalCenter(Context context) {
        super(context);
    }

    /**
     * init must run first because it fills mContext, app and the picture size that later code
     * reads. setListener must come after every findViewById because it calls methods on each
     * looked-up view and would throw on a null one.
     */
    @Override
    protected void initView(Context context) {
        init();
        inflate(context, R.layout.personalcenter_layout, this);
        mPersonalHeadLayout = (RelativeLayout) findViewById(R.id.personal_rl_info);
        mPersonalInfoLayout = (LinearLayout) findViewById(R.id.personal_ll_info);
        mUserIconImg = (UleImageView) findViewById(R.id.personal_userIcon_iv);
        mUserCameraIcon = (ImageView) findViewById(R.id.personal_head_icon_top);
        mEditIcon = (ImageView) findViewById(R.id.personal_iv_edit);
        mUserNameTV = (TextView) findViewById(R.id.personal_userName_tv);
        mCityTV = (TextView) findViewById(R.id.personal_city_tv);
        mInputText = (EditText) findViewById(R.id.personal_userName_et);
        goAddTravelpeopleActivity = (LinearLayout) findViewById(R.id.goAddTravelpeopleActivity); //常用出行人
        goAddContactsActivity = (LinearLayout) findViewById(R.id.goAddContactsActivity); //常用联系人
        goMyManagerWgt = (LinearLayout) findViewById(R.id.goMyManagerWgt); //物业管理
        goIndividualActivity2 = (LinearLayout) findViewById(R.id.goIndividualActivity2); //我的订单
        goMyWalletWgt = (LinearLayout) findViewById(R.id.goMyWalletWgt); //我的钱包
        goMyCollection = (LinearLayout) findViewById(R.id.goMyCollections); //我的收藏
        goPreStore = (LinearLayout) findViewById(R.id.goPreStore); //商户预存
        goCouponList = (LinearLayout) findViewById(R.id.goCouponList); //优惠券
        goAddressList = (LinearLayout) findViewById(R.id.goAddressList); //收货地址
        goMyProfileWgt = (LinearLayout) findViewById(R.id.goMyProfileWgt); //个人资料
        goInnerMail = (LinearLayout) findViewById(R.id.goInnerMail); //站内信
        goQrcode = (LinearLayout) findViewById(R.id.goQrcode); //二维码
        goFeedBack = (LinearLayout) findViewById(R.id.goFeedBack); //意见提交
        goIndexMore = (LinearLayout) findViewById(R.id.goIndexMore); //系统设置
        goAppMoreActivity = (LinearLayout) findViewById(R.id.goAppMoreActivity); //应用中心
        goMyManagerWgtLine = findViewById(R.id.goMyManagerWgt_line); //分割线
        // With the send action set, the keyboard's action key reports IME_ACTION_SEND, which the
        // editor listener in setListener turns into a nickname submit.
        mInputText.setImeOptions(EditorInfo.IME_ACTION_SEND);

        setListener();
    }

    /**
     * Caches the context and application and prepares the picture manager and target size; isEdit
     * is reset so a rebuilt view starts out of edit mode.
     */
    private void init() {
        mContext = getContext();
        initUleTakePicManagerInfo();
        isEdit = false;
        app = ((PostLifeApplication) mContext.getApplicationContext());
        setFetchView();
    }

    private void initUleTakePicManagerInfo() {
        // A fresh manager per widget; the listener below is its only link back to this page.
        mUleTPM = UleTakePicManager.newUleTakePicManagerInstance();
        mUleTPM.setUleTakePicManagerEventLinster(new UleTakePicManager.UleTakePicManagerEventLinster() {

            @Override
            public void onStartDialogEventLinster(Activity aty) {
                // Loading is shown on the activity the manager passes in and closed again in
                // onEndDialogEventLinster.
                app.startLoading(aty);
            }

            // The local path and raw bytes are ignored; only the Base64 form delivered to
            // onGetData2Net is uploaded.
            @Override
            public void onReturnBackData(String picPhotoPath, byte[] fetchPic) {
            }

            @Override
            public void onGetData2Net(String fetchPicBase64DataFlows) {
                getData2Net(fetchPicBase64DataFlows);
            }

            @Override
            public void onEndDialogEventLinster() {
                app.endLoading();
            }
        });
    }

    /**
     * Finds the largest 320:225 picture size that fits the screen after taking two 50dp bars off
     * the height, using integer division. Portrait example, a 1080x1920 display where 50dp is
     * 150px: tempH = 1920-150-150 = 1620, h = 1080*225/320 = 759, which fits, so the size is
     * 1080x759. Landscape 1920x1080: tempH = 780, h = 1350 > 780, so the height is capped to 780
     * and the width becomes 780*320/225 = 1109.
     */
    private void setFetchView() {
        int width = UtilTools.getDisplayWidth(mContext);
        int height = UtilTools.getDisplayHeight(mContext);
        int tempH = height - UtilTools.dip2Px(mContext, 50.0F) - UtilTools.dip2Px(mContext, 50.0F);
        int w = tempH * 320 / 225;
        int h = width * 225 / 320;
        if (h <= tempH) {
            mPicWidth = width;
            mPicHeight = h;
        } else if (h > tempH) {
            mPicWidth = w;
            mPicHeight = tempH;
        }
    }


    /**
     * Menu rows of the layout, looked up in initView and all routed to onClick; the property
     * management row and its divider are also shown or hidden by notifylifeItemData.
     */
    private LinearLayout goAddTravelpeopleActivity;//常用出行人
    private LinearLayout goAddContactsActivity;//常用联系人
    private LinearLayout goMyManagerWgt;//物业管理
    private LinearLayout goIndividualActivity2;//我的订单
    private LinearLayout goMyWalletWgt;//我的钱包
    private LinearLayout goMyCollection;//我的收藏
    private LinearLayout goPreStore;//商户预存
    private LinearLayout goCouponList;//优惠券
    private LinearLayout goAddressList;//收货地址
    private LinearLayout goMyProfileWgt;//个人资料
    private LinearLayout goInnerMail;//站内信
    private LinearLayout goFeedBack;//意见反馈
    private LinearLayout goIndexMore;//系统设置
    private LinearLayout goAppMoreActivity;//应用中心
    private LinearLayout goQrcode;//二维码
    private View goMyManagerWgtLine;//分割线;

    /**
     * This widget is the single click handler for the header, the edit icon and every menu row, so
     * onClick tells them apart by view id.
     */
    private void setListener() {
        mPersonalHeadLayout.setOnClickListener(this);
        mEditIcon.setOnClickListener(this);
        goAddTravelpeopleActivity.setOnClickListener(this);
        goAddContactsActivity.setOnClickListener(this);
        goMyManagerWgt.setOnClickListener(this);
        goIndividualActivity2.setOnClickListener(this);
        goMyWalletWgt.setOnClickListener(this);
        goMyCollection.setOnClickListener(this);
        goPreStore.setOnClickListener(this);
        goCouponList.setOnClickListener(this);
        goAddressList.setOnClickListener(this);
        goMyProfileWgt.setOnClickListener(this);
        goInnerMail.setOnClickListener(this);
        goQrcode.setOnClickListener(this);
        goFeedBack.setOnClickListener(this);
        goIndexMore.setOnClickListener(this);
        goAppMoreActivity.setOnClickListener(this);
        mInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the send action submits; returning false for any other action leaves it to
                // the default editor handling.
                if (i == EditorInfo.IME_ACTION_SEND) {
                    editInfo();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Rows that open pages through the container only fill act, and the shared dispatch at the end
     * sends it. Rows that start an activity themselves, show a dialog or edit the name set done so
     * that dispatch is skipped. Each Action names a host activity in actyName and a widget class
     * in wgtClass, with any extra values in act.parameters.
     */
    @Override
    public void onClick(View v) {
        boolean done = false;
        Action act = new Action();
        switch (v.getId()) {

            case R.id.goCouponList://优惠券列表
                UleMobileLog.onClick(getContext(), "", "个人中心", "优惠券", app.domainUser.userID);
                act.actyName = ShoppingActivity.class.getName();
                act.wgtClass = CouponList.class.getName();
                break;
            case R.id.goIndividualActivity2://我的订单
                UleMobileLog.onClick(getContext(), "", "个人中心", "我的订单", app.domainUser.userID);
                done = true;
                goActy(IndividualActivity.class, null);
                break;
            case R.id.goMyWalletWgt://我的钱包
                UleMobileLog.onClick(getContext(), "", "个人中心", "我的钱包", app.domainUser.userID);
                act.actyName = ShoppingActivity.class.getName();
                act.wgtClass = MyWalletWgt.class.getName();
                break;
            case R.id.goMyCollections://我的收藏
                UleMobileLog.onClick(getContext(), "", "个人中心", "我的收藏", app.domainUser.userID);
                act.actyName = ProductActivity.class.getName();
                act.wgtClass = MyCollection.class.getName();
                break;
            case R.id.goPreStore://商户预存
                UleMobileLog.onClick(getContext(), "", "个人中心", "商户预存", app.domainUser.userID);
                act.actyName = LifeActivity.class.getName();
                act.wgtClass = LifePayment.class.getName();
                // Opens the life payment widget with a fixed lifepaytype value, passed as a
                // string.
                act.parameters.put("lifepaytype", "1107");
                break;
            case R.id.goAddressList://收货地址 AddressList
                UleMobileLog.onClick(getContext(), "", "个人中心", "收货地址", app.domainUser.userID);
                act.actyName = ShoppingActivity.class.getName();
                act.wgtClass = AddressList.class.getName();
                break;
            case R.id.goAddTravelpeopleActivity://常用出行人
                // When not logged in the container switches to the Login widget instead; with no
                // container attached, nothing opens.
                if (app.islogin()) {
                    Bundle bundle = new Bundle();
                    // The two contact pages read their mode under different keys, mode_type here
                    // and modeType below; both receive 0.
                    bundle.putInt("mode_type", 0);
                    goActy(AddTravelpeopleActivity.class, bundle);
                } else {
                    if (container != null) {
                        container.switchView(Login.class);
                    }
                }
                break;
            case R.id.goAddContactsActivity://常用联系人
                if (app.islogin()) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("modeType", 0);
                    goActy(AddContactsActivity.class, bundle2);
                } else {
                    if (container != null) {
                        container.switchView(Login.class);
                    }
                }
                break;
            case R.id.goMyManagerWgt://跳转到我的物业的物业页面 MyManagerWgt
                // Unlike several rows this one is not gated on login here; notifylifeItemData
                // decides whether it is visible at all.
                act.wgtClass = MyManagerWgt.class.getName();
                act.actyName = MyManagerActivity.class.getName();
                break;

            case R.id.goMyProfileWgt: //到个人资料页面 MyProfileWgt
                UleMobileLog.onClick(getContext(), "", "个人中心", "个人资料", app.domainUser.userID);
                if (app.islogin()) {
                    act.actyName = ShoppingActivity.class.getName();
                    act.wgtClass = MyProfileWgt.class.getName();
                } else {
                    if (container != null) {
                        container.switchView(Login.class);
                    }
                }

                break;
            case R.id.goInnerMail://站内信
                UleMobileLog.onClick(getContext(), "", "个人中心", "站内信", app.domainUser.userID);
                act.actyName = ShoppingActivity.class.getName();
                act.wgtClass = InnerMail.class.getName();
                // The tab index is passed as the string "0" under the @which_tab_inner key.
                act.parameters.put("@which_tab_inner", String.valueOf(0));
                break;
            case R.id.goQrcode://二维码
                UleMobileLog.onClick(getContext(), "", "个人中心", "二维码", app.domainUser.userID);
                done = true;
                goQrcode();
                break;
            case R.id.goFeedBack: //到意见反馈页面 FeedBack
                UleMobileLog.onClick(getContext(), "", "个人中心", "意见提交", app.domainUser.userID);
                act.actyName = WorkingActivity.class.getName();
                act.wgtClass = FeedBack.class.getName();
                break;
            case R.id.goIndexMore: //到系统设置页面 IndexMore
                UleMobileLog.onClick(getContext(), "", "个人中心", "系统设置", app.domainUser.userID);
                act.actyName = WorkingActivity.class.getName();
                act.wgtClass = IndexMore.class.getName();
                break;
            case R.id.goAppMoreActivity: //到应用中心页面 AppMore
                goActy(AppMoreActivity.class, null);
                break;

            case R.id.personal_rl_info://打开选择图片框
                // The header opens the photo source dialog only for a logged-in user; done is set
                // in both branches so no Action follows.
                if (app.islogin()) {
                    openEditDialog();
                } else {
                    if (container != null) {
                        container.switchView(Login.class);
                    }
                }
                done = true;
                break;
            case R.id.personal_iv_edit://编辑用户名
                editInfo();
                done = true;
                break;

        }
        // Skipped when done is true; when no container is attached the built Action is simply
        // dropped.
        if (!done) {
            UleEventAction uea = new UleEventAction(act);
            if (container != null) {
                container.alertUleEvent(uea);
            }

        }
    }

    /**
     * Builds the camera/album/cancel sheet from its own layout on each call and wires all three
     * buttons to clickListener before showing it.
     */
    private void openEditDialog() {
        edit = new DownPopupDialog(getContext());
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.personal_edit_dialog_layout, null);
        edit.addContentView(view);
        mPictureBN = (Button) view.findViewById(R.id.editDialog_picture_BN);
        mAlbumBN = (Button) view.findViewById(R.id.editDialog_album_BN);
        mCancelBn = (Button) view.findViewById(R.id.editDialog_cancel_BN);
        mPictureBN.setOnClickListener(clickListener);
        mAlbumBN.setOnClickListener(clickListener);
        mCancelBn.setOnClickListener(clickListener);
        edit.show();
    }

    /**
     * Each choice dismisses the sheet first, so it is not left over the camera or album screen;
     * the picked image then comes back through mUleTPM's listener to getData2Net.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.editDialog_picture_BN:
                    if (edit.isShowing()) {
                        edit.dismiss();
                    }
                    // 打开照相机
                    mUleTPM.openCamera4Pic(mContext, UtilTools.getTempPath(mContext), true, mPicWidth, mPicHeight);
                    break;
                case R.id.editDialog_album_BN:
                    if (edit.isShowing()) {
                        edit.dismiss();
                    }
                    // 打开相册
                    mUleTPM.openAlbum4Pic(mContext, true, mPicWidth, mPicHeight);
                    break;
                case R.id.editDialog_cancel_BN:
                    if (edit.isShowing()) {
                        edit.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Routes the QR code entry through DummyActivityForResultActy, passing 7 under
     * request_code_key; no result is read here.
     */
    private void goQrcode() {

        Intent intent = new Intent(getContext(), DummyActivityForResultActy.class);
        intent.putExtra("request_code_key", 7);
        getContext().startActivity(intent);

    }

    /**
     * Toggle shared by the edit icon and the keyboard send key: the first call enters edit mode
     * and the next hides the keyboard and submits. Example: tap edit, type a name, press send, and
     * modifyUsrName runs with the typed text.
     */
    private void editInfo() {
        if (isEdit) {
            cancelKeyboard();
            modifyUsrName();
        } else {
            startEdit();
        }
    }

    /**
     * Swaps the label for the input, fills both with the cached name so editing starts from the
     * current value, then brings up the keyboard with the caret at the end.
     */
    private void startEdit() {
        isEdit = true;
        mUserNameTV.setVisibility(View.GONE);
        mInputText.setVisibility(View.VISIBLE);
        mUserNameTV.setText("" + app.domainUser.userName);
        mInputText.setText("" + app.domainUser.userName);
        showKeyboard(mInputText);
    }

    /**
     * Leaves edit mode and resets both views from app.domainUser.userName, so text the server did
     * not accept is thrown away; on success modifyUsrName updates that name before this runs.
     */
    private void endEdit() {
        isEdit = false;
        mUserNameTV.setVisibility(View.VISIBLE);
        mInputText.setVisibility(View.INVISIBLE);
        mUserNameTV.setText("" + app.domainUser.userName);
        mInputText.setText("" + app.domainUser.userName);
    }


    /**
     * Persists the current user only when the stored isrememberMe preference equals rememberMe; a
     * missing or different value leaves storage unchanged while memory still holds the change.
     */
    private void saveUser() {
        String isrememberMe = app.getSharedPreferences("isrememberMe");
        if (!TextUtils.isEmpty(isrememberMe)) {
            if (isrememberMe.equals("rememberMe"))//做自动登录-记住密码
            {
                app.saveLogin(this.app.domainUser);
            }
        }
    }

    //加载用户信息
    private void loadUserInfo() {
        // Makes the info block and edit icon visible again after onBringToFront may have hidden
        // them while logged out.
        setPersonalInfoVisibility(View.VISIBLE);
        // Without an icon URL the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(app.domainUser.userIconUrl)) {
            mUserIconImg.setOnImageLoadCallback(new UleImageView.OnImageLoadCallback() {
                @Override
                public Bitmap handleBitmap(ImageView view, Drawable drawable) {
                    // The cast requires the loader to hand over a BitmapDrawable; its bitmap is
                    // cropped to a circle before display.
                    BitmapDrawable bd = (BitmapDrawable) drawable;

                    return CircleImageTool.getCircleBitmap(bd.getBitmap(), mContext);
                }
            });
            mUserIconImg.setImageUrl(app.domainUser.userIconUrl, ImageType.O);
        }
        // An empty name clears the label rather than leaving the previous text in place.
        if (!TextUtils.isEmpty(app.domainUser.userName)) {
            mUserNameTV.setText(app.domainUser.userName);
        } else {
            mUserNameTV.setText("");
        }
    }

    private void setPersonalInfoVisibility(int visibility) {
        mPersonalInfoLayout.setVisibility(visibility);
        mEditIcon.setVisibility(visibility);
    }

    /**
     * 获取用户信息
     */
    private void getUserUrl() {
        // Start is empty, yet both outcomes call endLoading and then loadUserInfo, so the header
        // is drawn from the cached values whether or not the request worked.
        AsyncShoppingLogin4getUserIconService getUserIconService = new AsyncShoppingLogin4getUserIconService(
                app.config.SERVER_ULE, app.domainAppinfo, app.domainUser,
                app.dev.deviceInfo, "PersonalCenter" + app.MSGID, app.config.marketId, app.dev.deviceInfo
                .deviceinfojson(), app.domainUser.userID);
        getUserIconService.setHttps(true);
        getUserIconService
                .setLoginBy4getUserIconServiceLinstener(new AsyncShoppingLogin4getUserIconService.LoginBy4getUserIconServiceLinstener() {

                    @Override
                    public void Start(httptaskresult task) {
                    }

                    @Override
                    public void Success(httptaskresult task, UserUrl item) {
                        app.endLoading();
                        // The cached icon URL and name are replaced only when returnCode is 0, a
                        // non-empty picture URL comes back and the user has not logged out since
                        // the request. nickname is copied in that case even if it is empty.
                        if ((item != null) && item.returnCode == 0 && app.islogin()) {
                            if (!TextUtils.isEmpty(item.userPicUrl)) {
                                app.domainUser.userIconUrl = item.userPicUrl;
                                app.domainUser.userName = item.nickname;
                                saveUser();
                            }
                        }
                        // Also runs when the reply was rejected, showing the previously cached
                        // name and icon.
                        loadUserInfo();
                    }

                    @Override
                    public void Failure(httptaskresult task) {
                        app.endLoading();
                        loadUserInfo();
                    }
                });

        // Exceptions from starting the request are printed and swallowed.
        try {
            getUserIconService.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改昵称
     */
    private void modifyUsrName() {
        // An empty name shows a toast and sends nothing; isEdit stays true, so the input remains
        // open for another try.
        final String name = mInputText.getText().toString();
        if (name != null && !name.equals("")) {
            AsyncShoppingModifyUsrService mPersonalCenterService = new AsyncShoppingModifyUsrService(
                    app.config.SERVER_ULE, app.domainAppinfo, app.domainUser,
                    app.dev.deviceInfo, "PERSONAL_CENTER", app.config.marketId, app.dev.deviceInfo
                    .deviceinfojson(), app.domainUser.userID, name, name);
            mPersonalCenterService.setHttps(true);
            mPersonalCenterService.setModifyUsrServiceLinstener(new AsyncShoppingModifyUsrService.ModifyUsrServiceLinstener() {
                @Override
                public void Start(httptaskresult result) {
                    // Unlike the icon and avatar requests, this one opens the loading indicator in
                    // Start; Success and Failure both close it.
                    app.startLoading(mContext);
                }

                @Override
                public void Success(httptaskresult result, ResultViewModle resultModle) {
                    app.endLoading();
                    app.openToast(mContext, resultModle.returnMessage);
                    // Integer.valueOf("0000") is 0, so only return code 0 updates the cached name
                    // and saves it; the server message is toasted in every case.
                    if (resultModle.returnCode == Integer.valueOf("0000").intValue()) {
                        app.domainUser.userName = name;
                        saveUser();
                    }
                    endEdit();
                }

                @Override
                public void Failure(httptaskresult result) {
                    app.endLoading();
                    // A failed request also leaves edit mode, restoring the old name in both
                    // views.
                    endEdit();
                }
            });
            try {
                mPersonalCenterService.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            app.openToast(mContext, "请您输入正确的昵称");
        }
    }

    /**
     * 修改头像
     */
    private void getData2Net(String resultStr) {
        // Receives the Base64 picture data from mUleTPM. A null or empty string sends no request
        // and gives mUleTPM no success or failure report.
        if (resultStr != null && !resultStr.equals("")) {
            AsyncShoppingModifyUsrAvatarService modifyAvatarService = new AsyncShoppingModifyUsrAvatarService(
                    app.config.SERVER_ULE, app.domainAppinfo, app.domainUser,
                    app.dev.deviceInfo, "PERSONAL_CENTER", app.config.marketId, app.dev.deviceInfo
                    .deviceinfojson(), app.domainUser.userID, app.domainUser.userID, resultStr);
            modifyAvatarService.setHttps(true);
            modifyAvatarService
                    .setModifyUsrAvatarServiceLinstener(new AsyncShoppingModifyUsrAvatarService.ModifyUsrAvatarServiceLinstener() {

                        @Override
                        public void Start(httptaskresult result) {
                        }

                        @Override
                        public void Success(httptaskresult result, AvatarModle resultModle) {
                            app.endLoading();
                            // Success needs return code 0 and a non-empty image URL, which is
                            // handed back to mUleTPM; any other reply toasts the server message
                            // and reports failure.
                            if (resultModle.returnCode == Integer.valueOf("0000").intValue()
                                    && resultModle.imgUrl != null && !resultModle.imgUrl.equals("")) {
                                mUleTPM.onSuccessConveyData2Net(resultModle.imgUrl);
                            } else {
                                app.openToast(mContext, resultModle.returnMessage);
                                mUleTPM.onFailConvyData2Net();
                            }
                        }

                        @Override
                        public void Failure(httptaskresult result) {
                            // A transport failure is reported to mUleTPM without a toast.
                            mUleTPM.onFailConvyData2Net();
                        }

                    });
            try {
                modifyAvatarService.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // Resume reuses the bring-to-front refresh so both paths redraw the page the same way.
        onBringToFront();
    }

    @Override
    public void onBringToFront() {
        // The province line is hidden when app.myProvince is empty, and its text is set either
        // way.
        mCityTV.setVisibility(TextUtils.isEmpty(app.myProvince) ? View.GONE : View.VISIBLE);
        mCityTV.setText(app.myProvince);
        // Logged in: the header is filled only after the icon request returns. Logged out: the
        // name is cleared and the info block and edit icon hidden.
        if (app.islogin()) {
            getUserUrl();
        } else {
            mUserNameTV.setText("");
            setPersonalInfoVisibility(View.GONE);
        }
        // Runs on every refresh because login state and the bound mobile number can change while
        // the page is in the back.
        notifylifeItemData();

    }

    static public class ItemInfo {
        public int itemIcon;
        public String itemName;
        public boolean isTip;
        public int id;
    }

    /**
     * The property management row and its divider are hidden only for a logged-in user with no
     * login mobile number; logged-out users still see them.
     */
    private void notifylifeItemData() {
        // 已登录但没有绑定手机号时隐藏物业管理
        if (app.islogin() && TextUtils.isEmpty(app.domainUser.loginMobileNum)) {
            goMyManagerWgtLine.setVisibility(GONE);
            goMyManagerWgt.setVisibility(GONE);
        } else {
            goMyManagerWgtLine.setVisibility(VISIBLE);
            goMyManagerWgt.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onSentToBack() {
        // Drops focus from the activity's focused view when the page leaves the front.
        clearViewFocus();
    }

    @Override
    public void onAddToStack() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public int leftBackVisibility() {
        return 4;
    }

    @Override
    public View setRightView() {
        return null;
    }

    @Override
    protected String getTitleString() {
        return "个人中心";
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    public int getLifeCycle() {
        return 2;
    }

    @Override
    protected void startFromAction(Map<String, Object> params) {

    }

    @Override
    public boolean needLogin() {
        // The page opens without a login; login is checked per row in onClick instead.
        return false;
    }

    @Override
    public String getPageName() {
        return "PERSONAL";
    }

    /**
     * 显示软件盘
     */
    private void showKeyboard(EditText editText) {
        // 获取焦点
        editText.requestFocus();
        // 获取InputMethodManager
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput needs a focused view, hence requestFocus above; the caret is then moved to
        // the end of the prefilled name.
        if (imm != null) {
            // 显示
            imm.showSoftInput(editText, 0);
        }
        // 光标移动
        moveCursor(editText);
    }

    /**
     * 取消软件盘
     */
    public void cancelKeyboard() {
        // getContext() must be an Activity or the cast throws; the keyboard is hidden from the
        // window of whichever view has focus, not necessarily mInputText.
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View vFocus = ((Activity) getContext()).getCurrentFocus();
        if (imm != null && vFocus != null) {
            imm.hideSoftInputFromWindow(vFocus.getWindowToken(), 0);
        }

        // 清除焦点
        clearFocus();
    }

    /**
     * Puts the caret after the last character; empty text is left as it is.
     */
    private void moveCursor(EditText editText) {
        Editable etext = editText.getText();
        if (etext.length() >= 1) {
            // 焦点移动到文本末尾
            Selection.setSelection(etext, etext.length());
        }
    }

    /**
     * Every key event reaching this view before the input method, such as back while the keyboard
     * is up, first clears the focused view and then continues with normal dispatch.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // 清除焦点
        clearViewFocus();
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Like cancelKeyboard it needs an Activity context; with nothing focused it does nothing.
     */
    private void clearViewFocus() {

        View fadeView = ((Activity) getContext()).getCurrentFocus();
        if (fadeView != null) {
            fadeView.clearFocus();
        }
    }
}
