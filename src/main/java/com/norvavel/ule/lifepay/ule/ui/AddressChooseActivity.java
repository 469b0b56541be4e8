/*
 * Lets the user pick a payment area and hands it back to the calling screen. onCreate reads the
 * optional extras, then starts the area request; a successful reply flows through
 * getLifeProvinceList, which groups the areas by province, and then through showView, which builds
 * the list. The adapter calls back into setSelectCity when a city is tapped, and that call ends
 * the activity with the chosen LifeArea as its result. Back presses and container events go to the
 * WGTContainer first.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.life.service.AsyncGetPayLifeAreaServiceNew;
import com.norvavel.ule.common.life.domain.LifeArea;
import com.norvavel.ule.common.life.domain.LifeAreaViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.adapter.ACCityAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.ACProvinceAdapter;
import com.norvavel.ule.lifepay.ule.ui.obj.LifeProvince;
import com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventNetwork;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缴费地址选择
 * 
 */
public class AddressChooseActivity extends Base implements ACCityAdapter.ACCitySelectListener,
		WGTContainer.OnContainerEventListener {

	private WGTContainer container;
	private ListView mProvinceLV;
	private ACProvinceAdapter adapter;
	/**
	 * Keyed by province name; each LifeProvince collects its areas in citydata, keyed by area
	 * name.
	 */
	private Map<String, LifeProvince> data = new HashMap<String, LifeProvince>();
	/**
	 * Display order of provinces. Apart from a province moved to the front, the order follows
	 * HashMap iteration, so it is unspecified.
	 */
	private ArrayList<LifeProvince> mProviceLsit = new ArrayList<LifeProvince>();
	private PostLifeApplication app;
	private TextView mACTitle;

	/**
	 * Passed as the last argument of the area request; it stays "" when no extras were supplied.
	 */
	private String subType = "";// 显示与某个区域id
	/**
	 * Optional default area from the caller; its province is listed first and it is given to the
	 * adapter.
	 */
	private LifeArea lifeArea = null;
	private LifeProvince lifeProvice = null;

	public int pick_type;
	private final String TAG = "AddressChooseActivity";

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.ulife_addresschoose_layout);
		app = (PostLifeApplication) getApplicationContext();
		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			pick_type = bundle.getInt("modeType");
			subType = bundle.getString("addresschoose_subtype_key");
			lifeArea = (LifeArea) bundle.getSerializable("addresschoose_defaultarea_key");

			UleLog.debug(TAG, "pick_type" + pick_type);
			UleLog.debug(TAG, "subType" + subType);
			UleLog.debug(TAG, "lifeArea" + lifeArea);
		}

		container = (WGTContainer) findViewById(R.id.life_container);
		container.setOnContainerEventListener(this);
		getCityAreaNew();
	}

	/**
	 * 生活缴费 省份列表
	 * 
	 * @param lifeInfo
	 */
	private void getLifeProvinceList(List<LifeArea> lifeInfo) {
		// 以省为key将数据分开
		for (LifeArea area : lifeInfo) {
			// Reuses the entry built for an earlier area of the same province, so each province
			// appears once.
			LifeProvince lifeProvice = data.get(area.province);
			if (lifeProvice == null) {
				lifeProvice = new LifeProvince();
				lifeProvice.province = area.province;
			}

			// A later LifeArea with the same area name in the same province replaces the earlier
			// one.
			lifeProvice.citydata.put(area.area, area);
			data.put(area.province, lifeProvice);
		}

		for (Map.Entry<String, LifeProvince> entry : data.entrySet()) {
			LifeProvince lifeProvice = entry.getValue();
			// Called only after every area has been grouped, so each province sees its complete
			// citydata.
			lifeProvice.getCity();

			if (lifeArea != null && lifeArea.province.equals(lifeProvice.province)) {
				this.lifeProvice = lifeProvice;
			} else {
				mProviceLsit.add(lifeProvice);
			}
		}
		// If no province matches the default area, or there is no default, nothing is moved to the
		// front.
		if (this.lifeProvice != null) {
			mProviceLsit.add(0, this.lifeProvice);
		}
		showView();
	}

	/**
	 * Views are looked up only here, after the data has arrived, so mACTitle and mProvinceLV stay
	 * null until the first successful reply.
	 */
	private void showView() {
		mACTitle = (TextView) findViewById(R.id.ac_addresschoose_title);
		mProvinceLV = (ListView) findViewById(R.id.ac_province_lv);
		mProvinceLV.setVerticalFadingEdgeEnabled(false);
		mACTitle.setVisibility(View.VISIBLE);

		adapter = new ACProvinceAdapter(this);
		adapter.setonACCitySelectListener(this);
		adapter.setLifeArea(lifeArea);
		mProvinceLV.setAdapter(adapter);
		adapter.setData(mProviceLsit);
	}

	@Override
	public void setSelectCity(LifeArea lifeArea) {
		// Only pick_type 1 saves the choice to shared preferences. If serialization throws
		// IOException, the error is printed and the result is still returned.
		if (pick_type == 1) {
			try {
				app.setSharedPreferences("citychoose_key", UtilTools.toString(lifeArea));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The caller reads the selected LifeArea from this extra in its result handler.
		Intent data = new Intent();
		data.putExtra("addresschoose_resultcode_key", lifeArea);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	// 获取城市列表
	private void getCityAreaNew() {
		AsyncGetPayLifeAreaServiceNew service = new AsyncGetPayLifeAreaServiceNew(
				PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				TAG + PostLifeApplication.msgid,
				PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), subType);
		service.setGetPayLifeAreaServiceLinstener(new AsyncGetPayLifeAreaServiceNew.GetPayLifeAreaServiceLinstenerNew() {
			@Override
			public void Success(httptaskresult result, LifeAreaViewModle item) {
				app.endLoading();
				// The list is built only for a returnCode of "0000" with areas present. An empty
				// list shows a toast and closes the screen; any other code just hides the loading
				// indicator and leaves the screen empty.
				if (item != null && item.returnCode.equals("0000")) {
					if (item.lifeInfo == null || item.lifeInfo.size() == 0) {
						app.openToast(AddressChooseActivity.this, "暂无城市");
						finish();
					} else {
						getLifeProvinceList(item.lifeInfo);
					}
				}
			}

			@Override
			public void Start(httptaskresult result) {
				app.startLoading(AddressChooseActivity.this);
			}

			@Override
			public void Failure(httptaskresult result) {
				app.endLoading();
				String msg = "获取城市失败";
				app.openToast(AddressChooseActivity.this, msg);
				finish();
			}
		});
		// The loading indicator is shown by the Start callback, not here. Exceptions thrown by
		// getData are only printed.
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void jumpInner(Action act) {

	}

	@Override
	protected void notifyNetworkChange(boolean isAvailable) {
		// Network availability changes are forwarded to the container as an event; they are
		// dropped before the container is bound in onCreate.
		UleEventNetwork e = new UleEventNetwork(isAvailable);
		if (container != null) {
			container.alertUleEvent(e);
		}
	}

	@Override
	public void onWgtChange(BaseWgt wgt) {

	}

	@Override
	public void onTitleBackClick() {

	}

	@Override
	public boolean onUleEvent(WGTContainer wgt, UleEvent event) {
		boolean isHandled = false;
		// Only event code 4608 is handled: it is cast to UleEventAction and its action is passed
		// to jump. All other codes return false.
		switch (event.Event) {
		case 4608: {
			isHandled = true;
			UleEventAction e = (UleEventAction) event;
			jump(e.act);
		}
			break;
		default:
			break;
		}
		return isHandled;
	}

	@Override
	public void onBackPressed() {
		// The container gets the first chance to consume back; the default back behaviour runs
		// when it declines or does not exist.
		if (container == null || !container.back()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onBackToEnd() {
		finish();
	}
}
