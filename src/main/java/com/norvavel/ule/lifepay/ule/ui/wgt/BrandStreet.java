/*
 * Shows a picture wall on a white background; each constructor calls init. Clicking an image
 * builds an Action that opens StoreWgt inside ProductActivity, with the image's attribute3 as
 * storeId. The click is logged, ITEM_TRACK is set, and the Action is passed to the listener from
 * setOnChildViewAction; without a listener the click is ignored. Wall data loading is posted to
 * run after init, and a dummy footer is sized to the host activity's footer.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.view.IndexWaterFall;
import com.norvavel.ule.log.UleMobileLog;

public class BrandStreet extends RelativeLayout {
	private IndexWaterFall pictureWall;
	private PostLifeApplication uleappcontext;
	private Index.OnChildViewAction childViewAction;

	public BrandStreet(Context context) {
		super(context);
		init(context);
	}

	public BrandStreet(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BrandStreet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		// Fully opaque white background.
		this.setBackgroundColor(0xFFFFFFFF);
		inflate(context, R.layout.brand_street_new, this);
		UleMobileLog.onPageChange(getContext(), uleappcontext.domainUser.userID,
				"BRANDSTREET", PostLifeApplication.MSGID, "");
		pictureWall = (IndexWaterFall) findViewById(R.id.picture_wall);
		pictureWall
				.setIndexWaterFallImageClickLinstener(new IndexWaterFall.IndexWaterFallImageClickLinstener() {

					@Override
					public void onImageClick(IndexItemInfo item) {
						// With no listener set, nothing is logged and ITEM_TRACK is left
						// unchanged.
						if (childViewAction != null) {
							Action mAction = new Action();
							mAction.actyName = ProductActivity.class.getName();
							mAction.wgtClass = StoreWgt.class.getName();
							mAction.parameters.put("storeId", item.attribute3);
							mAction.parameters.put("clmId", "BrandStreet");
							UleMobileLog.onClick(getContext(), item.attribute3,
									"品牌街", item.attribute4, uleappcontext.domainUser.userID);
							// For an item whose attribute3 is "123", ITEM_TRACK becomes
							// "BRAND_STREET#123".
							uleappcontext.ITEM_TRACK = "BRAND_STREET#"+item.attribute3;
							childViewAction.onAction(mAction);
						}
					}
				});
		
		// Posting defers getData to the view's message queue, so it runs only after the
		// constructor has returned.
		post(new Runnable() {
			
			@Override
			public void run() {
				pictureWall.getData(uleappcontext.config.PPJ_KEY, "");
			}
		});
		
		resizeDummyFoot(context);
	}

	/**
	 * Copies the footer height only when the context is a WorkingActivity; otherwise the layout's
	 * own height stays.
	 */
	private void resizeDummyFoot(Context context) {
		View dummyFoot = findViewById(R.id.index_main_dummy_foot);
		ViewGroup.LayoutParams lp = dummyFoot.getLayoutParams();
		if (context instanceof WorkingActivity) {
			WorkingActivity wa = (WorkingActivity) context;
			lp.height = wa.getFootHeight();
			dummyFoot.setLayoutParams(lp);
		}
	}

	/**
	 * Replaces any earlier listener; passing null makes image clicks do nothing.
	 */
	public void setOnChildViewAction(Index.OnChildViewAction action) {
		childViewAction = action;

	}
}
