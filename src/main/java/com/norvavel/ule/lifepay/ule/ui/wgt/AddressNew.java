/*
 * Holds three spinners for province, city and area, each backed by the list in mAreas at the same
 * index. Loading a level fills its spinner, and a selection at level 0 or 1 loads the next level
 * with the chosen area's id as parent, so the levels load one after another. When an address is
 * changed, mWantIds holds its three ids and select picks each one once its level is present,
 * whether setAddress comes before or after that load. Saving checks the fields, adds or modifies
 * on the server, then steps back or goes on to the order confirmation.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingAddAddressService;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetCityService;
import com.norvavel.ule.api.ule.service.AsyncShoppingListAddressService;
import com.norvavel.ule.api.ule.service.AsyncShoppingModifyAddService;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.ule.domain.AddressListViewModle;
import com.norvavel.ule.common.ule.domain.City;
import com.norvavel.ule.common.ule.domain.CityListViewModle;
import com.norvavel.ule.common.ule.domain.OrderConfirmInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a delivery address, or changes the one setAddress gives. Province, city and area are
 * chosen level by level from the server's areas (the children of "0" are the provinces). Opened
 * from the cart with its settle info (setData), a saved address goes on to the order
 * confirmation.
 */
public class AddressNew extends BaseWgtAdapter implements View.OnClickListener {
	private PostLifeApplication mApp;
	private EditText mName;
	private EditText mPhone;
	private EditText mDetail;
	private EditText mPostCode;
	private CheckBox mDefault;
	private Button mSave;
	/**
	 * Index 0 is province, 1 city and 2 area; mAreas and mWantIds use the same indexes.
	 */
	private Spinner[] mSpinners = new Spinner[3];
	/**
	 * The lists start empty so select and selected can run before the first answer arrives.
	 */
	@SuppressWarnings("unchecked")
	private List<City>[] mAreas = new List[] { new ArrayList<City>(), new ArrayList<City>(), new ArrayList<City>() };
	/** The ids to choose once their level loads, from the address being changed. */
	private String[] mWantIds = { "", "", "" };
	private Address mModify;
	private OrderConfirmInfo mSettleInfo;
	private final String clmId = "addressnew";

