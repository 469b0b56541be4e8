package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.Map;

/**
 * 关于页面
 *
 */
public class About extends BaseWgt {

    private TextView about_tx_uleVersion = null;

    private TextView help_mes = null;

    private TextView about_VersionContent;

    private TextView rights = null;

    private PostLifeApplication uleappcontext;

    public About(Context context) {
        super(context);
    }

    public About(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public About(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 全角转换为半角
     *
     */
    public static String ToDBC(String input) {
        // Maps full-width characters to ASCII: the ideographic space (12288) becomes a plain
        // space, and code points 65281 to 65374 drop by 65248, so full-width "A" (65313) becomes
        // "A" (65). Other characters pass through unchanged, and a null input throws.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * Holds no resources to release.
     */
    public void releaseResource() {
    }

    @Override
    protected void initView(Context context) {
        uleappcontext = (PostLifeApplication) context.getApplicationContext();
        inflate(context, R.layout.wgt_about, this);
        findViews();
        setViewData();
        setListener();
        reSizeDummyFoot(context);
    }

    private void reSizeDummyFoot(Context c) {
        // The spacer takes the footer height of a hosting WorkingActivity; under any other context
        // it keeps the size from the layout.
        View dummyFoot = findViewById(R.id.about_dummy_foot);
        ViewGroup.LayoutParams lp = dummyFoot.getLayoutParams();
        if (c instanceof WorkingActivity) {
            WorkingActivity wa = (WorkingActivity) c;
            lp.height = wa.getFootHeight();
            dummyFoot.setLayoutParams(lp);
        }
    }

    private void findViews() {
        help_mes = (TextView) findViewById(R.id.help_mes);
        about_VersionContent = (TextView) findViewById(R.id.about_VersionContent);
        // The version line is the view with id about_rightsMes, and the diagnostic long-press is
        // attached to it.
        about_tx_uleVersion = (TextView) findViewById(R.id.about_rightsMes);
        rights = (TextView) findViewById(R.id.about_rights);
    }

    private void setViewData() {
        // The help text from the layout is converted to half-width before display.
        String temp = String.valueOf(help_mes.getText());
        temp = ToDBC(temp);
        help_mes.setText(temp);
        about_VersionContent.setText(UtilTools.getUleCopyRight());
        about_tx_uleVersion.setText("V"
                + PostLifeApplication.domainAppinfo.versionName + " for Android");
    }

    private void setListener() {
        about_tx_uleVersion.setLongClickable(true);
        about_tx_uleVersion.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                StringBuilder builder = new StringBuilder();
                // The toast text is the version name, market, device Android ID and the SERVER_ULE
                // string, joined by spaces with an "@" before the server.
                builder.append(PostLifeApplication.domainAppinfo.versionName)
                        .append(" ")
                        .append(PostLifeApplication.domainAppinfo.android_market).append(" ")
                        .append(PostLifeApplication.dev.deviceInfo.getAndroidID()).append("@")
                        .append(getContext().getString(R.string.SERVER_ULE)).append("");
                Toast.makeText(getContext(), builder.toString(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        rights.setLongClickable(true);
        // long press toggles file logging
        rights.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The flag is static on the application, so the toggle affects logging everywhere;
                // it is saved as the string "true" or "false" under file_log_enable.
                PostLifeApplication.enableFileLog = !PostLifeApplication.enableFileLog;
                UleLog.setfileLogEnable(PostLifeApplication.enableFileLog);
                uleappcontext.setSharedPreferences("file_log_enable", String.valueOf(PostLifeApplication.enableFileLog));
                Toast.makeText(getContext(), String.valueOf(PostLifeApplication.enableFileLog), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }


    @Override
    protected void startFromAction(Map<String, Object> prems) {
    }
    
    @Override
    public String getPageName() {
    	return "ABOUT";
    }  

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    public int leftBackVisibility() {
        return 0;
    }

    @Override
    public View setRightView() {
        return null;
    }

    @Override
    protected String getTitleString() {
        return getResources().getString(R.string.about_ule_app_name);

    }

    @Override
    public int getLifeCycle() {
        return 0;
    }

    @Override
    public void onBringToFront() {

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
    public boolean needLogin() {
        // The About page is reachable without a login.
        return false;
    }
}
