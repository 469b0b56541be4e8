/*
 * Each time the screen comes to front it asks the server for the user's addresses and builds a
 * fresh adapter from the answer. The chosen address id is kept in mAddressId, so it survives
 * reloads and reaches an adapter built later. Tapping a row opens AddressNew filled with that
 * address, and the button opens it empty. An address picked through the adapter is sent as an
 * event through the container before this screen steps back.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingListAddressService;
import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.ule.domain.AddressListViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.adapter.AddressListAdapter;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAddressInfo;

/**
 * The user's delivery addresses. From the personal centre (isFromMain) it marks the primary one;
 * from an order it marks the chosen one, and choosing another sends it back (event 1543). A row
 * opens the address for change; the button adds one. The list is loaded each time it comes to
 * front.
 */
public class AddressList extends BaseWgtAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
	private PostLifeApplication mApp;
	private ListView mListView;
	private Button mNewAddress;
	private AddressListAdapter mAdapter;
	/**
	 * Handed to each new adapter, so it must be set before the list loads to take effect on that
	 * load.
	 */
	private boolean isFromMain = true;
	private String mAddressId = "";
	private final String clmId = "addresslist";

	public AddressList(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		mApp = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.addresslist_layout, this);
		mListView = (ListView) findViewById(R.id.address_listview);
		mNewAddress = (Button) findViewById(R.id.address_list_new);
		mNewAddress.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	public void setIsFromMain(boolean isFromMain) {
		this.isFromMain = isFromMain;
	}

	/** The address the order uses now, marked as chosen. */
	public void setmAddressId(String addressId) {
		mAddressId = addressId;
		// Before the first load there is no adapter; the id then waits in mAddressId until
		// showAddresses passes it on.
		if (mAdapter != null) {
			mAdapter.setSelectAddressId(addressId);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void loadData() {
		// The message id is this screen's clmId joined to the application's MSGID.
		AsyncShoppingListAddressService service = new AsyncShoppingListAddressService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				clmId + PostLifeApplication.MSGID, mApp.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.domainUser.userID);
		service.setListAddressServiceLinstener(new AsyncShoppingListAddressService.ListAddressServiceLinstener() {
			@Override
			public void Success(httptaskresult result, AddressListViewModle item) {
				mApp.endLoading();
				// A return code other than 0 goes to handleResult, which logs out on a lost
				// session, and the server's message is shown; a null answer only ends the loading.
				if (item != null && item.returnCode == 0) {
					showAddresses(item);
				} else if (item != null) {
					handleResult(item);
					mApp.openToast(getContext(), item.returnMessage);
				}
			}

			@Override
			public void Start(httptaskresult result) {
				mApp.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				mApp.endLoading();
				mApp.openToast(getContext(), getResources().getString(R.string.net_error));
			}
		});
		service.getData();
	}

	private void showAddresses(AddressListViewModle item) {
		// A new adapter is built per load, so the rows always match the latest answer.
		mAdapter = new AddressListAdapter(getContext(), R.layout.list_address, item.addressInfo, isFromMain);
		mAdapter.setSelectAddressId(mAddressId);
		mAdapter.setOnAddressClickListener(new AddressListAdapter.OnAddressClickListener() {
			@Override
			public void onOnAddressClick(Address address) {
				// Kept so the choice is still marked if this list loads again.
				mAddressId = address.addressId;
				// The event is raised before stepping back, while this wgt is still in the
				// container.
				container.alertUleEvent(new UleEventAddressInfo(address));
				container.stepBack();
			}
		});
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// switchView may give null, and then no address is handed over.
		AddressNew wgt = (AddressNew) container.switchView(AddressNew.class);
		if (wgt != null) {
			wgt.setAddress(mAdapter.getItem(position));
		}
	}

	@Override
	public void onClick(View v) {
		container.switchView(AddressNew.class);
	}

	@Override
	public void onBringToFront() {
		// Loading on every return shows addresses that were just added or changed in AddressNew.
		loadData();
	}

	@Override
	public boolean needLogin() {
		return true;
	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.addresslist_title);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public String getPageName() {
		return "ADDRESSLIST";
	}
}
