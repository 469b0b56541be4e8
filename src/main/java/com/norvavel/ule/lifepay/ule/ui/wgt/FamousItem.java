/*
 * Shows the products of one special-sale promotion in a grid and pages them in as the user
 * scrolls. startFromAction receives the comma-joined listing ids and their count, and getData(ids,
 * count) stores them in listIds and page.total before it sends the first request. Each request
 * passes listIds and the page's start and end to an AsyncShoppingMutipleItemService. That
 * service's Start, Success and Failure callbacks show or hide the loading indicator and append
 * results to the adapter. isLoadingData stays true from a request until its callback, so onScroll
 * cannot start overlapping fetches. Tapping a product opens PrdDetail for its listId.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingMutipleItemService;
import com.norvavel.ule.common.ule.domain.Product;
import com.norvavel.ule.common.ule.domain.ProductDetailListViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.adapter.FamousSaleItemAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;

import java.util.List;
import java.util.Map;

/*
 * 特卖专场列表
 */
public class FamousItem extends BaseWgt implements AbsListView.OnScrollListener,
		AsyncShoppingMutipleItemService.MutipleItemServiceLinstener, AdapterView.OnItemClickListener {
	private PostLifeApplication app;
	private GridView gridView;
	private FamousSaleItemAdapter adapter;
	
	private Page page;
	/**
	 * Set before each request and cleared in every Success and Failure branch; onScroll checks it
	 * so a second fetch cannot start while one is in flight.
	 */
	private boolean isLoadingData=false;
	private String listIds;
	public FamousItem(Context context) {
		super(context);
		
	}
	public FamousItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public FamousItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	/**
	 * Entry point for a new list: page is created only if it is absent, so an existing Page keeps
	 * its position and only gets a new total.
	 */
	public void getData(String ids, int count){
		listIds = ids;
		if (page == null) {
			page = new Page();
			
		}
		page.total = count;
		getData();
	}
	
	private void getData(){
		isLoadingData = true;
		// Requests the range page.start to page.end of listIds; the results arrive through the
		// listener set on the next line, not as a return value.
		AsyncShoppingMutipleItemService service = 
				new AsyncShoppingMutipleItemService(PostLifeApplication.config.SERVER_ULE,PostLifeApplication.domainAppinfo,PostLifeApplication.domainUser , PostLifeApplication.dev
						.deviceInfo,"",PostLifeApplication.config.marketId,"",listIds,page.start,page.end);
		service.setMutipleItemServiceLinstener(this);
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setData(List<Product> datas) {
		if (adapter == null) {
			adapter = new FamousSaleItemAdapter(getContext());
			gridView.setAdapter(adapter);
			
		}
		
		// Appends rather than replaces, so each page of results extends the grid.
		adapter.addDatas(datas); 
		
	}
	
	@Override
	protected void initView(Context content) {
		app = (PostLifeApplication) content.getApplicationContext();
		
		inflate(content, R.layout.wgt_famous_item, this);
		// page is created here, so getData(ids, count) normally only updates its total.
		page = new Page();
		this.gridView = (GridView) this.findViewById(R.id.famous_item_gv);
		gridView.setVerticalFadingEdgeEnabled(false);

		gridView.setOnScrollListener(this);
		adapter = new FamousSaleItemAdapter(getContext());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onBringToFront() {

	}

	@Override
	public void onSentToBack() {

	}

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
		return 2;
	}
	
	@Override
	public boolean needLogin() {
		return false;
	}
	
	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.special_title);
	}
	
	@Override
	protected boolean needTitle() {
		return true;
	}
	
	@Override
	protected void startFromAction(Map<String, Object> parms) {
		UleLog.error("listid", parms.get("multeListCount")+"");
		String list_ids  = (String) parms.get("multeListId");
		Object count = parms.get("multeListCount");
		
		// FamousSaleEx.onItemClick puts both keys, and the count arrives boxed as an Integer from
		// listingId.size(), so the cast matches; if either key is missing no request is made, but
		// the title still changes.
		if (list_ids != null && count != null) {
			
			int listCount = (Integer) count;
			getData(list_ids, listCount);
		}
		
		String title = (String) parms.get("title");
		changeTitleText(title);
	}
	
	@Override
	public String getPageName() {
		return "SPECIALLIST";
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// load the next page when close to the end of the grid
		if (totalItemCount > visibleItemCount) {
			
			// Fires when three or fewer items remain below the visible window, e.g. total 20,
			// visible 6 and first 11 give 20 - 6 - 11 = 3; the outer check skips grids that fit on
			// screen.
			if (totalItemCount - visibleItemCount - firstVisibleItem <= 3 && !isLoadingData) {
				// page.increase() runs before the request so getData reads the next range; the
				// page.decrease() calls in Success and Failure pair with it when the server
				// reports an error or the call fails.
				if (page.PageIndex < page.PageCount()) {
					
					page.increase();
					
					getData();
				}
				
			}
		}
	}
	
	@Override
	public void Start(httptaskresult what) {
		
		app.startLoading(getContext());
	}

	@Override
	public void Success(httptaskresult result, ProductDetailListViewModle item) {
		
		app.endLoading();
		if (item == null) {
			app.openToast(getContext(), getContext().getString(R.string.net_error));
			isLoadingData = false;
		}
		else {
			// Integer.valueOf("0000") is 0, so any nonzero code is treated as a server error and
			// its returnMessage is shown.
			if(item.returnCode !=  Integer.valueOf("0000").intValue()){
				app.openToast(getContext(),item.returnMessage);
				page.decrease();
				isLoadingData = false;
			}
			else {
				
				// An empty result shows a toast and binds nothing.
				if(item.listInfos.size()<=0){
					app.openToast(getContext(),"暂无商品");
					isLoadingData = false;
					
				}else{
					setData(item.listInfos);
					isLoadingData = false;

				}
				
			}
		}
	}

	@Override
	public void Failure(httptaskresult what) {
		
		app.endLoading();
		app.openToast(getContext(), getContext().getString(R.string.net_error));
		page.decrease();
		isLoadingData = false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The item at this position is cast to Product.
		Product data = (Product) parent.getAdapter().getItem(position);
		
		if (data != null) {
			// switchView's result is null-checked before PrdDetail is asked to load the product by
			// its listId.
			PrdDetail wgt = (PrdDetail) container.switchView(PrdDetail.class.getName());
			if(wgt != null){
				wgt.getdata("", String.valueOf(data.listId));

			}

		}
		
		
	}
}
