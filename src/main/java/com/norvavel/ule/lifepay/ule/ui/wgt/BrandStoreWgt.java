/*
 * Shows a screen holding an image scroll view, which starts loading its data as soon as the layout
 * is inflated. Each non-null action the scroll view reports is logged and raised to the container
 * as an UleEventAction. The lifecycle hooks do nothing; the screen shows a title and a back
 * button, has no right-side view and does not require login.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.view.ImageScrollView;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;

import java.util.Map;

public class BrandStoreWgt extends BaseWgt {
	private ImageScrollView images ;
	public BrandStoreWgt(Context context) {
		super(context);
	}
	public BrandStoreWgt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BrandStoreWgt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void initView(Context context) {
		inflate(context, R.layout.brand_store_layout, this);
		images = (ImageScrollView)findViewById(R.id.brand_store_layout_scrollview);
		// Data loading starts before the action listener is attached.
		images.loadData();
		images.setOnChildViewAction(new Index.OnChildViewAction() {
			
			@Override
			public void onAction(Action action) {
				// Null actions are dropped without being raised to the container.
				if(action!=null){
					// Logs the target class and activity name at error level before forwarding the
					// action.
					UleLog.error("BrandStoreWgt----3", action.wgtClass+action.actyName);
					container.alertUleEvent(new UleEventAction(action));
				}
			}
		});
	}

	
	@Override
	public void onBringToFront() {}

	@Override
	public void onSentToBack() {}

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
		return View.VISIBLE;
	}

	@Override
	public View setRightView() {
		return null;
	}

	@Override
	public int getLifeCycle() {
		return 0;
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.brand_street_tile);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
	@Override
	protected void startFromAction(Map<String, Object> params) {
		
	}

	@Override
	public String getPageName() {
		return "BRANDSTREET";
	}

}
