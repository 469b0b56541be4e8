/*
 * Shows a paged list of products inside a WGTContainer and opens a product's detail page when a
 * row is tapped. startFromAction reads "listDataType" and picks the source: a topic key whose
 * index entries are joined into an id string, a given id string, a barcode search, or the browse
 * history ids kept in SharedPreferences. Every id-based source ends in getData, which fetches
 * product details for the current page of prdlistid; the barcode source uses getBarcodeData
 * instead. The adapter calls NextPage for more rows, and haspage advances the shared Page before
 * the same fetch repeats. hadData and nohadData switch between the list built in setView and the
 * empty view built in setEmptyView.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetIndexService;
import com.norvavel.ule.api.ule.service.AsyncShoppingItemsByNationalNumService;
import com.norvavel.ule.api.ule.service.AsyncShoppingMutipleItemService;
import com.norvavel.ule.common.base.domain.IndexItem;
import com.norvavel.ule.common.base.domain.IndexViewModleV4;
import com.norvavel.ule.common.ule.domain.Product;
import com.norvavel.ule.common.ule.domain.ProductDetailListViewModle;
import com.norvavel.ule.common.ule.domain.ProductListViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.adapter.PrdListAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.onNextPagerListener;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.List;
import java.util.Map;

/***
 * 商品列表
 * 
 * @ClassName: IndexPrdList
 * 
 */

public class IndexPrdList extends BaseWgt  implements onNextPagerListener{

	/**
	 * Tag passed to UleLog in startFromAction.
	 */
	public static final String DES = "IndexPrdList";
	
	
	/**
	 * 全局对象
	 */
	private PostLifeApplication uleappcontext;
	/**
	 * 专题数据请求
	 */
	private AsyncShoppingGetIndexService infoGet = null;
	/**
	 * Topic key for type 1, sent by getsectionkeydata to fetch the topic's index entries.
	 */
	private String sectionkey = "";
	/**
	 * Comma-separated product ids that getData sends for each page; set by getdata(String, int) or
	 * built by mergsearchkeys.
	 */
	private String prdlistid = "";
	/**
	 * Barcode for type 3, set in startFromAction before getBarcodeData runs.
	 */
	private String barcode = "";
	/**
	 * 商品列表id数量
	 */
	private int prdlistidcount = 0;
	/**
	 * 根据商品id请求商品详细列表
	 */
	private AsyncShoppingMutipleItemService mutipleitemservice= null;
	/**
	 * 商品列表适配器
	 */
	private PrdListAdapter listAdapter;
	/**
	 * Created in setView, so it exists only after initView has run.
	 */
	private ListView listView;
	
	/**
	 * Prefix of the message id sent with each request, and passed on to the detail page.
	 */
	private String clmId = "";
	/**
	 * 根据不同的type进行不同的处理
	 *<br>1：专题列表</br>
	 *<br>2：收藏列表</br>
	 *<br>3：扫码结果</br>
	 *<br>4：浏览历史</br>
	 */
	private int type = 1;
	
	private final String TAG = "IndexPrdList";
	
	
	public IndexPrdList(Context context) {
		super(context);
	}

	public IndexPrdList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexPrdList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	/**
	 * 列表页面初始化
	 */
	private void init(){
		// The application object supplies the loading indicator, toasts and market id used by
		// every request below.
		uleappcontext = (PostLifeApplication) getContext().getApplicationContext();
		mPage=new Page();
		isFirst=true;
	}
	
	/**
	 * 
	 * @Title: setClmId
	 * @Description: 设置其它列表进来的clm_id
	 * @param clm_id
	 * @return void
	 */
	public void setClmId(String clm_id){
		this.clmId = clm_id;
	}
	
	private String getClmId(){
		// A null id would become the text "null" when getClmId()+MSGID is concatenated, so it is
		// replaced with "" first.
		if(clmId == null){
			clmId = "";
		}
		return clmId;
	}
	
