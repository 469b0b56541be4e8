/*
 * A dialog with no title bar that shows a title and a description, using a default title when the
 * title is empty. Its confirm button only forwards the tap to CouponDialogClickListener; the
 * dialog never dismisses itself, so the listener has to.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;

public class CouponDialog  extends Dialog implements View.OnClickListener{

	private TextView mTitle;
	private TextView mDescribe;
	private TextView mOkBtn;
	private String title = "";
	private String describe = "";
	private CouponDialogClickListener mCouponDialogClickListener;
	
	
	/**
	 * The texts are only stored here and are applied to the views in onCreate.
	 */
	public CouponDialog(Context context,String title,String describe) {  
        super(context);  
        this.title = title;
        this.describe = describe;
    } 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupondialog_layout);
		mTitle = (TextView)findViewById(R.id.cd_title);
		mDescribe = (TextView)findViewById(R.id.cd_describe);
		mOkBtn = (TextView)findViewById(R.id.cd_confirm);
		mOkBtn.setOnClickListener(this);
		
		mTitle.setText(TextUtils.isEmpty(title)?"优惠券领取成功":title);
		mDescribe.setText(""+describe);
	}
	
	/**
	 * The views exist only after onCreate, so this must be called once the dialog has been
	 * created.
	 */
	public void setTextString(String title,String describe){
		this.title = title;
		this.describe = describe;
		mTitle.setText(TextUtils.isEmpty(this.title)?"优惠券领取成功":title);
		mDescribe.setText(""+describe);
	}

	/**
	 * Only the confirm button has this listener, so every click here is a confirm.
	 */
	@Override
	public void onClick(View v) {
		if(mCouponDialogClickListener != null)
		mCouponDialogClickListener.onClick();
	}
	
	public void setOnCouponDialogClickListener(CouponDialogClickListener couponDialogClickListener)
	{
		this.mCouponDialogClickListener=couponDialogClickListener;
	}
	
	public interface CouponDialogClickListener
	{
		public void onClick();
	}
}
