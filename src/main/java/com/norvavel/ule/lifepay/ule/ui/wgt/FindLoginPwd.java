/*
 * Builds a reset-login-password screen with fields for phone, code, new password and confirmation,
 * and runs two network requests from its two buttons. The code button checks only the phone
 * number, then asks the code service to send a code and disables itself. The OK button runs all
 * four checks in order and, if they all pass, sends the change request. Each check stores its
 * trimmed field into a matching String field, so both requests send whatever the latest checks
 * stored. Service callbacks show and hide the app-wide loading indicator and report results by
 * toast, with a dialog on success.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingChangePwdService;
import com.norvavel.ule.api.ule.service.AsyncShoppingFindPwdCodeService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.view.GetValidateCodeButton;

import java.util.Map;

/**
 * 忘记密码界面
 */
public class FindLoginPwd extends BaseWgt implements View.OnClickListener {

    //应用实体
    private PostLifeApplication app;
    //手机号码输入框
    private EditText phoneNumberInput;
    //验证码输入框
    private EditText validateCodeInput;
    //请输入密码
    private EditText pwdInput;
    //确认密码
    private EditText pwdConfirmInput;
    //得到验证码按钮
    private GetValidateCodeButton getValidateCodeButton;
    //确定按钮
    private Button okButton;

    //用户输入的手机号码
    private String phoneNumber;
    //用户输入的验证码
    private String validateCode;
    //用户输入的密码
    private String pwd;
    //用户输入的确认密码
    private String confirmPwd;

    public FindLoginPwd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FindLoginPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindLoginPwd(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        // The application object is kept so that every check and every service callback can show
        // toasts and the loading indicator.
        this.app = (PostLifeApplication) context.getApplicationContext();
        // Inflating into this view must happen before the findViewById calls, which look up ids
        // inside the inflated layout.
        inflate(context, R.layout.wgt_find_login_pwd, this);

        phoneNumberInput = (EditText) findViewById(R.id.change_login_pwd_tel);
        validateCodeInput = (EditText) findViewById(R.id.change_login_pwd_code);
        pwdInput = (EditText) findViewById(R.id.change_login_pwd);
        pwdConfirmInput = (EditText) findViewById(R.id.change_login_pwd_confirm);
        getValidateCodeButton = (GetValidateCodeButton) findViewById(R.id.change_login_pwd_getcode);
        okButton = (Button) findViewById(R.id.change_login_pwd_ok);

        // Listeners are attached last, once both buttons have been found.
        setViewListener();
    }