	public AddressNew(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		mApp = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.addressnew_layout, this);
		mName = (EditText) findViewById(R.id.addressnew_name);
		mPhone = (EditText) findViewById(R.id.addressnew_phone);
		mDetail = (EditText) findViewById(R.id.addressnew_detail);
		mPostCode = (EditText) findViewById(R.id.addressnew_postcode);
		mDefault = (CheckBox) findViewById(R.id.addressnew_default);
		mSave = (Button) findViewById(R.id.addressnew_save);
		mSpinners[0] = (Spinner) findViewById(R.id.addressnew_province);
		mSpinners[1] = (Spinner) findViewById(R.id.addressnew_city);
		mSpinners[2] = (Spinner) findViewById(R.id.addressnew_area);
		for (int i = 0; i < 3; i++) {
			final int level = i;
			mSpinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The area level has no child level, so only levels 0 and 1 load further.
					if (level < 2) {
						// A new province reloads the cities, and a selection among those then
						// reloads the areas.
						loadAreas(level + 1, mAreas[level].get(position).cityId);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		mSave.setOnClickListener(this);
		// Loading starts at the top level when the screen is built; every lower level waits for a
		// selection above it.
		loadAreas(0, "0");
	}

	/** The address to change. */
	public void setAddress(Address address) {
		// A non-null mModify makes save modify this address instead of adding a new one.
		mModify = address;
		mName.setText(address.userName);
		mPhone.setText(address.phoneNumber);
		mDetail.setText(address.userAddress);
		mPostCode.setText(address.postalCode);
		// Only the value "1" marks the primary address and checks the box.
		mDefault.setChecked("1".equals(address.ismyprimaryaddress));
		mWantIds = new String[] { address.provinceId, address.cityId, address.areaId };
		// Levels already loaded are selected now; the others are picked by loadAreas when their
		// answers arrive.
		for (int i = 0; i < 3; i++) {
			select(i);
		}
		// changeTitleText keeps this title, so titleString returns it even if the wgt is not on
		// top yet.
		changeTitleText(getResources().getString(R.string.addressmodify_title));
	}

	/** The cart's settle info: once saved, the order is confirmed with the new address. */
	public void setData(OrderConfirmInfo settleInfo) {
		mSettleInfo = settleInfo;
	}

	private void loadAreas(final int level, String parentId) {
		AsyncShoppingGetCityService service = new AsyncShoppingGetCityService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				clmId + PostLifeApplication.MSGID, mApp.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(), parentId);
		service.setGetCityServiceLinstener(new AsyncShoppingGetCityService.GetCityServiceLinstener() {
			@Override
			public void Success(httptaskresult result, CityListViewModle item) {
				if (item != null && item.returnCode == 0) {
					// The new list replaces the level's old one, keeping mAreas in the same order
					// as the adapter's names for position lookups.
					mAreas[level] = item.cityInfo;
					List<String> names = new ArrayList<String>();
					for (City c : item.cityInfo) {
						names.add(c.cityName);
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, names);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mSpinners[level].setAdapter(adapter);
					// Picks the wanted id if setAddress gave one for this level.
					select(level);
				}
			}

			@Override
			public void Start(httptaskresult result) {
			}

			@Override
			public void Failure(httptaskresult result) {
				// Area loads show no loading indicator, so a failure only shows the toast.
				mApp.openToast(getContext(), getResources().getString(R.string.net_error));
			}
		});
		service.getData();
	}

	/** Chooses the wanted id of the level when the level has it. */
	private void select(int level) {
		List<City> areas = mAreas[level];
		for (int i = 0; i < areas.size(); i++) {
			// Every entry is compared; when none matches, the spinner keeps its current selection.
			if (areas.get(i).cityId.equals(mWantIds[level])) {
				mSpinners[level].setSelection(i);
			}
		}
	}

	private City selected(int level) {
		// The spinner's position and mAreas are set at different times, so the position is checked
		// against the list; out of range or no selection gives null.
		int i = mSpinners[level].getSelectedItemPosition();
		return i < 0 || i >= mAreas[level].size() ? null : mAreas[level].get(i);
	}

	@Override
	public void onClick(View v) {
		final Address address = new Address();
		address.userName = mName.getText().toString().trim();
		address.phoneNumber = mPhone.getText().toString().trim();
		address.userAddress = mDetail.getText().toString().trim();
		address.postalCode = mPostCode.getText().toString().trim();
		address.ismyprimaryaddress = mDefault.isChecked() ? "1" : "0";
		City province = selected(0), city = selected(1), area = selected(2);
		// Checks run in this order and only the first failure is shown: name, phone, the three
		// levels, then the detail.
		if (TextUtils.isEmpty(address.userName)) {
			mApp.openToast(getContext(), "请输入收货人姓名");
		} else if (!address.phoneNumber.matches("1\\d{10}")) {
			mApp.openToast(getContext(), "请输入正确的手机号码");
		} else if (province == null || city == null || area == null) {
			mApp.openToast(getContext(), "请选择所在地区");
		} else if (TextUtils.isEmpty(address.userAddress)) {
			mApp.openToast(getContext(), "请输入详细地址");
		} else {
			// Ids and names are copied only after every check has passed.
			address.provinceId = province.cityId;
			address.provinceName = province.cityName;
			address.cityId = city.cityId;
			address.cityName = city.cityName;
			address.areaId = area.cityId;
			address.areaName = area.cityName;
			save(address);
		}
	}

