package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norvavel.ule.api.base.ConstData;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncMinAutumnPromoPayTypeMoblieService;
import com.norvavel.ule.api.ule.service.AsyncShoppingCommentQueryService;
import com.norvavel.ule.common.ule.domain.CommentsViewModle;
import com.norvavel.ule.common.ule.domain.FindItemByListingIdModel;
import com.norvavel.ule.common.ule.domain.MinAutumnPromoPayTypeMoblieModle;
import com.norvavel.ule.common.ule.domain.PrdColor;
import com.norvavel.ule.common.ule.domain.PrdImage;
import com.norvavel.ule.common.ule.domain.PrdIteminfo;
import com.norvavel.ule.common.ule.domain.PrdSpecification;
import com.norvavel.ule.common.ule.domain.ProductViewModle;
import com.norvavel.ule.common.ule.domain.PromotionDesc;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.adapter.ColorAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.ImageFlipperForBigPic;
import com.norvavel.ule.lifepay.ule.ui.component.MyGridView;
import com.norvavel.ule.lifepay.ule.ui.component.UleScrollView;
import com.norvavel.ule.lifepay.ule.ui.view.SlideIndicator;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页面
 */
public class PrdDetail extends BaseWgt{
	private Context mContext;
	
	private ImageFlipperForBigPic mViewFlipper;
	private SlideIndicator mSlideIndeicator; // 轮播状态显示
	private TextView mPriceSaleTV ;
	private TextView mPriceMarketTV2 ;
	private EditText mNumberEditBTN;
	private int mGridColorWidth;

	private String mColorName;
	private String  mSpecialName;
	private String mListId;
	private String mStorage;//存储量
	private String mRMB ;
	private String mSalePrice;
	private String mMarketPrice;
	private String mLimitNum;
	private boolean isNoComment = false;
	private LinearLayout mSelectedColorLLy;
	private LinearLayout mSelectedSpecialLLy;
	private MyGridView mSelectedColorGRD,mSelectedSpecialGRD;
	private List<PrdSpecification> specifications = null;
	private ColorAdapter mColorAdapter,mSpecificationAdapter;
	private TextView prdDetial_index_tv_discount;
	
	//商品评论对应的商品id
	private String mFeedbackListid;
	//商品评论
	private TextView mItemsCommentNumbersTV ;
	//商品详情头部下部标题
	private TextView mFloatBarTitleDownTV;
	//促销信息控件
	private TextView prddetail_sale;
	//支付方式
	private LinearLayout mPayMethodLLY;
	private TextView mPayMethodTV;
	//活动信息
	private LinearLayout mPromotionInfoLLY;
	private TextView mPromotionTV;
	private UleScrollView mUleScrollView ;
	
	//选中的颜色 商品id 规格id
	private String mColorId,mSpecId;
	
	private FindItemByListingIdModel item;
	private ProductViewModle _product = null;
	/**
	 * Chosen quantity, starting at 1; loadNumberInfo may raise it to the limit.
	 */
	private int nNumber = 1;
	
	//选择
	private int color_select ;
	/**
	 * Index into the current color's specifications; set by setStorage.
	 */
	private int specification_select ;
	
	private PostLifeApplication uleappcontext;
	private boolean isSellOver;
	private int mLimitNumber;
	