    /**
     * 给控件加上监听
     */
    private void setViewListener() {
        getValidateCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * 检查输入是否正确
     * @return 若输入均正确则返回true，否则返回false
     */
    private boolean checkInput() {
        // The && operator stops at the first failed check, so only one toast shows and later
        // fields are not read; for example, an empty phone leaves pwd unset. Order matters:
        // checkConfirmPwdInput compares against the pwd that checkPwdInput stored just before it.
        return checkPhoneInput() && checkValidateCode() && checkPwdInput() && checkConfirmPwdInput();
    }

    /**
     * 校验密码
     * @return  若密码正确，返回true，否则false
     */
    private boolean checkPwdInput() {
        boolean result = false;
        // The text is trimmed before the length test, so "  abc123  " counts as 6 characters and
        // passes.
        pwd = pwdInput.getText().toString().trim();
        if(pwd == null || pwd.equals("")){
            app.openToast(getContext(), getResources().getString(R.string.login_pls_input_pwd_first));
        }else{
            // The length must be 6 to 20 inclusive after trimming; 5 or 21 characters show the
            // length toast.
            if(pwd.length() < 6 || pwd.length() > 20){
                app.openToast(getContext(), getResources().getString(R.string.login_pls_input_pwd_length));
            }else{
                result = true;
            }
        }
        return result;
    }

    /**
     * 检验确认密码
     * @return  若正确返回true，否则false
     */
    private boolean checkConfirmPwdInput() {
        boolean result = false;
        confirmPwd = pwdConfirmInput.getText().toString().trim();
        if(confirmPwd == null || confirmPwd.equals("")){
            app.openToast(getContext(), getResources().getString(R.string.login_pls_input_confirm_pwd_first));
        }else{
            // Compares with the pwd field set by checkPwdInput, so this check gives the right
            // answer only when it runs after that one, as checkInput arranges.
            if(!confirmPwd.equals(pwd)){
                app.openToast(getContext(), getResources().getString(R.string.login_new_pwd_error));
            }else{
                result = true;
            }
        }
        return result;
    }

    /**
     * 校验验证码
     * @return      若验证码正确，返回true，否则false
     */
    private boolean checkValidateCode() {
        boolean result = false;
        validateCode = validateCodeInput.getText().toString().trim();
        if(validateCode == null || validateCode.equals("")){
            app.openToast(getContext(), getResources().getString(R.string.login_pls_input_validate_code_first));
        }else{
            // The code is judged on length alone: exactly 6 characters of any kind.
            if(validateCode.length() != 6){
                app.openToast(getContext(), getResources().getString(R.string.login_pls_input_right_validate_code));
            }else{
                result = true;
            }
        }
        return result;
    }

    /**
     * Stores the trimmed phone number in phoneNumber and accepts it only when it has exactly 11
     * characters; the characters themselves are not checked. The code button calls it alone, and
     * checkInput calls it first.
     */
    private boolean checkPhoneInput() {
        boolean result = false;
        phoneNumber = phoneNumberInput.getText().toString().trim();
        if(phoneNumber == null || phoneNumber.equals("")){
            app.openToast(getContext(), getResources().getString(R.string.login_pls_input_phone_number_first));
        }else{
            if(phoneNumber.length() != 11){
                app.openToast(getContext(), getResources().getString(R.string.login_pls_input_right_phone_number));
            }else{
                result = true;
            }
        }
        return result;
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected String getTitleString() {
        return getResources().getString(R.string.login_find_login_pwd);
    }

    /**
     * The back control in the title bar is shown, and setRightView returns null, so no right-side
     * view is supplied.
     */
    @Override
    public int leftBackVisibility() {
        return View.VISIBLE;
    }

    @Override
    public View setRightView() {
        return null;
    }

    /**
     * Parameters passed when the page is started are ignored.
     */
    @Override
    protected void startFromAction(Map<String, Object> parameters) {
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the two stored buttons; a click on any other view
        // does nothing.
        if(v == getValidateCodeButton){
            //获取验证码
            if(checkPhoneInput()){
                getValidateCode();

                // The button is disabled as soon as the request has been started, without waiting
                // for its result, and only when the phone number passed its check.
                getValidateCodeButton.setDisable();
            }
        }else if(v == okButton){
            //点击确定按钮
            if(checkInput()){
                findLoginPwd();
            }
        }
    }

    /**
     * 找回密码
     */
    private void findLoginPwd() {
        // The change request carries the phone, an empty string in the second position, the code,
        // and both password entries, all as last stored by checkInput.
        AsyncShoppingChangePwdService.ChangePwdInfo change_pwd_info = new AsyncShoppingChangePwdService.ChangePwdInfo(phoneNumber, "", validateCode, pwd, confirmPwd);
        String customerUrl = PostLifeApplication.config.SERVER_ULE;
        AppInfo appinfo = PostLifeApplication.domainAppinfo;
        UserInfo userinfo = PostLifeApplication.domainUser;
        ulifeandroiddevice device = PostLifeApplication.dev.deviceInfo;
        // msgid is the prefix "findloginpwd" joined to the application's MSGID; getValidateCode
        // builds it the same way.
        String msgid = "findloginpwd" + PostLifeApplication.MSGID;
        String clientAuthKey = app.config.marketId;
        String appKey = PostLifeApplication.dev.deviceInfo.deviceinfojson();

        AsyncShoppingChangePwdService service = new AsyncShoppingChangePwdService(customerUrl, appinfo, userinfo, device, msgid, clientAuthKey, appKey, change_pwd_info);
        // The listener is set before getData so that the Start, Success and Failure callbacks
        // reach this view.
        service.setChangePwdServiceLinstener(new AsyncShoppingChangePwdService.ChangePwdServiceLinstener() {
            @Override
            public void Success(httptaskresult result, ResultViewModle item) {
                app.endLoading();
                app.openToast(getContext(), item.returnMessage);
                // Integer.valueOf("0000") is 0, so the success dialog opens only when returnCode
                // equals 0; any other code toasts the server message instead.
                if (item.returnCode == Integer.valueOf("0000")) {
                    showSuccessDialog();
                } else {
                    app.openToast(getContext(), item.returnMessage);
                }
            }

            @Override
            public void Start(httptaskresult result) {
                app.startLoading(getContext());
            }

            @Override
            public void Failure(httptaskresult result) {
                // On failure the loader is hidden and the generic network-error string is shown
                // rather than a server message.
                app.endLoading();
                app.openToast(getContext(), getResources().getString(R.string.net_error));
            }
        });

        // Any exception thrown while starting the request is printed and not rethrown, so the
        // click handler returns normally.
        try {
            service.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示成功对话框
     */
    private void showSuccessDialog() {
        // The dialog is built only while container is set, and each button checks container again
        // at the moment it is tapped.
        if(container != null) {
            AlertDialog successDialog = new AlertDialog.Builder((getContext()))
                    .setTitle(R.string.prompting)
                    .setMessage(R.string.login_find_pwd_success)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (container != null) {
                                // Confirm switches to the Login view; cancel steps back in the
                                // container's view stack.
                                container.switchView(Login.class);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (container != null) {
                                container.stepBack();
                            }
                        }
                    })
                    .create();
            successDialog.show();
        }
    }

    /**
     * 请求得到验证码
     */
    private void getValidateCode() {
        // Uses the same server, app, user, device, msgid and key values as findLoginPwd, and sends
        // only the phone number as payload.
        String customerUrl = PostLifeApplication.config.SERVER_ULE;
        AppInfo appinfo = PostLifeApplication.domainAppinfo;
        UserInfo userinfo = PostLifeApplication.domainUser;
        ulifeandroiddevice device = PostLifeApplication.dev.deviceInfo;
        String msgid = "findloginpwd" + PostLifeApplication.MSGID;
        String clientAuthKey = app.config.marketId;
        String appKey = PostLifeApplication.dev.deviceInfo.deviceinfojson();

        AsyncShoppingFindPwdCodeService service = new AsyncShoppingFindPwdCodeService(customerUrl,
                appinfo,
                userinfo,
                device,
                msgid,
                clientAuthKey,
                appKey,
                phoneNumber
        );
        service.setFindPwdCodeServiceLinstener(new AsyncShoppingFindPwdCodeService.FindPwdCodeServiceLinstener() {
            @Override
            public void Success(httptaskresult result, ResultViewModle item) {
                // On success the server message is toasted whatever its return code; findLoginPwd,
                // by contrast, checks the code.
                app.endLoading();
                app.openToast(
                        getContext(),
                        item.returnMessage);
            }

            @Override
            public void Start(httptaskresult result) {
                app.startLoading(getContext());
            }

            @Override
            public void Failure(httptaskresult result) {
                app.endLoading();
                app.openToast(
                        getContext(),
                        getResources().getString(R.string.net_error)
                    );
            }
        });
        try {
            service.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lifecycle hooks are empty because this view keeps no state to refresh or release.
     */
    @Override
    public void onBringToFront() {
    }

    @Override
    public boolean needLogin() {
        // Returns false, declaring that this page does not require a logged-in user.
        return false;
    }

    @Override
    public void onSentToBack() {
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
    public String getPageName() {
        // The page name is the fixed "FINDPWD", and getLifeCycle returns 0, whereas both
        // friend-pay result pages return 1.
        return "FINDPWD";
    }

    @Override
    public int getLifeCycle() {
        return 0;
    }
}