	private void save(Address address) {
		String server = PostLifeApplication.config.SERVER_ULE;
		String msgId = clmId + PostLifeApplication.MSGID;
		String devInfo = PostLifeApplication.dev.deviceInfo.deviceinfojson();
		// A changed address keeps the id of the one being changed; a new one is sent without an
		// id.
		if (mModify != null) {
			address.addressId = mModify.addressId;
			AsyncShoppingModifyAddService service = new AsyncShoppingModifyAddService(server, PostLifeApplication.domainAppinfo,
					PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, msgId, mApp.config.marketId, devInfo, address);
			// Add and modify share saved and failed, so their outcomes are handled the same way.
			service.setModifyAddServiceLinstener(new AsyncShoppingModifyAddService.ModifyAddServiceLinstener() {
				@Override
				public void Success(httptaskresult result, ResultViewModle item) {
					saved(item);
				}

				@Override
				public void Start(httptaskresult result) {
					mApp.startLoading(getContext());
				}

				@Override
				public void Failure(httptaskresult result) {
					failed();
				}
			});
			service.getData();
		} else {
			AsyncShoppingAddAddressService service = new AsyncShoppingAddAddressService(server, PostLifeApplication.domainAppinfo,
					PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, msgId, mApp.config.marketId, devInfo, address);
			service.setAddAddressServiceLinstener(new AsyncShoppingAddAddressService.AddAddressServiceLinstener() {
				@Override
				public void Success(httptaskresult result, ResultViewModle item) {
					saved(item);
				}

				@Override
				public void Start(httptaskresult result) {
					mApp.startLoading(getContext());
				}

				@Override
				public void Failure(httptaskresult result) {
					failed();
				}
			});
			service.getData();
		}
	}

	private void failed() {
		mApp.endLoading();
		mApp.openToast(getContext(), getResources().getString(R.string.net_error));
	}

	private void saved(ResultViewModle item) {
		mApp.endLoading();
		// A null answer also counts as a failure; handleResult does nothing for null and the toast
		// gets empty text.
		if (item == null || item.returnCode != 0) {
			handleResult(item);
			mApp.openToast(getContext(), item == null ? "" : item.returnMessage);
		} else if (mSettleInfo != null) {
			goOrderConfirm();
		} else {
			hideSoftKeyword();
			container.stepBack();
		}
	}

	/** The primary address, or the first, goes to the order confirmation of the settle info. */
	private void goOrderConfirm() {
		AsyncShoppingListAddressService service = new AsyncShoppingListAddressService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				clmId + PostLifeApplication.MSGID, mApp.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.domainUser.userID);
		service.setListAddressServiceLinstener(new AsyncShoppingListAddressService.ListAddressServiceLinstener() {
			@Override
			public void Success(httptaskresult result, AddressListViewModle item) {
				mApp.endLoading();
				// An empty list or a failed answer only ends the loading, and nothing is opened.
				if (item != null && item.returnCode == 0 && item.addressInfo.size() > 0) {
					// Starts from the first address and takes each one marked "1", so with several
					// primaries the last one wins.
					Address address = item.addressInfo.get(0);
					for (Address a : item.addressInfo) {
						if ("1".equals(a.ismyprimaryaddress)) {
							address = a;
						}
					}
					OrderConfirm wgt = (OrderConfirm) container.switchView(OrderConfirm.class);
					if (wgt != null) {
						// This screen is passed to expireWgt only when the switch gave an
						// OrderConfirm.
						container.expireWgt(AddressNew.this);
						wgt.setData(mSettleInfo, address);
					}
				}
			}

			@Override
			public void Start(httptaskresult result) {
				// saved has already ended the loading, so this request starts it again.
				mApp.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				failed();
			}
		});
		service.getData();
	}

	@Override
	public boolean needLogin() {
		return true;
	}

	@Override
	public void onSentToBack() {
		hideSoftKeyword();
	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.addressnew_title);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public String getPageName() {
		return "ADDRESSNEW";
	}
}