	/***
	 * 
	 * @Title: getdata
	 * @Description: 从专题获取
	 * @param sectionKey 默认专题key
	 * @return void 返回类型
	 */
	public void getdata(String sectionKey){
		this.sectionkey = sectionKey;
		// A fresh Page restarts paging for the new topic, so older page counters never apply to
		// it.
		mPage = new Page();
		getsectionkeydata();
	}

	/***
	 * 
	 * @Title: getdata
	 * @Description: 多个listID获取
	 * @param listid
	 * @param listidcount
	 * @return void 返回类型
	 */
	public void getdata(String listid, int listidcount) {
		this.prdlistid = listid;
		prdlistidcount = listidcount;
		// Resetting the Page makes the first request cover the first page of the new id list.
		mPage = new Page();
		getData();
	}
	
	

	/**
	 * 
	 * @Title: getsectionkeydata
	 * @Description: 请求专题数据
	 */
	private void getsectionkeydata() {
		infoGet = new AsyncShoppingGetIndexService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, sectionkey,
				PostLifeApplication.dev.deviceInfo,getClmId()
						+ PostLifeApplication.MSGID,
				uleappcontext.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson());
		infoGet.setGetIndexServiceLinstener(new AsyncShoppingGetIndexService.GetIndexServiceLinstener() {

			@Override
			// 取得数据
			public void Success(httptaskresult result, IndexViewModleV4 item) {
				// A return code of 0 means success; any other code shows the server message and,
				// if nothing was shown yet, the empty view.
				if(item.returnCode==0){
					mergsearchkeys(item);
					// The id string is ready now, so the product details can be fetched; the
					// loading indicator started in Start stays up until getData's callback ends
					// it.
					getSectionKeyProduct(false);
				}else{
					uleappcontext.endLoading();
					uleappcontext.openToast(getContext(), item.returnMessage);
					nohadData();
				}
			}

			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.endLoading();
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
				// On a first load this shows the empty view; once rows are on screen, nohadData
				// changes nothing.
				nohadData();
			}
		});
		try {
			infoGet.getData();
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	}

	/**
	 * 
	 * @Title: mergsearchkeys
	 * @Description: 合并专题返回的商品id
	 * @param item 专题数据
	 * @return void 无
	 */
	private void mergsearchkeys(IndexViewModleV4 item) {
		// Rebuilds the id list from scratch, so ids from a previous topic never remain.
		this.prdlistid = "";
		prdlistidcount = 0;
		for (int i = 0; i < item.indexInfo.size(); i++) {
			this.prdlistidcount++;
			IndexItem model = item.indexInfo.get(i);
			// Each entry's attribute3 is added with a trailing comma: entries "11", "12", "13"
			// give "11,12,13," and a count of 3.
			this.prdlistid = prdlistid + model.attribute3 + ",";
		}
	}

	/***
	 * 
	 * @Title: getSectionKeyProduct
	 * @Description: 根据提供的id返回列表
	 * @return void 返回类型
	 */
	private void getSectionKeyProduct(boolean isPage) {
		// post runs getData later on the UI thread instead of inside the network callback.
		post(new Runnable() {
			public void run() {
				getData();
			}
		});
	}
	
	/**
	 * 供扫码结果用
	 */
	private void getBarcodeData(){
		// Searches by barcode for the range mPage.start to mPage.end, so it also serves later
		// pages.
		AsyncShoppingItemsByNationalNumService service = new AsyncShoppingItemsByNationalNumService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo,
				"BARCODE",
				uleappcontext.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), barcode,mPage.start,mPage.end);
		service.setItemsByNationalNumServiceLinstener(new AsyncShoppingItemsByNationalNumService.ItemsByNationalNumServiceLinstener() {
			
			@Override
			public void Success(httptaskresult result, ProductListViewModle item) {
				uleappcontext.endLoading();
				if(item.returnCode==0&&item.listinfo!=null&&item.listinfo.listInfos.size()>0){
					// Here the server's total count bounds paging; in getData the number of ids
					// does.
					mPage.total=item.listinfo.totalCount;
						showdata(item.listinfo.listInfos);
				}else{
					// mPage.decrease() steps the page counter back after the failed request.
					mPage.decrease();
					nohadData();
					uleappcontext.openToast(getContext(), item.returnMessage);
				}
			}
			
			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}
			
			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.endLoading();
				// Unlike the error branch, a network failure shows neither a toast nor the empty
				// view.
				mPage.decrease();
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 
	 * @Title: getData
	 * @Description: 根据商品id请求商品列表
	 * @return void 返回类型
	 */
	private void getData(){
		// prdlistid holds all ids, and mPage.start and mPage.end choose the slice for this page.
		mutipleitemservice = new AsyncShoppingMutipleItemService(PostLifeApplication.config.SERVER_ULE,PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo,
				getClmId() + PostLifeApplication.MSGID,
				uleappcontext.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				this.prdlistid,
				mPage.start,mPage.end);
		mutipleitemservice.setMutipleItemServiceLinstener(new AsyncShoppingMutipleItemService.MutipleItemServiceLinstener() {
			@Override
			public void Success(httptaskresult arg0,
					ProductDetailListViewModle item) {
				uleappcontext.endLoading();
				if (item.returnCode == 0) {
					// The total is the number of ids held locally, which haspage compares with
					// mPage.start to find the last page.
					mPage.total=prdlistidcount;
					if (item.listInfos != null&&item.listInfos.size()>0) {
							showdata(item.listInfos);
					} else {
						nohadData();
					}
				} else {
					mPage.decrease();
					uleappcontext.openToast(getContext(), item.returnMessage);
					nohadData();
				}
			}

			@Override
			public void Start(httptaskresult arg0) {
			}

			@Override
			public void Failure(httptaskresult arg0) {
				uleappcontext.endLoading();
				mPage.decrease();
			}
		});
		try {
			mutipleitemservice.getData();
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	}
	
	/**
	 * 加载商品
	 * @Title: showdata
	 * @param l
	 */
	private void showdata(List<Product> l)
	{
		hadData();
		// The first result creates the adapter and gives it mPage, so the adapter and haspage work
		// on the same Page object.
		if(listAdapter==null){
			listAdapter=new PrdListAdapter(getContext(), R.layout.prd_list_item, l);
			listAdapter.setOnNextPageListener(this, mPage);
			listAdapter.notifyDataSetChanged();
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The adapter stores the row's cache object as the view tag; the white header
					// row from topView has no tag, so a tap on it opens nothing.
					PrdListAdapter.orderListItemcache productitem=(PrdListAdapter.orderListItemcache) view.getTag();
					if(productitem!=null)
					{
						gotoPrd(productitem.product);
					}
				}
			});
		}else{
			listAdapter.notifyDataSetChanged();
			// Later pages pass their products to the existing adapter through setData.
			listAdapter.setData(l);
		}
	}
	
	/**
	 * 打开商品详情
	 * @Title: gotoPrd
	 * @param product
	 * @return void 返回类型
	 */
	private void gotoPrd(Product product){
		hideSoftKeyword();
		if(product!=null){
			// The widget must sit directly inside a WGTContainer, which swaps in the PrdDetail
			// view.
			WGTContainer container = (WGTContainer) getParent();
			if(container !=null){
				// 从浏览历史进入时设置埋点标记
				if(type == 4){
					PostLifeApplication.ITEM_TRACK = "HISTORY";
				}
				PrdDetail itemInfo = (PrdDetail) container.switchView(PrdDetail.class);
				if(itemInfo!=null){
					itemInfo.getdata(clmId, String.valueOf(product.listId));
				}
			}
		}
	}
	
	public void UleEventEntry(WGTContainer container, UleEvent event) {
		// Only event 3585 is handled; every other event is ignored.
		switch (event.Event) {
		case 3585:
			releaseResource();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initView(Context context) {
		// init must run first: setView and setEmptyView build their views from uleappcontext,
		// which init sets.
		init();
		setView();
		setEmptyView();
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
		return 0;
	}

	@Override
	public int getLifeCycle() {
		return 2;
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	/**
	 * 
	 * @Title: releaseResource
	 * @Description: 释放所有资源
	 * @return void
	 */
	public void releaseResource(){
		
		
	}
	
	/**
	 * 分页
	 * @Title: NextPage
	 */
	public void NextPage(Page page){
		// haspage advances the page; when it returns false, the loading indicator is ended and no
		// request is made.
		if(!haspage()){
			uleappcontext.endLoading();
			return;
		}
		 post(new Runnable() {
				public void run() {
					// Types 1, 2 and 4 page through the id list and type 3 through the barcode
					// search. Any other type loads no further pages.
					switch (type) {
					// NextPage uses only the cached id string, so for types 1 and 4 later pages
					// are fetched without reading the topic or history again.
					case 1:
					case 2:
					case 4:
						getData();
						break;
					case 3:
						getBarcodeData();
					default:
						break;
					}
				}
			});
	}
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleString() {
		return "商品列表";
	}
	// 是否首次加载
	private boolean isFirst = true;
	
	/** 判断分页 */
	private Page mPage;
	/**
	 * With no Page yet, a new one is created and true is returned without advancing. Otherwise the
	 * page advances first, and false is returned with a toast when it is past the page count, the
	 * count is zero, or start is past the total.
	 */
	protected boolean haspage() {
		boolean re = false;
		if (mPage == null) {
			mPage = new Page();
		} else {
			mPage.increase();
			if (mPage.PageIndex > mPage.PageCount() || mPage.PageCount() == 0 || mPage.start>mPage.total) {
				Toast.makeText(getContext(), "已经是最后一页了", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		}
		return true;
	}
	
	/** 有数据时显示列表 */
	private void hadData() {
		// Clearing isFirst here means a later empty or failed page can no longer hide rows that
		// are already shown.
		isFirst = false;
		this.listView.setVisibility(View.VISIBLE);
		this.mScrollView.setVisibility(View.GONE);
	}
	
	/** 无商品 */
	private void nohadData() {
		// The empty view only ever replaces the list on the first load.
		if (isFirst) {
			isFirst = false;
			listView.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
		}
	}
	
	private ScrollView mScrollView;
	private View topView() {
		View view=new View(uleappcontext);
		// The header row is a white strip exactly titleHight pixels tall, above the first product.
		AbsListView.LayoutParams p=new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,titleHight);
		view.setLayoutParams(p);
		view.setBackgroundColor(Color.WHITE);
		return view ;
	}
	/**
	 * 
	 * @Title: setView
	 * @Description: 初始化视图布局
	 * @return void
	 */
	private void setView(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		listView = new ListView(getContext());
		// A fully transparent cache color hint and no divider leave row appearance to the item
		// layout.
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setLayoutParams(params);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setDivider(null);
	
		// The header must be added before setAdapter, which showdata calls later.
		listView.addHeaderView(topView()); 
		addView(listView);
	}
	
	/**
	 * 
	 * @Title: setEmptyView
	 * @Description: 初始化空视图
	 * @return void
	 */
	private void setEmptyView(){
		LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mScrollView = new ScrollView(uleappcontext);
		mScrollView.setFillViewport(true);
		mScrollView.setLayoutParams(ll_params);
		
		LinearLayout emptyView_ll = new LinearLayout(uleappcontext);
		emptyView_ll.setLayoutParams(ll_params);
		emptyView_ll.setOrientation(LinearLayout.VERTICAL);
		
		// The shared empty layout is reused with its action button hidden.
		View emptyView = inflate(uleappcontext,R.layout.mycollection_empty_layout, null);
		Button otherView = (Button)emptyView.findViewById(R.id.mycollection_empty_button);
		otherView.setVisibility(View.GONE);
		
		mScrollView.addView(emptyView);
		addView(mScrollView);
		// The empty view stays hidden until nohadData shows it.
		mScrollView.setVisibility(View.GONE);
		
	}

	@Override
	protected void startFromAction(Map<String, Object> params) {
		UleLog.debug(DES, "startFromAction");
		
		String type_param;
		try {
			// A missing key becomes the string "null", so Integer.valueOf throws, and the
			// exception is caught with type left at its previous value, 1 by default.
			type_param = String.valueOf(params.get("listDataType"));
			type = Integer.valueOf(type_param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//如果类型是1专题里面的
		if(type == 1){
			String param = (String) params.get("indexKey");
			String param1 = (String) params.get("indexName");
			getdata(param);
			changeTitleText(param1);
			//如果类型是2收藏商品
		}else if (type == 2){
			String param = (String) params.get("multeListId");
			// multeListCount must be present as an Integer; unboxing null would throw here.
			int listCount = (Integer) params.get("multeListCount");
			getdata(param, listCount);
		}else if (type == 3) {
			//如果类型是3扫码结果
			String param = (String) params.get("barCode");
			// The barcode is stored so that NextPage can repeat getBarcodeData for later pages.
			barcode = param;
			getBarcodeData();
		}else if (type == 4) {
			// getListIds loads the ids, and mergeListIds also shows the clear button created by
			// setRightView.
			getListIds();
			changeTitleText(getResources().getString(R.string.quick_bar_history));
		}
	}	
    
    /**
     * 
     * @Title: getListIds
     * @Description: 读取浏览历史中的商品id
     */
    private void getListIds(){
    	// Both this read and deleteListids use the private "ulePreferences" file and the
    	// "list_id_history" key.
    	SharedPreferences sharedPreferences =getContext().getSharedPreferences("ulePreferences", Context.MODE_PRIVATE);
    	String lisingStr = sharedPreferences.getString("list_id_history", "");
    	mergeListIds(lisingStr);
    }
    /**
     * 
     * @Title: mergeListIds
     * @Description: 根据历史商品id加载列表
     */
    private void mergeListIds(String listingIds){
    	// An empty history loads nothing, and the clear button stays hidden.
    	if(listingIds == null||listingIds.equals("")){
    	}else{
    		// split drops trailing empty strings, so "5,6,7" and "5,6,7," both count 3 ids.
    		String[] listIds = listingIds.split(",");
    		int listidscount = listIds.length;
    		getdata(listingIds,listidscount);
    		okView.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * 
     * @Title: deleteListids
     * @Description: 清空浏览历史
     */
    private void deleteListids(){
    	SharedPreferences sharedPreferences =getContext().getSharedPreferences("ulePreferences", Context.MODE_PRIVATE);
    	// commit writes the removal at once, before the adapter is cleared on screen.
    	sharedPreferences.edit().remove("list_id_history").commit();
    	// The rows are cleared at once, and the clear button is not hidden again.
    	listAdapter.clear();
    	listAdapter.notifyDataSetChanged();
    }

    
    private Button okView;
    private View initRightView() {
    	LinearLayout layout = new LinearLayout(uleappcontext);
    	// The same 26dp-high params are used for both the wrapper layout and the button.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT , UtilTools.dip2Px(uleappcontext, 26));
    	layout.setLayoutParams(params);
    	params.gravity = Gravity.CENTER;
    	layout.setPadding(0 , 0, UtilTools.dip2Px(uleappcontext, 10), 0);
    	okView = new Button(uleappcontext);
    	okView.setText(R.string.list_history_clear);
    	okView.setTextColor(Color.WHITE);
    	okView.setTextSize(13);
    	okView.setBackgroundResource(R.drawable.filter_sure_bg);
    	okView.setPadding(UtilTools.dip2Px(uleappcontext, 15), UtilTools.dip2Px(uleappcontext, 3),
    			UtilTools.dip2Px(uleappcontext, 15),UtilTools.dip2Px(uleappcontext, 3));
    	okView.setLayoutParams(params);
    	okView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing needs the adapter, which exists only after the first history page has
				// been shown.
				if(listAdapter!= null){
					deleteListids();
				}
			}
		});
    	
    	layout.addView(okView);
    	// Hidden until mergeListIds finds at least one history id.
    	okView.setVisibility(View.GONE);
        return layout;
    }
    
    @Override
    public View setRightView() {
        return initRightView();
    };

	@Override
	
	public String getPageName() {
		return "SIMPLELIST";
	}
}
