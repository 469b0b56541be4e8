package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvavel.ule.common.ule.domain.PrdItemInfos;

/**
 * The count of a cart item being edited: minus, the number, plus. It changes the item's tmpNum
 * only; the cart sends it when the store's edit is finished.
 */
public class ChangeNumLayout extends LinearLayout implements View.OnClickListener {
	private Button mMinus;
	private Button mPlus;
	private EditText mNum;
	private PrdItemInfos mPrd;

	public ChangeNumLayout(Context context) {
		this(context, null);
	}

	public ChangeNumLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mMinus = new Button(context);
		mMinus.setText("-");
		mNum = new EditText(context);
		mNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		mNum.setGravity(Gravity.CENTER);
		mNum.setMinEms(2);
		mPlus = new Button(context);
		mPlus.setText("+");
		addView(mMinus);
		addView(mNum);
		addView(mPlus);
		mMinus.setOnClickListener(this);
		mPlus.setOnClickListener(this);
		mNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mPrd != null) {
					try {
						mPrd.tmpNum = Integer.parseInt(s.toString().trim());
					} catch (NumberFormatException e) {
						mPrd.tmpNum = 0;
					}
				}
			}
		});
	}

	/** Shows and edits the item's tmpNum. */
	public void setPrd(PrdItemInfos prd) {
		mPrd = null;
		mNum.setText(String.valueOf(prd.tmpNum));
		mPrd = prd;
	}

	@Override
	public void onClick(View v) {
		if (mPrd == null) {
			return;
		}
		int n = mPrd.tmpNum + (v == mPlus ? 1 : -1);
		if (n >= 1) {
			mNum.setText(String.valueOf(n));
		}
	}

	/**
	 * @return why the item's tmpNum can't be bought, or "" when it can
	 */
	public static String checkPrdNum(PrdItemInfos prd, Context context) {
		if (prd.tmpNum < 1) {
			return "商品数量不能小于1";
		}
		if (prd.tmpNum > prd.storageNum) {
			return "库存不足，最多可购买" + prd.storageNum + "件";
		}
		return "";
	}
}
