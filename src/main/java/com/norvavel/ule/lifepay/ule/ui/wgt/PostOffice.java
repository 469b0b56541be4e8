/*
 * Shows a list of post offices near the device's position and lets the user change the search
 * radius. getData checks that GPS or network location is on, and otherwise offers the system
 * location settings. It then takes a last-known fix from getLocation, or waits for
 * onLocationChanged, and passes the latitude, longitude and range to GetPostOfficeInfo. That
 * request's callbacks drive the shared loading indicator and either fill the list through
 * setPostOfficeInfo or show a toast. The location, coordinate and range fields are shared across
 * these steps, and a distance event updates range and repeats the whole lookup.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetPostOfficeService;
import com.norvavel.ule.common.ule.domain.PostOfficeModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventSelectDistance;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.List;

public class PostOffice extends BaseWgtAdapter implements LocationListener {

	public static final String DES = "PostOffice";

	private PostLifeApplication mApp;
	private LinearLayout mEmptyLayout;
	private ListView listView;
	private PostOfficeAdapter adapter;

	private LocationManager alm;
	private Location location;
	/**
	 * Search radius sent as a string to the post office service; it starts at "1" and is replaced
	 * by the value carried in a distance-selection event.
	 */
	private String range = "1";
	/**
	 * Coordinates sent with the request; they stay 0 until a fix is stored by getData or
	 * setLocation.
	 */
	private double lat = 0;
	private double lng = 0;

	private final String TAG = DES;

	/**
	 * Called when event 3585 arrives in onUleEvent; its body is empty, so that event has no effect
	 * here.
	 */
	public void releaseResource() {

	}

	public PostOffice(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		mApp = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.postoffice, this);
		mEmptyLayout = (LinearLayout) findViewById(R.id.postoffice_empty);
		listView = (ListView) findViewById(R.id.postoffice_lv);

	}

	/**
	 * Hides the empty-state layout and binds a fresh adapter, replacing any list from an earlier
	 * search; the only caller passes a non-null, non-empty list.
	 */
	private void setPostOfficeInfo(List<PostOfficeModle.PostOffice> data) {
		mEmptyLayout.setVisibility(View.GONE);
		adapter = new PostOfficeAdapter(getContext(), data);
		listView.setAdapter(adapter);
	}

	public void getData() {
		alm = (LocationManager) getContext().getSystemService(
				Context.LOCATION_SERVICE);
		UleLog.debug(TAG, "1:" + alm.isProviderEnabled(LocationManager.GPS_PROVIDER));
		UleLog.debug(TAG, "2:" + alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
		// Either provider being on is enough to try for a fix; when both are off the user is asked
		// to open the location settings and no request is made.
		if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			location = getLocation(getContext());
			UleLog.debug(TAG, "3:" + (location != null));
			// With a fix in hand the request goes out at once. With none, the empty layout is
			// shown, but the updates registered in getLocation may still deliver a fix to
			// onLocationChanged, which then sends the request.
			if (location != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
				GetPostOfficeInfo();
				return;
			} else {
				mEmptyLayout.setVisibility(View.VISIBLE);
			}
		}else{
			openGPSSettings();
		}
	}

	private void openGPSSettings() {
		// Back and outside touches cannot dismiss the dialog; OK opens the system location-source
		// settings, Cancel only closes it, and neither button runs getData again.
		new AlertDialog.Builder(getContext()).setTitle(R.string.gps_title).setCancelable(false).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				dialog.cancel();
				getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				dialog.cancel();
			}

		}).show();
	}

	private void GetPostOfficeInfo() {

		// The message id is "postoffice" followed by MSGID; latitude, longitude and range go out
		// as strings, e.g. "0.0" for a coordinate that was never set and "1" for the default
		// range.
		AsyncShoppingGetPostOfficeService service = new AsyncShoppingGetPostOfficeService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo,
				"postoffice" + mApp.MSGID, mApp.config.marketId,
				mApp.dev.deviceInfo.deviceinfojson(), String.valueOf(lat),
				String.valueOf(lng), range);
		// Any exception from starting the request is printed and ignored, so no loading indicator
		// or toast appears for it.
		try {
			service.getData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		service.setGetPostOfficeService(new AsyncShoppingGetPostOfficeService.GetPostOfficeService() {

			@Override
			public void Success(httptaskresult result, PostOfficeModle item) {
				mApp.endLoading();
				// A list is shown only for returnCode 0 with at least one office; a null model,
				// another code or an empty list all produce the same toast.
				if (item != null && item.returnCode == 0
						&& item.postoffice != null && item.postoffice.size() > 0) {
					setPostOfficeInfo(item.postoffice);
				}else{
					mApp.openToast(getContext(), "未获取到附近邮局信息，请您稍后尝试");
				}

			}

			@Override
			public void Start(httptaskresult result) {

				mApp.startLoading(getContext());

			}

			@Override
			public void Failure(httptaskresult result) {
				// Failure only clears the loading indicator; the list and the empty layout keep
				// their previous state.
				mApp.endLoading();
			}
		});
	}

	/**
	 * Tries, in order, the best enabled provider for fine accuracy and low power, then GPS, then
	 * network. It takes each one's last known fix and registers this listener for updates every
	 * 1000 ms, with 5 m for the best provider and 0 m for the fallbacks. The result is also stored
	 * in the location field, which onLocationChanged checks. Any exception, such as one raised
	 * when no provider is found, is logged and the field's current value is returned.
	 */
	public Location getLocation(Context context) {
		try {
			// 构建位置查询条件
			Criteria criteria = new Criteria();
			// 查询精度：高
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// 是否查询海拨：否
			criteria.setAltitudeRequired(false);
			// 是否查询方位角 : 否
			criteria.setBearingRequired(false);
			// 是否允许付费：是
			criteria.setCostAllowed(true);
			// 电量要求：低
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// 返回最合适的符合条件的provider，第2个参数为true说明 , 如果只有一个provider是有效的,则返回当前provider

			String provider = alm.getBestProvider(criteria, true);
			location = alm.getLastKnownLocation(provider);

			alm.requestLocationUpdates(provider, 1000, 5, this);
			if (location == null && alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				alm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,
						0, this);
				location = alm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null && alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				alm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						1000, 0, this);
				location = alm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}

		return this.location;
	}

	@Override
	public void onSentToBack() {
		// Stops location updates when the view goes to the background, so this listener is not
		// called while hidden.
		alm.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix triggers a request: if getLocation already stored one, later fixes
		// just update the coordinates without searching again.
		if (this.location == null) {
			setLocation(location);
			this.GetPostOfficeInfo();
		} else {
			setLocation(location);
		}
	}

	private void setLocation(Location location) {
		UleLog.debug(TAG, "setLocation");
		this.location = location;
		this.lat = location.getLatitude();
		this.lng = location.getLongitude();
		// Unregisters this listener from all providers, so updates stop after the first fix
		// delivered here.
		alm.removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public int getLifeCycle() {
		return 2;
	}

	@Override
	public View setRightView() {
		TextView select = new TextView(getContext());
		select.setText(R.string.choose_distance);
		select.setTextSize(16);
		select.setTextColor(getResources().getColor(R.color.white));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER;
		select.setGravity(Gravity.CENTER);

		select.setLayoutParams(params);
		// 11 dp converted to pixels and used as padding on every side, which gives the label a
		// larger touch area.
		int p=UtilTools.dip2Px(getContext(),11);
		select.setPadding(p, p, p, p);
		select.setClickable(true);
		select.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				send2SelectDistance();
			}
			
		});
		return select;
	}

	private void send2SelectDistance() {
		// Switches the shared container to the SelectDistance view; the range only changes when a
		// UleEventSelectDistance later reaches onUleEvent.
		container.switchView(SelectDistance.class);
	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.order_to_pay_post_in_nearby);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public boolean onUleEvent(UleEvent event, BaseWgt base, WGTContainer container) {
		switch (event.Event) {
			// A distance event stores its range and reruns getData, which checks the providers and
			// location again before sending a new request.
			case 3841:
				UleEventSelectDistance selectDistance = (UleEventSelectDistance) event;
				this.range = selectDistance.mRange;
				this.getData();
				break;
			case 3585:
				this.releaseResource();
				break;
			default:
				break;
		}

		// Returns true for every event code, including codes it does not handle.
		return true;
	}

	@Override
	public String getPageName() {
		return "POSTOFFICE";
	}
}