	private DialogInterface.OnClickListener goback;
	/**
	 * 获取最新手机促销查询
	 * @param classify 商品类型
	 */
	private void getPromoPay(String classify){
		AsyncMinAutumnPromoPayTypeMoblieService promoPayMoblie = 
		new AsyncMinAutumnPromoPayTypeMoblieService(PostLifeApplication.config.MIN_AUTUMN_SERVER_ULE, 
				PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser, 
				PostLifeApplication.dev.deviceInfo, 
				getClmId()+PostLifeApplication.MSGID, 
				PostLifeApplication.config.marketId, 
				"", 
				_product.storeId, 
				classify);
		promoPayMoblie.setOnPromoPayTypeMoblieServiceLinstener(new AsyncMinAutumnPromoPayTypeMoblieService.onPromoPayTypeMoblieServiceLinstener() {

			@Override
			public void Success(httptaskresult httpResult,
					MinAutumnPromoPayTypeMoblieModle item) {

				// Nothing here hides the label, so a failed reply or one with an empty message
				// leaves its visibility unchanged.
				if(item.code.equals("0000") && !TextUtils.isEmpty(item.msg)){
					prddetail_sale.setVisibility(View.VISIBLE);
					prddetail_sale.setText(item.msg);
				}
			}

			@Override
			public void Start(httptaskresult httpResult) {

			}

			@Override
			public void Failure(httptaskresult httpResult) {

			}
		});
		
		try {
			promoPayMoblie.getData();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	private void afterInitView(){
		// getWidth is 0 until the grid has been laid out, and a 0 width makes every cell limit
		// negative so every label gets 2 columns; this must run after layout.
		mGridColorWidth = mSelectedColorGRD.getWidth();
		mSelectedColorLLy.setVisibility(View.GONE);
		
	}

	private void setData(){
		
		this.mFloatBarTitleDownTV.setText(_product.listName);
		// Order matters: setStorage picks the indices setColor uses, setColor fills specifications
		// for setSpecification, and both ids must be set before getColorAndSpecification looks up
		// the item.
		setStorage();
		setColor(color_select);
		showprdinfo(_product);
		setSpecification(specification_select);
		getColorAndSpecification();
		setPayMethod();
		setPromotionInfo();
		// Returns to the top after new data is shown.
		this.mUleScrollView.smoothScrollTo(0, 0);
		
	}
	
	private void setStorage(){
		
		color_select = -1;
		specification_select = -1;
		boolean tempisSellOver = true;
		
		List<PrdIteminfo> temp_itemInfos = new ArrayList<PrdIteminfo>();
		temp_itemInfos.addAll(_product.itemInfos);
		if(_product.colors != null && _product.colors.size() > 0){
			
			for(int i = 0, iSize = _product.colors.size() ; i < iSize ; i++){
				
				PrdColor temp_PrdColor = _product.colors.get(i);
				List<PrdSpecification> temp_specifications = temp_PrdColor.specifications;
				String temp_colorId = temp_PrdColor.colorId;
				
				if(temp_specifications != null && temp_specifications.size() > 0){
					
					for(int j = 0, jSize = temp_specifications.size() ; j < jSize ; j++){
						
						PrdSpecification temp_PrdSpecification = temp_specifications.get(j);
						String temp_specificationId = temp_PrdSpecification.specificationId;
						
						for(int k = 0, kSize = temp_itemInfos.size() ; k < kSize ; k++){
							
							PrdIteminfo temp_PrdIteminfo = temp_itemInfos.get(k);
							// Both ids must match, and the item's colorId and specificationId must
							// not be null, since equals is called on them.
							if(temp_PrdIteminfo.colorId.equals(temp_colorId) && temp_PrdIteminfo.specificationId.equals(temp_specificationId)){
								
								//当前item存储量
								temp_PrdSpecification.storage = temp_PrdIteminfo.storage;
								// Storage arrives as text and must parse as a whole number here; a
								// value above zero marks the spec, its color and the whole product
								// as in stock.
								if(Integer.parseInt(temp_PrdSpecification.storage) > 0){
									tempisSellOver = false;
									temp_PrdColor.hasStorage = true;
									temp_PrdSpecification.hasStorage = true;
									UleLog.debug("prddetail","Storage has "+temp_PrdIteminfo.colorName+"===="+temp_PrdIteminfo.specificationName);
									if(color_select == -1){
										
										// The first in-stock color index and the first in-stock
										// spec index are each chosen on their own, so the spec
										// index can come from a different color than the chosen
										// one.
										color_select = i;
									}
									
									if(specification_select == -1){
										
										specification_select = j;
									}
								}
								
								// Each matched item is dropped from the working copy so it pairs
								// with only one color and spec and later scans get shorter; the
								// break right after keeps the removal from shifting the loop
								// index.
								temp_itemInfos.remove(k);
								break;
							}
						}
					}
				}
			}
	    }
		
		// Stays true when no color has specs or no pair has positive storage, including when
		// colors is null or empty.
		isSellOver = tempisSellOver;
		// With nothing in stock both selections fall back to the first entry.
		if(color_select == -1){
			
			color_select = 0;
		}
		
		if(specification_select == -1){
			specification_select = 0;
		}
	}
	
    /**
	 * 设置支付方式
	 */
	private void setPayMethod(){
		
		// Payments are split on single spaces and each is mapped to its label, joined with "/"; "a
		// b" becomes label(a)/label(b).
		String[] methodsInfo = _product.payments.split(" ");
		StringBuilder tempStr = new StringBuilder("");
		
		for(int i = 0 ; i < methodsInfo.length ; i++){
			
			if(i == methodsInfo.length - 1){
				
				tempStr.append(UtilTools.getPayMethodStr(methodsInfo[i]));
			}else{
				
				tempStr.append(UtilTools.getPayMethodStr(methodsInfo[i])).append("/");
			}
		}
		
		mPayMethodTV.setText("");
		
		if(tempStr.toString() == null || "".equals(tempStr.toString())){
			
			mPayMethodLLY.setVisibility(View.GONE);
		}else{
			
			mPayMethodTV.setText(tempStr);
			mPayMethodLLY.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置活动信息
	 */
	
	private void setPromotionInfo(){
		
		this.mPromotionTV.setText("");
		StringBuilder tempStrBuild = new StringBuilder("");
		
		if(_product.promotionDescOBJ == null || _product.promotionDescOBJ.eventsArray.size() == 0){
			
			this.mPromotionInfoLLY.setVisibility(View.GONE);
		}else{
			
			ArrayList<PromotionDesc.Events> eventsArray = _product.promotionDescOBJ.eventsArray;
			
			for(int i = 0 ; i < eventsArray.size() ; i++){
				
				//活动判断：如果活动标签为空或者为""那么则认为当前不存在活动
				if(eventsArray.get(i).event != null && eventsArray.get(i).event.promotag != null
						&& eventsArray.get(i).event.eventtitle != null 
						&& !"".equals(eventsArray.get(i).event.promotag) 
						&& !"".equals(eventsArray.get(i).event.eventtitle)){
					tempStrBuild.append(eventsArray.get(i).event.eventtitle).append(",");
				}else{
					continue;
				}
			}
			
			if(tempStrBuild == null || tempStrBuild.toString().equals("")){
				
				
			}else{
				
				// Drops the trailing comma, so titles A and B show as "A,B".
				String temp = tempStrBuild.toString().substring(0, tempStrBuild.toString().length()-1);
				this.mPromotionTV.setText(temp);
			}
			
			// The section is shown even when no event qualified, with an empty text.
			this.mPromotionInfoLLY.setVisibility(View.VISIBLE);
		}
	}
	
	

   //switch specifications
	private void setSpecification(int flag){
		UleLog.info("flag", String.valueOf(flag));
		if(specifications != null && specifications.size() > 0){
			if(specifications.size() == 1){
				if(specifications.get(0).specificationName.equals("")){
					mSpecId=specifications.get(0).specificationId;
					// A single spec with an empty name needs no picker, but its id is still kept
					// for the item lookup.
					this.mSelectedSpecialLLy.setVisibility(View.GONE);
				}else{
					mSpecId=specifications.get(0).specificationId;
					this.specificlist(specifications,0);
					this.mSelectedSpecialLLy.setVisibility(View.VISIBLE);
				}
			}else{
				this.specificlist(specifications,flag);
				this.mSelectedSpecialLLy.setVisibility(View.VISIBLE);
				  mSpecId=specifications.get(flag).specificationId;
			}
		}else{
			// Without specs the spec id is taken from the first item, so itemInfos must not be
			// empty.
			mSpecId=_product.itemInfos.get(0).specificationId;
			this.mSelectedSpecialLLy.setVisibility(View.GONE);
		}
	}
	/**
	 * 规格列表
	 */
	private void specificlist(List<PrdSpecification> product,int flage){
		
		LayoutInflater inflaters = LayoutInflater.from(mContext);
		// The view is inflated only to borrow the button's Paint and text scale, so measurements
		// match the real buttons.
		View view = inflaters.inflate(R.layout.color_adapter, null);
		TextView tempTV = (TextView) view.findViewById(R.id.color_adapter_button);//获取规格实体
		
		int GridNumbs = 4;
		if(product != null && product.size() > 0){
			List<String> list = new ArrayList<String>();
			List<Boolean> hasStorageList = new ArrayList<Boolean>();
			
			for(int i =0 , iSize = product.size() ; i < iSize ; i++){
				list.add(product.get(i).specificationName);
				hasStorageList.add(product.get(i).hasStorage);
				int num = getGridNumsInColumn(product.get(i).specificationName,tempTV.getPaint(),tempTV.getTextScaleX());
				// The grid takes the smallest count any label allows, so the widest label sets the
				// columns for all.
				if (GridNumbs>=num) {
					GridNumbs = num;
				}
				UleLog.debug(this.toString(), "grid number is :"+GridNumbs);
			}
			mSelectedSpecialGRD.setNumColumns(GridNumbs);
			mSpecificationAdapter = new ColorAdapter(getContext(),list,hasStorageList);
			mSelectedSpecialGRD.setAdapter(mSpecificationAdapter);
			mSpecificationAdapter.setSelect(flage);
		
		}
	}
	
	/**
     * 记录商品评论对应的商品id
     * @param prd
     */
	private void showprdinfo(ProductViewModle prd){
		mFeedbackListid=String.valueOf(prd.listId);
	}
	
	private void showprdcomm(CommentsViewModle comm){
		int size = comm.commentInfo.size();
		if (size>0) {
			haveComment(comm);
		}else {
			noComment4View();
} 

	}
	
	private void haveComment(CommentsViewModle comm){
		isNoComment = false;
		// The count shows totalCount from the server, not the number of comments in this page.
		mItemsCommentNumbersTV.setText(comm.totalCount+"条");
	}
	
	private void noComment4View(){
		isNoComment = true;
		mItemsCommentNumbersTV.setText("0条");
	}
    
	private void getComment(String PrdlistID) {
		try {
			AsyncShoppingCommentQueryService comment=new AsyncShoppingCommentQueryService(
					  uleappcontext.config.SERVER_ULE, 
					  uleappcontext.domainAppinfo, 
					  uleappcontext.domainUser,
					  uleappcontext.dev.deviceInfo, 
					  getClmId()+uleappcontext.MSGID, 
					  uleappcontext.config.marketId, 
					  uleappcontext.dev.deviceInfo.deviceinfojson(),
					  PrdlistID,
					  1,
					  3);
			comment.setCommentQueryServiceLinstener(new AsyncShoppingCommentQueryService.CommentQueryServiceLinstener() {
				@Override
				public void Success(httptaskresult httpResult,
						CommentsViewModle comments) {
					// Loading is ended on both success and failure so the indicator never stays
					// up.
					uleappcontext.endLoading();
					// Any non-zero code goes to ErroCodeFilter, where 1902 is shown as no
					// comments.
					if (comments!=null&&comments.returnCode == 0) {
						showprdcomm(comments);
					}else if (comments!=null) {
						ErroCodeFilter(httpResult, comments);
					}
				}
				@Override
				public void Start(httptaskresult httpResult) {
				
				}
				@Override
				public void Failure(httptaskresult httpResult) {
					uleappcontext.endLoading();
				}
			});
			comment.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setColor(int flag){
		if(_product.colors != null && _product.colors.size() > 0){
			
			if(_product.colors.size() == 1){
				// A single color with an empty name hides the picker, but its id and specs are
				// still taken.
				if(_product.colors.get(0).colorName.equals("")){
					this.mSelectedColorLLy.setVisibility(View.GONE);
					mColorId=_product.colors.get(0).colorId;
					mMarketPrice=_product.itemInfos.get(0).marketPrice;
					
				    specifications=_product.colors.get(0).specifications;
					
				    mColorName = "";
				    this.mSelectedColorLLy.setVisibility(View.GONE);
				}else{
					mColorId=_product.colors.get(0).colorId;
					mColorName=_product.itemInfos.get(0).colorName;
					
					specifications=_product.colors.get(0).specifications;
					
					this.colorlist(_product.colors, 0);
					this.mSelectedColorLLy.setVisibility(View.VISIBLE);
				}
			}else{
				this.colorlist(_product.colors,flag);
				this.mSelectedColorLLy.setVisibility(View.VISIBLE);
				mColorId=_product.colors.get(flag).colorId;
				mColorName=_product.itemInfos.get(flag).colorName;
				specifications=_product.colors.get(flag).specifications;
			}
		}else{
			// Without colors the color id and name come from the first item, so itemInfos must not
			// be empty.
			mColorId=_product.itemInfos.get(0).colorId;
			this.mSelectedColorLLy.setVisibility(View.GONE);
			mMarketPrice=_product.itemInfos.get(0).marketPrice;
			mColorName=_product.itemInfos.get(0).colorName;
			this.mSelectedColorLLy.setVisibility(View.GONE);
		}
	}
   
	
	private void colorlist(List<PrdColor> colors,int selectIndex){
		
		LayoutInflater inflaters = LayoutInflater.from(mContext);
		View view = inflaters.inflate(R.layout.color_adapter, null);
		TextView tempTV = (TextView) view.findViewById(R.id.color_adapter_button);
		
		int GridNumbs = 4;
		if(colors != null && colors.size() > 0){
			List<String> list = new ArrayList<String>();
			List<Boolean> hasStorageList = new ArrayList<Boolean>();
			
			for(int i =0 , iSize = colors.size() ; i < iSize ; i++){
				list.add(colors.get(i).colorName);
				hasStorageList.add(colors.get(i).hasStorage);
				int num = getGridNumsInColumn(colors.get(i).colorName,tempTV.getPaint(),tempTV.getTextScaleX());
				if (GridNumbs>=num) {
					GridNumbs = num;
				}
			}
			mSelectedColorGRD.setNumColumns(GridNumbs);
			mColorAdapter = new ColorAdapter(getContext(),list,hasStorageList);
			mSelectedColorGRD.setAdapter(mColorAdapter);
			mColorAdapter.setSelect(selectIndex);
		}
	}
	
	/**
	 * 得到按钮中一列可以显示的按钮个数
	 */
	private int getGridNumsInColumn(String contents, Paint paint, Float scaleX) {
		int numColumns = 4;
		
		UleLog.debug(this.toString(), "paint :"+(paint.measureText(contents)+scaleX*(contents.length()-1)));
		
		// The text width is the measured width plus scaleX per gap between characters, checked
		// against one cell after 10dp spacing per column, in integer pixels. With a 440px grid and
		// 10dp = 20px, a 4-column cell is (440-80)/4 = 90 and a 3-column cell is (440-60)/3 = 126,
		// so a 100px label gives 3 columns.
		if (paint.measureText(contents)+scaleX*(contents.length()-1)<(mGridColorWidth-UtilTools.dip2Px(mContext, 10)*4)/4) {
			numColumns = 4;
		}else if (paint.measureText(contents)+scaleX*(contents.length()-1)<(mGridColorWidth-UtilTools.dip2Px(mContext, 10)*3)/3) {
			numColumns = 3;
		}else{
			numColumns = 2;
		}
			
		return numColumns;
	}
	
	private int getselectIndex(){//switch specification select index
		int index=0;
		if(specifications != null && specifications.size() > 0){
			if(specifications.size() == 1){
				if(specifications.get(0).specificationName.equals("")){
					index=0;
				}else{
					index=0;
				}
			}else{

				int tempIndex = -1;
				for(int i = 0 , iSize = specifications.size() ; i < iSize ; i++){
					if(tempIndex == -1 && specifications.get(i).hasStorage){// 如果当前item 有存储
					    	tempIndex = i;
					}			
					
					// A spec with the previously chosen name keeps its place if in stock;
					// otherwise the first in-stock spec is used, or 0 if none.
					if(mSpecialName != null && mSpecialName.equals(specifications.get(i).specificationName)){
						
						if(specifications.get(i).hasStorage)
					       index=i;
						else
							if(tempIndex >= 0 && tempIndex < iSize )
							   index = tempIndex;
							else
								index = 0;
						
							UleLog.info("index000", String.valueOf(index));
					}
				}
				
				// Index 0 out of stock means nothing better was found, so the first in-stock spec
				// is returned instead.
				if(index == 0 && specifications.get(0).hasStorage == false){
					
					for(int i = 0 , iSize = specifications.size() ; i < iSize ; i++){
						if(specifications.get(i).hasStorage){
							
							return i;
						}
					}
				}
			}
		}
		UleLog.info("index111", String.valueOf(index));
		return index;
	}
	
	

	/**
	 *  serach color and mSpecailName
	 */
	private void getColorAndSpecification(){
		
		for(int i = 0 , iSize = _product.itemInfos.size() ; i < iSize ; i++){
			// mColorId and mSpecId must already be set, since equals is called on them; with no
			// matching item the prices and images stay as they were.
			if(mColorId.equals(_product.itemInfos.get(i).colorId) && 
					mSpecId.equals(_product.itemInfos.get(i).specificationId)){
				this.mColorName = _product.itemInfos.get(i).colorName;
				this.mSpecialName=_product.itemInfos.get(i).specificationName;
				this.mSalePrice=_product.itemInfos.get(i).salePrice;
				this.mMarketPrice=_product.itemInfos.get(i).marketPrice;
				this.mListId=_product.itemInfos.get(i).itemId;
				this.mLimitNum=_product.limitNum;
				this.mStorage = _product.itemInfos.get(i).storage;
				this.mViewFlipper.setVisibility(View.VISIBLE);

				setImagaAndPrice(_product.itemInfos.get(i).image, _product.itemInfos.get(i).salePrice,_product.itemInfos.get(i).itemId);
				refreshUI();
				break;
			}
		}
		// Runs even when no item matched.
		loadNumberInfo();
	}
	
private void loadNumberInfo(){
		// limitWay and limitNum must parse as whole numbers. When limitWay is 4 and limitNum is
		// above 1, the quantity is raised to at least limitNum and never lowered; for example 1
		// becomes 3 when limitNum is "3".
		if (Integer.parseInt(_product.limitWay)==4) {
			if(Integer.parseInt(_product.limitNum)>1){
				mLimitNumber = Integer.parseInt(_product.limitNum);
				if (nNumber<mLimitNumber) {
					mNumberEditBTN.setText(""+mLimitNumber);
					nNumber = mLimitNumber;
				}
			}
		}
	}
	
	private void refreshUI(){
		mPriceSaleTV.setText(mRMB + UtilTools.formatCurrency(mSalePrice));
		mPriceMarketTV2.setText(mRMB + UtilTools.formatCurrency(mMarketPrice));
		Drawable discount_TextView_Drawable=uleappcontext.getResources().getDrawable(R.drawable.on_sale_icon);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first,
		// here to 16dp square.
		discount_TextView_Drawable.setBounds(0, 0, UtilTools.dip2Px(uleappcontext, 16), UtilTools.dip2Px(uleappcontext, 16));
		prdDetial_index_tv_discount.setText(UtilTools.getDiscount(mSalePrice, mMarketPrice)+"折");
		prdDetial_index_tv_discount.setCompoundDrawables(discount_TextView_Drawable,null,null,null);
		prdDetial_index_tv_discount.setCompoundDrawablePadding(UtilTools.dip2Px(uleappcontext, 5));
		
	}
	
	private void updataImage(List<PrdImage> url, final int cindex){
		
		int image_Size = url != null ? url.size() : 0;
		List<String> list = new ArrayList<String>();
		// A null or empty list leaves the flipper showing its previous images.
		if(null != url && image_Size > 0){
			for(int i = 0 ; i < image_Size ; i++){
				list.add(url.get(i).imgUrl);
			}
			
			mViewFlipper.updateData(ImageType.XL,list);
			mViewFlipper.moveto(cindex);
			// set indicate
			if(list.size()>1){
				mSlideIndeicator.setTotalCount(list.size(),cindex);
				mSlideIndeicator.setVisibility(View.VISIBLE);
			}else{
				mSlideIndeicator.setVisibility(View.GONE);
			}
		}
	}
	
	private void setImagaAndPrice(List<PrdImage>  strings ,String salePrice,String itemId)//图片显示
	{
		// Each item change restarts the gallery at its first image.
		updataImage(strings,0);
	}
	
public void ErroCodeFilter(httptaskresult httpResult,ResultViewModle result){
		
		uleappcontext.endLoading();
		// Only the first matching dialog branch is shown; the 1902 check below is separate and
		// runs after any of them.
		if (result.returnCode==504) {
			uleappcontext.openOptionsDialog(mContext,mContext.getString(R.string.prompting), result.returnMessage,  null);
		}else if (result.returnCode==226018) {
			uleappcontext.openOptionsDialog(mContext,mContext.getString(R.string.prompting), result.returnMessage,  null);
		}else if (result.returnCode==9999&&httpResult.Config.URL.equals(ConstData.API_URL_favoriteAdd)) {
			uleappcontext.openOptionsDialog(mContext,mContext.getString(R.string.prompting),"该商品已加入收藏",  null);
		}else if (result.returnCode==201||result.returnCode==202) {
			// These cases pass goback as the dialog listener, while the others pass null.
			uleappcontext.openOptionsDialog(mContext,mContext.getString(R.string.prompting),"该产品已经下架",  goback);
		}else if (httpResult.Config.URL.equals(ConstData.API_URL_addCart)&&result.returnCode==9999) {
			uleappcontext.openOptionsDialog(mContext,mContext.getString(R.string.prompting), "该产品已经下架",  goback);
		}
		if (result.returnCode==1902) {
			noComment4View();
		}
	}

}
