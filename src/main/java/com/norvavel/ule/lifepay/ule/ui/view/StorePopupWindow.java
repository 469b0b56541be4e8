/*
 * A popup listing three store scores, for product, service and logistics, inflated from
 * store_score_pop. The constructor builds the content and looks up the three text views, so
 * setInfo works on any constructed instance. showAsDropDownEX anchors the window below a given
 * view.
 */
package com.norvavel.ule.lifepay.ule.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

public class StorePopupWindow extends PopupWindow{
	private View view;
	private Context mContext;
	private TextView product;
	private TextView service;
	private TextView logistics;
	
public StorePopupWindow(Context context){
    super(context);
    this.mContext = context;
    initView();
}

    @SuppressWarnings("deprecation")
	private void initView() {
	    
	    // Focusable and outside-touchable, together with a background drawable, let a touch
	    // outside the window or the Back key dismiss it.
	    setFocusable(true);
	    setOutsideTouchable(true);
	    setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popwindow_transparent));
	    view = LayoutInflater.from(mContext).inflate(R.layout.store_score_pop, null);
	    setContentView(view);
	    product=(TextView) view.findViewById(R.id.store_score_tv_product);
	    service=(TextView) view.findViewById(R.id.store_score_tv_service);
	    logistics=(TextView) view.findViewById(R.id.store_score_tv_logistics);
	    LinearLayout ll=(LinearLayout) view.findViewById(R.id.store_score_ll);
	    // The score block gets a fixed size of 150 by 95 dp through dip2Px, replacing the size set
	    // in the layout file.
	    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(UtilTools.dip2Px(mContext, 150),UtilTools.dip2Px(mContext, 95));
	    ll.setLayoutParams(params);
	}
	
	public void setInfo(String _product,String _service,String _logistics)
	{
		product.setText(_product);
		service.setText(_service);
		logistics.setText(_logistics);
	}
    
    
    public void showAsDropDownEX(View parent) {
    		showAsDropDown(parent);
    	
    	}
    private void moveHead(View parent)
    {
    	
        int [] location  = new int[2] ;
        parent.getLocationOnScreen(location);
        
        UleLog.info("position[0]", String.valueOf(location[0]));
        UleLog.info("position[1]", String.valueOf(location[1]));
        
        FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) view.getLayoutParams();
        int viewWidth=parent.getWidth();
        // Space from the anchor's horizontal centre to the right screen edge, less 45 px: a 1080
        // px screen with the anchor at x 900 and 100 px wide gives 1080 - 900 - 50 - 45 = 85.
        int remain=UtilTools.getDisplayWidth(mContext)- location[0]-viewWidth/2-45;
        // The window opens at the default drop-down position; remain is only written to the log.
        this.showAsDropDown(parent);
        UleLog.info("UtilTools.getDisplayWidth(mContext)", String.valueOf(UtilTools.getDisplayWidth(mContext)));
        UleLog.info("vWidth / 2", String.valueOf(viewWidth/2));
        UleLog.info("UtilTools.dip2Px(mContext, (rightBlank) / 2)", String.valueOf(UtilTools.dip2Px(mContext, remain/2)));
    }
}
