/*
 * A dialog with no title bar for entering a verification code, with confirm and cancel buttons.
 * Confirm checks that the trimmed code is not empty and has at least six characters, then passes
 * it to CouponLoginListener. Cancel dismisses the dialog. setEditText fills in the code and
 * submits it at once without the length check. The views are created in onCreate, so clearEdit and
 * setEditText need the dialog to have been created.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.lifepay.R;

/**
 * 优惠券快捷登陆 
 * 
 */
public class CouponLoginDialog extends Dialog implements View.OnClickListener {

	private EditText mValidateCode;
	private TextView mOkBtn;
	private TextView mCancelBtn;
	private CouponLoginListener mCouponLoginListener;

	public CouponLoginDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.couponlogin_layout);

		mValidateCode = (EditText) findViewById(R.id.cld_code);
		mOkBtn = (TextView) findViewById(R.id.cld_confirm);
		mCancelBtn = (TextView) findViewById(R.id.cld_cancel);
		
		mCancelBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
	}
	
	/**
	 * mValidateCode is null until onCreate has run.
	 */
	public void clearEdit()
	{
		mValidateCode.setText("");
	}
	
	/**
	 * Submits straight away without the length check that confirm applies, so a shorter code still
	 * reaches the listener.
	 */
	public void setEditText(String validateCode)
	{
		mValidateCode.setText(validateCode);
		if(mCouponLoginListener!=null){
			mCouponLoginListener.checkLoginByMobile(mValidateCode.getText().toString().trim());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cld_confirm:
			// Surrounding spaces are trimmed before any check.
			String code = mValidateCode.getText().toString().trim();
			if(code!=null && !code.equals("")){
				// For example, "12345" is rejected with a toast, while any code of six or more
				// characters goes to the listener.
				if(code.length()<6){
					Toast.makeText(getContext(), "请正确输入验证码", Toast.LENGTH_SHORT).show();
				}else{
					// Confirm leaves the dialog open; closing it after a successful check is up to
					// the listener.
					if(mCouponLoginListener!=null){
						mCouponLoginListener.checkLoginByMobile(mValidateCode.getText().toString().trim());
					}
				}
			}else{
				Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.cld_cancel:
			// 取消关闭dialog
			dismiss();
			break;
		}
	}
	public void setOnCouponLoginListener(CouponLoginListener couponLoginListener)
	{
		this.mCouponLoginListener=couponLoginListener;
	}
	
	public interface CouponLoginListener
	{
		public void checkLoginByMobile(String validateCode);
	}

}
