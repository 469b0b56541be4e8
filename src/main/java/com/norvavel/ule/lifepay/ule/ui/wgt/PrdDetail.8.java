package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingFindItemByListingIdService;
import com.norvavel.ule.common.ule.domain.FindItemByListingIdModel;
import com.norvavel.ule.common.ule.domain.GoodInfo;
import com.norvavel.ule.common.ule.domain.PrdColor;
import com.norvavel.ule.common.ule.domain.PrdIteminfo;
import com.norvavel.ule.common.ule.domain.PrdSpecification;
import com.norvavel.ule.common.ule.domain.ProductViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.adapter.ColorAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.ImageFlipperForBigPic;
import com.norvavel.ule.lifepay.ule.ui.component.LoadingView;
import com.norvavel.ule.lifepay.ule.ui.component.MyGridView;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PrdDetail extends BaseWgt 
{

	private View.OnClickListener onClick;
	
	private TextView mSpikePriceTV,mFloatBarTitleDownTV,mSpikeBuyBtn,mSpikeShareFirstBtn;
	private List<PrdSpecification> specifications = null;
	private ProductViewModle _product = null;
	private ImageFlipperForBigPic mViewFlipper;
	private ColorAdapter mSpecificationAdapter,mColorAdapter;
	private LinearLayout mSelectedSpecialLLy,mSelectedColorLLy;
	private MyGridView mSelectedSpecialGRD,mSelectedColorGRD;
	private int nNumber = 1,color_select,specification_select;
	private String mLimitNum,mListId,mSalePrice,mStorage,mMarketPrice,mColorName,mSpecId,mSpecialName,mColorId;
	private boolean isSpike = false;
	private FindItemByListingIdModel item;
	private LoadingView loading;
	private Context mContext;
	private CountDownTimer timer;
	private int temSpikeColorSelect, temSpikeSpecSelect;
	private PrdIteminfo temSpikeSelectItem;
	private enum TIMESTATUSTYPE{NotStart,Start,End};
	private TIMESTATUSTYPE currentStatus;
	private boolean isSellOver;
	private PostLifeApplication uleappcontext;
	private void setSpikeData() {
		mFloatBarTitleDownTV.setText(_product.listName);
		// Assumes at least one spike item survived the filtering in getSpikeData.
		mSpikePriceTV.setText("￥"+UtilTools.formatCurrency(_product.itemInfos.get(0).goodInfo.seckillPrice));
		// Reset both selectors to no selection before restoring. setSpikeColor must run first
		// because it sets the specification list that setSpikeSpecification indexes.
		setSpikeColor(-1);
		setSpikeSpecification(-1);
		setBackUp();
		if(getSpikeSelectItem() != null){
			getSpikeColorAndSpecification();
		}else {
			
			// Nothing matches the previous selection. Keep the color if it still has stock, else
			// the specification if it does, else fall back to the first item.
			if(temSpikeColorSelect >= 0){
				if(_product.colors.get(temSpikeColorSelect).hasStorage){
					setSpikeColor(temSpikeColorSelect);
					setSpikeSpecification(-1);
				}else{
					setSpikeDefaultColorAndSpecification();
				}
			}else if(temSpikeSpecSelect >= 0){
				if(_product.specifications.get(temSpikeSpecSelect).hasStorage){
					List<PrdIteminfo> tempItemInfos = new ArrayList<PrdIteminfo>();
					for(PrdIteminfo prdIteminfo : _product.itemInfos){
						if(prdIteminfo.specificationId.equals(specifications.get(temSpikeSpecSelect).specificationId)
								&& Integer.parseInt(prdIteminfo.storage) > 0){
							tempItemInfos.add(prdIteminfo);
						}
					}
					// mark which colors still have stock for the selected specification
					for(int i=0;i<mColorAdapter.getCount();i++){
						mColorAdapter.setmHasStorageList(i, false);
						int size = tempItemInfos.size();
						if(size > 0){
							for(int j=0;j<size;j++){
								if(tempItemInfos.get(j).colorId.equals(_product.colors.get(i).colorId)){
									mColorAdapter.setmHasStorageList(i, true);
									// Each in-stock item can mark only one color. Removing it also
									// shortens the later scans.
									tempItemInfos.remove(j);
									break;
								}
							}
						}
					}
					mColorAdapter.setSelect(-1);
					mSpecId = specifications.get(temSpikeSpecSelect).specificationId;
					mSpecialName = specifications.get(temSpikeSpecSelect).specificationName;
					mSpecificationAdapter.setSelect(temSpikeSpecSelect);
				}else{
					setSpikeDefaultColorAndSpecification();
				}
			}else{
				setSpikeDefaultColorAndSpecification();
			}
		}
		setPromotionInfo();
	}
	
	private void setBackUp() {
		if(temSpikeSelectItem != null){
			// An item with a blank color id has no color row, so its specification is looked up in
			// the product-level list.
			if(TextUtils.isEmpty(temSpikeSelectItem.colorId.trim())){
				if(_product.specifications != null && _product.specifications.size() > 0){
					for(int i=0;i<_product.specifications.size();i++){
						if(temSpikeSelectItem.specificationId.equals(_product.specifications.get(i).specificationId)){
							setSpikeSpecification(i);
							break;
						}
					}
				}
			}else{
				if(_product.colors != null && _product.colors.size() > 0){
					// Stays 0 if the color is not found, so the first color's specification list
					// is searched.
					int tempposition = 0;
					for(int i=0;i<_product.colors.size();i++){
						if(temSpikeSelectItem.colorId.equals(_product.colors.get(i).colorId)){
							tempposition = i;
							setSpikeColor(i);
							break;
						}
					}
					List<PrdSpecification> specifications = _product.colors.get(tempposition).specifications;
					if(specifications != null && specifications.size() > 0){
						for(int i=0;i<specifications.size();i++){
							if(temSpikeSelectItem.specificationId.equals(specifications.get(i).specificationId)){
								// The index is into this color's list. That is the list
								// setSpikeColor(i) just assigned to the specifications field, so
								// setSpikeSpecification resolves the same entry.
								setSpikeSpecification(i);
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Fallback that shows the first item with quantity reset to 1. itemInfos must not be empty.
	 */
	private void setSpikeDefaultColorAndSpecification(){
		nNumber = 1;
		mColorName = _product.itemInfos.get(0).colorName;
		mSpecialName = _product.itemInfos.get(0).specificationName;
		mSalePrice = _product.itemInfos.get(0).salePrice;
		mMarketPrice = _product.itemInfos.get(0).marketPrice;
		mListId = _product.itemInfos.get(0).itemId;
		mLimitNum = _product.limitNum;
		mStorage = _product.itemInfos.get(0).storage;
		// 0 is View.VISIBLE.
		mViewFlipper.setVisibility(0);
		setImagaAndPrice(_product.itemInfos.get(0).image,_product.itemInfos.get(0).salePrice,_product.itemInfos.get(0).itemId);
		refreshUI();
	}
	
	private void setSpikeColor(int flag){
		if (_product.colors != null && _product.colors.size() > 0)
		{
			// A single color is auto-selected. If its name is empty the color row is hidden and an
			// empty adapter is installed.
			if(_product.colors.size() == 1){
				color_select = 0;
				if(_product.colors.get(0).colorName.equals("")){
					mSelectedColorLLy.setVisibility(View.GONE);
					mColorId = _product.colors.get(color_select).colorId;
					mMarketPrice = _product.itemInfos.get(color_select).marketPrice;
					specifications = _product.colors.get(color_select).specifications;
					mColorName = "";
					mColorName = _product.itemInfos.get(color_select).colorName;
					mColorAdapter = new ColorAdapter(getContext(),new ArrayList<String>(),new ArrayList<Boolean>());
				    mSelectedColorGRD.setAdapter(mColorAdapter);
				}else {
					mColorId = _product.colors.get(color_select).colorId;
					mColorName = _product.itemInfos.get(color_select).colorName;
					specifications = _product.colors.get(color_select).specifications;
					colorlist(_product.colors,color_select);
					mSelectedColorLLy.setVisibility(View.VISIBLE);
				}
			}else {
				colorlist(_product.colors,flag);
				mSelectedColorLLy.setVisibility(View.VISIBLE);
				// With no color chosen (flag < 0) the color id is empty and the specification grid
				// lists all product specifications.
				mColorId = flag < 0 ?"":_product.colors.get(flag).colorId;
				mColorName = flag < 0 ?"":_product.itemInfos.get(flag).colorName;
				specifications = flag < 0 ?_product.specifications:_product.colors.get(flag).specifications;
			}
		}else{
			color_select = 0;
			mColorId = _product.itemInfos.get(color_select).colorId;
			mSelectedColorLLy.setVisibility(View.GONE);
			mMarketPrice = _product.itemInfos.get(color_select).marketPrice;
			mColorName = _product.itemInfos.get(color_select).colorName;
			mColorAdapter = new ColorAdapter(getContext(),new ArrayList<String>(),new ArrayList<Boolean>());
		    mSelectedColorGRD.setAdapter(mColorAdapter);
		}
	}
	
	private void setSpikeSpecification(int flag){
		if (specifications != null && specifications.size() > 0)
		{
			// A single specification is auto-selected. If its name is empty the row is hidden.
			if(specifications.size() == 1){
				specification_select = 0;
				if(specifications.get(0).specificationName.equals("")){
					mSpecId = specifications.get(specification_select).specificationId;
					mSelectedSpecialLLy.setVisibility(View.GONE);
					mSpecificationAdapter = new ColorAdapter(getContext(),new ArrayList<String>(),new ArrayList<Boolean>());
				    mSelectedSpecialGRD.setAdapter(mSpecificationAdapter);
				}else {
					mSpecId = specifications.get(specification_select).specificationId;
					specificlist(specifications,specification_select);
					mSelectedSpecialLLy.setVisibility(View.VISIBLE);
				}
			}else {
				specificlist(specifications,flag);
				mSelectedSpecialLLy.setVisibility(View.VISIBLE);
				mSpecId = flag < 0 ?"" : specifications.get(flag).specificationId;
				mSpecialName = flag < 0 ?"":specifications.get(flag).specificationName;
			}
		}else{
			specification_select = 0;
			mSpecId = _product.itemInfos.get(specification_select).specificationId;
			mSelectedSpecialLLy.setVisibility(View.GONE);
			mSpecificationAdapter = new ColorAdapter(getContext(),new ArrayList<String>(),new ArrayList<Boolean>());
		    mSelectedSpecialGRD.setAdapter(mSpecificationAdapter);
		}
	}
	
	private void getSpikeColorAndSpecification(){
		UleLog.debug("prddetail", "=============Spike=============mColorId"+mColorId);
		int size = _product.itemInfos.size();
		for(int i=0;i<size;i++)
		{
			// Both ids must match one item. If none matches, the name, price and stock fields keep
			// their earlier values.
			if(mColorId.equals(_product.itemInfos.get(i).colorId)
					&& mSpecId.equals(_product.itemInfos.get(i).specificationId)){
				mColorName = _product.itemInfos.get(i).colorName;
				mSpecialName = _product.itemInfos.get(i).specificationName;
				mSalePrice = _product.itemInfos.get(i).salePrice;
				mMarketPrice = _product.itemInfos.get(i).marketPrice;
				mListId = _product.itemInfos.get(i).itemId;
				mLimitNum = _product.limitNum;
				mStorage = _product.itemInfos.get(i).storage;
				mViewFlipper.setVisibility(0);
				setImagaAndPrice(_product.itemInfos.get(i).image,_product.itemInfos.get(i).salePrice,_product.itemInfos.get(i).itemId);
				refreshUI();
				mSpikePriceTV.setText("￥"+UtilTools.formatCurrency(_product.itemInfos.get(i).goodInfo.seckillPrice));
				break ;
			}
		}
	}
	
	private int getSpikeSelectIndex()
	{
		int index = -1;
		if (specifications != null && specifications.size() > 0)
		{
			if(specifications.size() == 1){
				UleLog.info("index111", "specifications.size() == 1");
				index = 0;
			}else {
				int size =specifications.size();
				for(int i=0;i<size;i++)
				{
					UleLog.info("index111", "mSpecialName"+mSpecialName+"specifications.get(i).specificationName"+specifications.get(i).specificationName);
					// With several specifications the last in-stock one whose name matches wins.
					// The result is -1 if none match.
					if(mSpecialName != null && mSpecialName.equals(specifications.get(i).specificationName) && specifications.get(i).hasStorage){
						index = i;
					}
				}
			}
		}else{
			UleLog.info("index111", "specifications.size() <= 0");
			// With no specification list, or only one entry, the index is always 0.
			index = 0;
		}
		UleLog.info("index111", String.valueOf(index));
		return index;
	}
	
	private void startCountDownTimer(final boolean flag,long millisInFuture){
		// Cancel any running timer first, or two timers would write to the same time label and buy
		// button.
		if(null != timer){
			timer.cancel();
		}
		// Set before the first tick so the status is valid as soon as the timer starts. A true
		// flag counts down to the end; false counts down to the start.
		currentStatus = flag?TIMESTATUSTYPE.Start:TIMESTATUSTYPE.NotStart;
		timer = new CountDownTimer(millisInFuture, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if(flag){
					currentStatus = TIMESTATUSTYPE.Start;
					setSpikeTime(getResources().getString(R.string.vi_distance_end_time)+UtilTools.returnTimeForVIMidAutmnEvent(millisUntilFinished));
					mSpikeBuyBtn.setText(isSellOver ? getResources().getString(R.string.vi_buy_sellover) :getResources().getString(R.string.vi_buy_buy_price));
				}else{
					currentStatus = TIMESTATUSTYPE.NotStart;
					setSpikeTime(getResources().getString(R.string.vi_distance_start_time)+UtilTools.returnTimeForVIMidAutmnEvent(millisUntilFinished));
					mSpikeBuyBtn.setText(getResources().getString(R.string.vi_buy_yuanjia_price));
				}
			}
			
			@Override
			public void onFinish() {
				if(!flag){
					// countdown to start is over: enable buying and count down to the end
					setDisEnabled(true);
					// The start countdown has just run out, so the end minus start time is the
					// time left until the sale ends.
					startCountDownTimer(true, item.endDate.time - item.startDate.time);
				}else{
					setSpikeTime(getResources().getString(R.string.vi_distance_end_time)+" 00  :  00  :  00 ");
					currentStatus = TIMESTATUSTYPE.End;
					setDisEnabled(false);
				}
			}
		};
		timer.start();
	}
	@SuppressWarnings("deprecation")
	private void setDisEnabled(Boolean flag) {
		mSelectedColorGRD.setEnabled(flag);
		mSelectedSpecialGRD.setEnabled(flag);
		mSpikeBuyBtn.setEnabled(flag);
		if(flag){
			// When enabled but sold out, the buy button stays grey instead of red.
			mSpikeBuyBtn.setBackgroundColor(isSellOver ? getResources().getColor(R.color.ffc3c3c3) : getResources().getColor(R.color.f21717));
			mSpikeShareFirstBtn.setText(getResources().getString(R.string.vi_buy_share_first));
			mSpikeShareFirstBtn.setBackgroundColor(getResources().getColor(R.color.fd8817));
		}else{
			// When disabled, both buttons show the ended text in grey.
			mSpikeBuyBtn.setText(getResources().getString(R.string.vi_buy_buy_end));
			mSpikeBuyBtn.setBackgroundColor(getResources().getColor(R.color.ffc3c3c3));
			mSpikeShareFirstBtn.setText(getResources().getString(R.string.vi_buy_buy_end));
			mSpikeShareFirstBtn.setBackgroundColor(getResources().getColor(R.color.ffc3c3c3));
		}
		
	}
	
	private void getSpikeData(List<GoodInfo> goodInfos) {
		UleLog.debug("prddetail", "=============Spike=============goodInfos size"+goodInfos.size());
		List<PrdIteminfo> mItemInfos = new ArrayList<PrdIteminfo>();
		for(GoodInfo goodInfo : goodInfos){
			int size = _product.itemInfos.size();
			for(int i=0;i<size;i++)
			{
				PrdIteminfo prdIteminfo = _product.itemInfos.get(i);
				if(goodInfo.goodsCode.equals(prdIteminfo.itemId))
				{
					prdIteminfo.goodInfo = goodInfo;
					// Spike stock is total minus sold, e.g. storageNum 100 and sellStorageNum 37
					// give "63". Later Integer.parseInt calls rely on this string being a plain
					// integer.
					prdIteminfo.storage = String.valueOf(prdIteminfo.goodInfo.storageNum-prdIteminfo.goodInfo.sellStorageNum);
					mItemInfos.add(prdIteminfo);
					// Removing the matched entry and breaking at once keeps the index valid. Each
					// item is claimed at most once, and the rebuilt list follows the order of
					// goodInfos.
					_product.itemInfos.remove(i);
					break;
				}
			}
		}
		// Items with no matching goodInfo are dropped here, so after this only items priced for
		// the spike remain.
		_product.itemInfos.clear();
		_product.itemInfos.addAll(mItemInfos);
		UleLog.debug("prddetail", "=============Spike=============_product.itemInfos size"+_product.itemInfos.size());
		getSpikeSpecification();
		getSpikeColor();
		getSpikeStorage();
	}
	
	private void getSpikeSpecification() {
		List<PrdSpecification> mSpecifications = new ArrayList<PrdSpecification>();
		for(PrdIteminfo prdIteminfo : _product.itemInfos){
			int size = _product.specifications.size();
			for(int i=0;i<size;i++)
			{
				PrdSpecification prdSpecification = _product.specifications.get(i);
				if(prdIteminfo.specificationId.equals(prdSpecification.specificationId))
				{
					mSpecifications.add(prdSpecification);
					// A specification is kept once, at the position of the first item that uses
					// it. Specifications no item uses are dropped.
					_product.specifications.remove(i);
					break;
				}
			}
		}
		_product.specifications.clear();
		_product.specifications.addAll(mSpecifications);
		UleLog.debug("prddetail", "=============Spike=============_product.specifications size"+_product.specifications.size());
	}
	
	private void getSpikeColor() {
		String jsonSpecifications = "";
		try {
			// If serialising fails the string stays empty, and every matched color is left with an
			// empty specification list because it was cleared above.
			jsonSpecifications = ProductViewModle.getSpecificationsJsonStr(_product.specifications);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<PrdColor> mColors = new ArrayList<PrdColor>();
		for(PrdIteminfo prdIteminfo : _product.itemInfos){
			int size = _product.colors.size();
			for(int i=0;i<size;i++)
			{
				PrdColor prdColor = _product.colors.get(i);
				if(prdIteminfo.colorId.equals(prdColor.colorId))
				{
					prdColor.specifications.clear();
					// each color gets its own copy of the spike specifications
					List<PrdSpecification> specifications = new ArrayList<PrdSpecification>();
					if(!TextUtils.isEmpty(jsonSpecifications)){
						JSONArray mSpecifications;
						try {
							mSpecifications = new JSONArray(jsonSpecifications);
							for (int j = 0; j < mSpecifications.length(); j++)
							{
								specifications.add(new PrdSpecification(mSpecifications.optJSONObject(j)));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						prdColor.specifications.addAll(specifications);
					}
					mColors.add(prdColor);
					// Only colors used by a surviving item are kept, in item order. Each one's
					// specifications were already replaced by copies of the pruned product list.
					_product.colors.remove(i);
					break;
				}
			}
		}
		_product.colors.clear();
		_product.colors.addAll(mColors);
		UleLog.debug("prddetail", "=============Spike=============_product.colors size"+_product.colors.size());
	}
	
	/**
	 * Storage flags must be computed before the selection is cleared. An index of -1 means nothing
	 * is selected.
	 */
	private void getSpikeStorage(){
		setStorage();
		setSpecStorage();
		color_select = -1;
		specification_select = -1;
	}

	private void setSpecStorage() {
		if (null != _product.specifications && _product.specifications.size() > 0){
			for(int i=0;i<_product.specifications.size();i++){
				_product.specifications.get(i).hasStorage = false;
				String specificationId = _product.specifications.get(i).specificationId;
				for(int j=0;j<_product.itemInfos.size();j++){
					PrdIteminfo prdIteminfo = _product.itemInfos.get(j);
					// A specification counts as in stock if any remaining item with that id has
					// positive storage.
					if(prdIteminfo.specificationId.equals(specificationId) && Integer.parseInt(prdIteminfo.storage)>0){
						_product.specifications.get(i).hasStorage = true;
						break;
					}
				}
			}
		}
	}
	private void getSpikeItem(String listingId) {
		AsyncShoppingFindItemByListingIdService service = new AsyncShoppingFindItemByListingIdService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, ""+PostLifeApplication.MSGID, PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), listingId);
		service.setFindItemByListingIdServiceListener(new AsyncShoppingFindItemByListingIdService.FindItemByListingIdServiceListener() {
					@Override
					public void Failure(httptaskresult result) {
						// On failure only the loading indicator is ended.
						uleappcontext.endLoading();
					}

					@Override
					public void Start(httptaskresult result) {
					}

					@Override
					public void Success(httptaskresult result, FindItemByListingIdModel item) 
					{
						if (null != item) 
						{
							// "0000" parses to 0, so only a return code of 0 goes on to load the
							// system time.
							if(item.returnCode==Integer.valueOf("0000"))
							{
								getSystemTime(item);
							}
							else 
							{
								uleappcontext.endLoading();
								if (null != loading) 
								{
									if (loading.getVisibility() == View.VISIBLE) 
									{
										 // Only acted on while the loading view is still shown.
										 // Code 11004 switches to the normal product display
										 // instead of the spike one.
										 if (item.returnCode == 11004)
										 {
											 // not a spike item: fall back to the normal product display
											 isSpike = false;
							                 dismissLoading();
								             uleappcontext.startLoading(mContext);
								             bindData(_product);
								             setData();
							             } 
										 else 
										 {
											 // Any other error shows the server message, and
											 // confirming it navigates back.
											 uleappcontext.openOptionsDialog(mContext, mContext.getString(R.string.prompting),
													 item.returnMessage,new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog,int which) {
															if(null != container)
															{
																container.back();
															}
														}
												    });
										 }
									 }
								}
							}
						}
					}
				});
		try 
		{
			service.getData();
		} catch (Exception e) 
		{}
		
	}

}
