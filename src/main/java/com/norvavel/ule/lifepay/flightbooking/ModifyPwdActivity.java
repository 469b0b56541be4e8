/*
 * Lets the user change their login password by entering the old password, a new one twice, and a
 * verification code. A tap on submit runs checkInputData, which also stores the entered values in
 * fields. Only then does goChangePwd build the change request from those fields plus the user's
 * mobile number from app. The service's callbacks drive the loading indicator, and on success they
 * close the screen.
 */
package com.norvavel.ule.lifepay.flightbooking;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.travel.service.AsyncTravelChangePwdService;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.view.GetValidateCodeButton;

/**
 * 机票修改登录密码界面
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    EditText editOldPwd;// 旧密码
    EditText editNewPwd;// 新密码
    EditText editConfirmNewPwd;// 确认新密码
    EditText editIdentifyingCode;// 验证码

    GetValidateCodeButton btnGetValCode;
    TextView btnSubmit;

    /**
     * Filled by checkInputData and read by goChangePwd, so they are current only after a check
     * that returned true.
     */
    String oldPwd;// 旧密码
    String newPwd;// 新密码
    String confirmPwd;// 确认新密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_modify_pwd_layout);
        initUI();

    }

    private void initUI() {
        requestTitleBar().setTitle("密码修改");

        editOldPwd = (EditText) findViewById(R.id.edit_origin_pwd);

        editNewPwd = (EditText) findViewById(R.id.edit_new_pwd);

        editConfirmNewPwd = (EditText) findViewById(R.id.edit_confirm_pwd);

        editIdentifyingCode = (EditText) findViewById(R.id.edit_identifying_code);

        btnGetValCode = (GetValidateCodeButton) findViewById(R.id.btn_get_identifying_code);
        btnSubmit = (TextView) findViewById(R.id.btn_submit);

        btnSubmit.setOnClickListener(this);
        btnGetValCode.setOnClickListener(this);
    }

    /**
     * Both the submit button and the code button are registered here. Only the submit button runs
     * validation and, if it passes, the change request.
     */
    @Override
    public void onClick(View v) {
        // Runs for every registered click, including the code button, before the submit test.
        hideSoftInuputKeyboards();
        /* 修改密码 */
        if (v == btnSubmit && checkInputData()) {
            goChangePwd();
        }
    }

    /**
     * 校验输入的密码
     */
    private boolean checkInputData() {
        // Rules, checked in order and stopping at the first failure: the old password must be
        // non-empty, and the new and confirm fields must each have at least six characters.
        // Example: old "abc" with new "12345" fails on length 5 and shows the hint toast.
        oldPwd = editOldPwd.getText().toString();
        if (oldPwd == null || 0 == oldPwd.length()) {
            showToast(R.string.change_pwd_please_input_old_pwd);// 请填写旧密码
            return false;
        }

        newPwd = editNewPwd.getText().toString();
        if (newPwd == null || newPwd.length() < 6) {
            showToast(R.string.change_pwd_hint);
            return false;
        }
        // Only the length is checked here. The confirmation is sent to the server together with
        // the new password.
        confirmPwd = editConfirmNewPwd.getText().toString();
        if (confirmPwd == null || confirmPwd.length() < 6) {
            showToast(R.string.change_pwd_hint);
            return false;
        }
        return true;
    }

    private void goChangePwd() {
        // Sends the user's mobile, the old password, the typed code, then the new password and
        // its confirmation.
        AsyncTravelChangePwdService service = new AsyncTravelChangePwdService(
                app.config.SERVER_ULE, app.domainAppinfo, app.domainUser,
                app.dev.deviceInfo, "", app.config.marketId,
                app.dev.deviceInfo.deviceinfojson(), app.domainUser.userMobile,
                oldPwd, editIdentifyingCode.getText().toString(), newPwd, confirmPwd);
        service.setTravelChangePwdServiceLinstener(new AsyncTravelChangePwdService.TravelChangePwdServiceLinstener() {

            @Override
            public void Success(httptaskresult result, ResultViewModle item) {
                app.endLoading();
                // Only the code "0000" (read as 0) counts as success and closes the screen. Any other code
                // shows the server message and keeps the input for another try.
                if (item.returnCode == Integer.valueOf("0000")) {
                    // 成功
                    showToast(R.string.change_pwd_success);
                    finish();
                } else {
                    // 错误
                    showToast(item.returnMessage);
                }
            }

            @Override
            public void Start(httptaskresult result) {
                app.startLoading(ModifyPwdActivity.this);
            }

            @Override
            public void Failure(httptaskresult result) {
                // A network failure keeps the screen and its input, so the user can submit again.
                app.endLoading();
                showToast(R.string.err_network_err);
            }
        });
        try {
            service.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
