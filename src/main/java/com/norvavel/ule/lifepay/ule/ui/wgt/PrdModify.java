/*
 * A screen for editing one shopping-cart line: it loads the product behind the line, lets the user
 * pick a color, a specification and a quantity, and then writes the change back to the cart.
 * setData(PrdItemInfos) or startFromAction stores the line in prd and calls getdata. getdata
 * defers to the UI queue, measures the grid once, and fetches details with
 * AsyncShoppingItemsByListIdService. On success, setData() computes stock flags, builds the color
 * and specification grids, prices and promotion text, then reselects the line's current item. The
 * confirm button runs setAddtocar. It either modifies the quantity in place or adds the newly
 * chosen item and then deletes the old line. Every outcome ends with container.stepBack.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.base.ConstData;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingAddCartService;
import com.norvavel.ule.api.ule.service.AsyncShoppingDelCartService;
import com.norvavel.ule.api.ule.service.AsyncShoppingItemsByListIdService;
import com.norvavel.ule.api.ule.service.AsyncShoppingModifyCartService;
import com.norvavel.ule.common.ule.domain.PrdColor;
import com.norvavel.ule.common.ule.domain.PrdImage;
import com.norvavel.ule.common.ule.domain.PrdItemInfos;
import com.norvavel.ule.common.ule.domain.PrdIteminfo;
import com.norvavel.ule.common.ule.domain.PrdSpecification;
import com.norvavel.ule.common.ule.domain.ProductViewModle;
import com.norvavel.ule.common.ule.domain.PromotionDesc;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.adapter.ColorAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.MyGridView;
import com.norvavel.ule.lifepay.ule.util.String2Double;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 商品修改(iteminfo)
 */
public class PrdModify extends BaseWgt {
    /**
     * The cart line being edited. Its listId, itemId and itemCount are compared with the user's
     * choice in setAddtocar to decide between modifying and replacing.
     */
    private PrdItemInfos prd;
    private Context mContext;
    /**
     * Currency symbol from resources, prefixed to both price texts in refreshUI.
     */
    private String mRMB;
    /**
     * Application object used for the network check, toasts, the loading indicator, the session id
     * and the request configuration.
     */
    private PostLifeApplication uleappcontext;
    private TextView mPriceSaleTV;
    private TextView mPriceMarketTV2;
    private LinearLayout mSelectedColorLLy;
    private MyGridView mSelectedSpecialGRD;
    private LinearLayout mSelectedSpecialLLy;
    private ImageView mNumberAddBTN;
    private EditText mNumberEditBTN;
    private ImageView mNumberReduceBTN;
    private Button mPrdModifyOk;
    private MyGridView mSelectedColorGRD;
    /**
     * Both adapters are rebuilt whenever colorlist or specificlist run. onGridClick asks them
     * whether a tapped position has stock.
     */
    private ColorAdapter mColorAdapter;
    private ColorAdapter mSpecificationAdapter;

    private String mMarketPrice;
    /**
     * mColorId and mSpecId identify the current selection. getColorAndSpecification and
     * getSelectItem match itemInfos entries against them.
     */
    private String mColorId;
    /**
     * Grid width measured once in afterInitView and used by getGridNumsInColumn. It is 0 if read
     * before the grid is laid out.
     */
    private int mGridColorWidth;
    private String mSpecId;
    /**
     * Specification name of the last matched item. getselectIndex uses it to keep the same
     * specification name when the color changes.
     */
    private String mSpecialName;
    private String mSalePrice;
    private TextView mFloatBarTitleDownTV;
    private LinearLayout mPromotionInfoLLY;
    private TextView mPromotionTV;
    /**
     * Non-null only while an add-to-cart request is running. setAddtocar returns early in that
     * case, and both callbacks reset it to null.
     */
    private AsyncShoppingAddCartService service = null;// 添加购物车
    /**
     * Specifications of the selected color. Only setColor assigns it, and only when the product
     * has colors.
     */
    private List<PrdSpecification> specifications = null;// 产品规格
    /**
     * Set only when the detail response has returnCode 0 and a non-null listId. It is cleared at
     * the start of every load.
     */
    private ProductViewModle _product = null;// 商品详情
    private AsyncShoppingItemsByListIdService prddetail = null;
    private boolean isInitEnd = false;// 保证afterInitView只执行一次
    /**
     * Quantity being edited. It is kept in step with the edit field by the text watcher and the
     * +/- buttons.
     */
    private int nNumber = 1;
    private String clmId = "";
    /** log信息的tag */
    private final String TAG = "prddetail";
    /**
     * Passed unchanged to the delete-cart service in remove.
     */
    private String delAllFlag = "0";
    /**
     * color_select and specification_select hold the first in-stock color/specification pair found
     * by setStorage. If nothing is in stock they fall back to 0.
     */
    private int color_select = -1;
    private int specification_select = -1;
    /**
     * 颜色/规格列表listener
     */
    private AdapterView.OnItemClickListener onGridClick = new AdapterView.OnItemClickListener() {

        // Taps on cells that report no stock only show a toast, so the previous selection and
        // prices stay as they were.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == mSelectedColorGRD) {
                // 选择颜色
                if (mColorAdapter.getmHasStorageList(position)) {
                    // setColor swaps specifications to the tapped color's list. getselectIndex
                    // then picks a position in that new list, and setSpecification rebuilds the
                    // grid around it. Finally getColorAndSpecification updates prices for the new
                    // pair.
                    setColor(position);
                    setSpecification(getselectIndex());
                    getColorAndSpecification();
                } else {
                    showToast(getContext(), "库存不足");
                }

            } else if (parent == mSelectedSpecialGRD) {
                // 选择规格
                if (mSpecificationAdapter.getmHasStorageList(position)) {
                    // Positions line up because specificlist built the specification grid from
                    // this same specifications list.
                    mSpecId = specifications.get(position).specificationId;
                    mSpecificationAdapter.setSelect(position);
                    getColorAndSpecification();
                } else {
                    showToast(getContext(), "库存不足");
                }
            }
        }

    };

    /**
     * Lowest quantity allowed. getData resets it to 1 and loadNumberInfo raises it. The +/-
     * buttons and the text watcher use it as the floor.
     */
    private int mLimitNumber = 1;// 限购数量

    public PrdModify(Context context) {
        super(context);
    }

    public PrdModify(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrdModify(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates the layout into this widget and caches every view the other methods use. It must
     * run before setHandler and before any data is loaded.
     */
    private void initView() {
        mRMB = getResources().getString(R.string.RMB_character);
        mContext = getContext();
        uleappcontext = (PostLifeApplication) getContext().getApplicationContext();
        View prddetail_view = inflate(mContext, R.layout.prdmodify_layout, this);

        mPriceSaleTV = (TextView) findViewById(R.id.prdDetial_salePrice_tv);
        mPriceMarketTV2 = (TextView) findViewById(R.id.prdDetial_marketPrice_tv2);
        // ORs in the strike-through flag so the paint's existing flags are kept.
        mPriceMarketTV2.getPaint().setFlags(mPriceMarketTV2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // 颜色list
        mSelectedColorLLy = (LinearLayout) findViewById(R.id.prdDetail_selectedColor_lly);
        mSelectedColorGRD = (MyGridView) findViewById(R.id.prdDetail_selectedColor_grd);
        mSelectedSpecialGRD = (MyGridView) findViewById(R.id.prdDetail_selectedSpecial_grd);
        mSelectedSpecialLLy = (LinearLayout) findViewById(R.id.prdDetail_selectedSpecial_lly);
        // 促销描减
        mPromotionInfoLLY = (LinearLayout) findViewById(R.id.prddetail_promotionInfo_LLy);
        mPromotionTV = (TextView) findViewById(R.id.prddetail_promotionInfo_tv);
        // 产品数量
        mNumberAddBTN = (ImageView) findViewById(R.id.prdDetail_addNum_btn);
        mNumberEditBTN = (EditText) findViewById(R.id.prdDetail_editNum_ET);
        // Done hides the keyboard. Returning true marks every editor action as handled.
        mNumberEditBTN.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyword();
                }
                return true;
            }
        });
        mNumberReduceBTN = (ImageView) findViewById(R.id.prdDetail_reduceNum_btn);
        mFloatBarTitleDownTV = (TextView) findViewById(R.id.prdDetail_titleTop_name_tv);
        mPrdModifyOk = (Button) findViewById(R.id.prdmodify_ok);
    }

    /***
     * 获取数据
     * 
     * @param clmid
     * @param listID
     */
    public void getdata(final String clmid, final String listID) {
        // The work is posted to the view's message queue rather than run immediately, so
        // afterInitView reads the grid width later than this call. isInitEnd limits that measuring
        // to the first load, and every later call goes straight to getData.
        clmId = clmid;
        post(new Runnable() {
            @Override
            public void run() {
                if (!isInitEnd) {
                    afterInitView();
                    isInitEnd = true;
                }
                getData(listID);
            }
        });

    }

    /**
     * Maps null to an empty string, so the request message id built as clmId + MSGID never
     * contains "null".
     */
    private String getClmId() {
        if (clmId == null) {
            clmId = "";
        }
        return clmId;
    }

    /**
     * Offline state: hides both selection rows and clears the product title.
     */
    private void onInitView() {
        mSelectedColorLLy.setVisibility(View.GONE);
        mSelectedSpecialLLy.setVisibility(View.GONE);
        mFloatBarTitleDownTV.setText("");
    }

    /**
     * Clears the product and resets the quantity and the minimum to 1 before each load. The
     * setText call also fires the text watcher, which sets nNumber to 1.
     */
    private void getData(String listID) {
        _product = null;
        invalidate();
        nNumber = 1;
        mLimitNumber = 1;
        mNumberEditBTN.setText("" + nNumber);
        // When offline, no request is made; the page shows a toast and stays with its rows hidden.
        if (uleappcontext.dev.deviceInfo.isNetconnected() == false) {
            uleappcontext.openToast(mContext, "没有网络!");
            onInitView();
        } else {
            prddetail = new AsyncShoppingItemsByListIdService(PostLifeApplication.config.SERVER_ULE,
                    PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
                    uleappcontext.dev.deviceInfo, getClmId() + uleappcontext.MSGID,
                    uleappcontext.config.marketId, uleappcontext.dev.deviceInfo.deviceinfojson(),
                    listID);
            prddetail.setItemsByListIdServiceLinstener
                    (new AsyncShoppingItemsByListIdService.ItemsByListIdServiceLinstener() {

                        @Override
                        public void Success(httptaskresult HttpResult, ProductViewModle iteminfo) {
                            uleappcontext.endLoading();
                            // A null result counts as a failed query, and the page steps back.
                            if (iteminfo == null) {
                                uleappcontext.openToast(getContext(), "商品查询失败");
                                container.stepBack();
                                return;
                            }

                            // Only a zero return code with a list id counts as loaded. Any other
                            // code goes to ErroCodeFilter, which shows a dialog for known codes
                            // and steps back.
                            if (iteminfo.returnCode == 0 && iteminfo.listId != null) {
                                _product = iteminfo;
                                setData();
                            } else {
                                _product = null;
                                ErroCodeFilter(HttpResult, iteminfo);
                            }

                        }

                        @Override
                        public void Start(httptaskresult HttpResult) {
                            uleappcontext.startLoading(mContext);
                        }

                        @Override
                        public void Failure(httptaskresult HttpResult) {
                            uleappcontext.endLoading();
                            uleappcontext.openToast(getContext(),
                                    getResources().getString(R.string.net_error));
                            container.stepBack();
                        }
                    });

            // Exceptions thrown while starting the request are only printed, leaving the page in
            // the reset state set above.
            try {
                prddetail.getData();
            } catch (Exception e) {

                e.printStackTrace();
            }

        }

    }

    /**
     * Runs once, from the posted runnable in getdata, so the grid has had a chance to be laid out
     * before its width is read.
     */
    private void afterInitView() {
        mGridColorWidth = mSelectedColorGRD.getWidth();
        mSelectedColorLLy.setVisibility(View.GONE);
    }

    /**
     * The order matters. setStorage must come first, since it sets hasStorage and the default
     * indices. setColor assigns specifications before setSpecification reads it, and
     * getColorAndSpecification needs both ids. setDefault runs last so the cart line's own item
     * overrides the first-in-stock defaults.
     */
    private void setData() {
        // 设置产品名称
        mFloatBarTitleDownTV.setText(_product.listName);
        // 设置库存
        setStorage();
        // 设置颜色list
        setColor(color_select);
        showprdinfo(_product);
        // 设置specific list
        setSpecification(specification_select);
        // 显示产品条目详情
        getColorAndSpecification();
        // 设置promotionInfo
        setPromotionInfo();

        setDefault();
    }

    // 设置库存
    private void setStorage() {
        // 获取组合的颜色和库存
        color_select = -1;
        specification_select = -1;
        // Works on a copy so matched items can be removed without changing _product.itemInfos.
        List<PrdIteminfo> temp_itemInfos = new ArrayList<PrdIteminfo>();
        temp_itemInfos.addAll(_product.itemInfos);
        // 获取颜色和规格
        if (_product.colors != null && _product.colors.size() > 0) {
            PrdColor temp_PrdColor;
            List<PrdSpecification> temp_specifications;
            PrdSpecification temp_PrdSpecification;
            PrdIteminfo temp_PrdIteminfo;
            String temp_colorId;
            String temp_specificationId;

            // 循环遍历颜色，获取库存
            int colorsize = _product.colors.size();
            for (int i = 0; i < colorsize; i++) {
                temp_PrdColor = _product.colors.get(i);
                temp_specifications = temp_PrdColor.specifications;
                temp_colorId = temp_PrdColor.colorId;
                // 循环遍历颜色下的规格
                if (temp_specifications != null && temp_specifications.size() > 0) {
                    int specificationsize = temp_specifications.size();
                    for (int j = 0; j < specificationsize; j++) {
                        temp_PrdSpecification = temp_specifications.get(j);
                        temp_specificationId = temp_PrdSpecification.specificationId;
                        // 循环遍历商品，获取库存
                        int itemsize = temp_itemInfos.size();
                        for (int k = 0; k < itemsize; k++) {
                            temp_PrdIteminfo = temp_itemInfos.get(k);
                            if (temp_PrdIteminfo.colorId.equals(temp_colorId)
                                    && temp_PrdIteminfo.specificationId.equals(temp_specificationId)) {
                                temp_PrdSpecification.storage = temp_PrdIteminfo.storage;
                                if (Integer.parseInt(temp_PrdSpecification.storage) > 0) {
                                    temp_PrdColor.hasStorage = true;
                                    temp_PrdSpecification.hasStorage = true;
                                    // 获得第一个选中的颜色和规格
                                    if (-1 == color_select) {
                                        color_select = i;
                                    }
                                    if (-1 == specification_select) {
                                        specification_select = j;
                                    }
                                }
                                // 如果有记录跳出商品循环
                                temp_itemInfos.remove(k);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // 如果没有可以购买的
        if (-1 == color_select) {
            color_select = 0;
        }
        if (-1 == specification_select) {
            specification_select = 0;
        }
    }

    /**
     * Restores the cart line's state. Writing itemCount into the field fires the text watcher, so
     * nNumber becomes the cart quantity. The line's item is then found in the fresh product data,
     * and its color and specification are reselected. If the item is no longer listed, the
     * quantity is still set but the first-in-stock selection from setStorage stays.
     */
    private void setDefault() {
        mNumberEditBTN.setText("" + prd.itemCount);
        PrdIteminfo tempPrdItemInfo = getTempPrdIteminfo();
        if (tempPrdItemInfo == null) {
            return;
        }
        // An item with a blank colorId is matched against the product's top-level specifications
        // list instead of a color's list.
        if (TextUtils.isEmpty(tempPrdItemInfo.colorId.trim())) {
            if (_product.specifications != null && _product.specifications.size() > 0) {
                for (int i = 0; i < _product.specifications.size(); i++) {
                    if (tempPrdItemInfo.specificationId.equals(_product.specifications.get(i).specificationId)) {
                        setSpecification(i);
                        break;
                    }
                }
            }
        } else {
            // If no color matches, tempposition stays 0 and setColor is not called, so the
            // specification search below uses the first color's list.
            int tempposition = 0;
            if (_product.colors != null && _product.colors.size() > 0) {
                for (int i = 0; i < _product.colors.size(); i++) {
                    if (tempPrdItemInfo.colorId.equals(_product.colors.get(i).colorId)) {
                        tempposition = i;
                        setColor(i);
                        break;
                    }
                }
                List<PrdSpecification> specifications = _product.colors.get(tempposition).specifications;
                if (specifications != null && specifications.size() > 0) {
                    for (int i = 0; i < specifications.size(); i++) {
                        if (tempPrdItemInfo.specificationId.equals(specifications.get(i).specificationId)) {
                            setSpecification(i);
                            break;
                        }
                    }
                }
            }
        }
        // Refreshes prices for the restored pair. loadNumberInfo may then raise the restored
        // quantity up to the minimum.
        getColorAndSpecification();
    }

    /**
     * Linear search by itemId. It returns the first match, or null when the product no longer
     * contains the cart line's item.
     */
    private PrdIteminfo getTempPrdIteminfo() {
        PrdIteminfo item = null;
        if (_product.itemInfos != null && _product.itemInfos.size() > 0) {
            for (int i = 0; i < _product.itemInfos.size(); i++) {
                if (prd.itemId.equals(_product.itemInfos.get(i).itemId)) {
                    item = _product.itemInfos.get(i);
                    break;
                }
            }
        }
        return item;
    }

    /**
     * 设置促销信息
     */
    private void setPromotionInfo() {
        mPromotionTV.setText("");
        StringBuilder tempStrBuild = new StringBuilder("");
        if (_product.promotionDescOBJ != null
                && _product.promotionDescOBJ.eventsArray.size() != 0) {
            ArrayList<PromotionDesc.Events> eventsArray = _product.promotionDescOBJ.eventsArray;
            for (int i = 0; i < eventsArray.size(); i++) {
                // 判断event_Model中的promotag与eventtitle的内容是否为空
                if (eventsArray.get(i).event != null
                        && eventsArray.get(i).event.promotag != null
                        && eventsArray.get(i).event.eventtitle != null
                        && !"".equals(eventsArray.get(i).event.promotag)
                        && !"".equals(eventsArray.get(i).event.eventtitle)) {
                    tempStrBuild.append(eventsArray.get(i).event.eventtitle).append(",");
                }

            }
            if (!tempStrBuild.toString().equals("")) {
                String temp = tempStrBuild.toString().substring(0, tempStrBuild.toString().length() - 1);
                mPromotionTV.setText(temp);
            }
            mPromotionInfoLLY.setVisibility(View.VISIBLE);
        } else {
            mPromotionInfoLLY.setVisibility(View.GONE);
        }

    }

    /**
     * 设置specification list 和 规格名称
     * 
     * @param flag
     */
    private void setSpecification(int flag) {
        UleLog.info("flag", String.valueOf(flag));
        if (specifications != null && specifications.size() > 0) {
            if (specifications.size() == 1) {
                if (specifications.get(0).specificationName.equals("")) {
                    // 没有规格
                    mSpecId = specifications.get(0).specificationId;
                    mSelectedSpecialLLy.setVisibility(View.GONE);
                } else {
                    // 一个规格
                    mSpecId = specifications.get(0).specificationId;
                    specificlist(specifications, 0);
                    mSelectedSpecialLLy.setVisibility(View.VISIBLE);
                }
            } else {
                // 多个规格
                specificlist(specifications, flag);
                mSelectedSpecialLLy.setVisibility(View.VISIBLE);
                mSpecId = specifications.get(flag).specificationId;
            }
        } else {
            mSpecId = _product.itemInfos.get(0).specificationId;
            mSelectedSpecialLLy.setVisibility(View.GONE);
        }
    }

    /**
     * 规格
     * 
     * @param product
     * @param flage
     */
    private void specificlist(final List<PrdSpecification> product, int flage) {
        View tempView = LayoutInflater.from(mContext).inflate(R.layout.color_adapter, null);
        TextView tempTV = (TextView) tempView.findViewById(R.id.color_adapter_button);
        int GridNumbs = 4;
        if (product != null && product.size() > 0) {
            List<String> list = new ArrayList<String>();
            List<Boolean> boollist = new ArrayList<Boolean>();
            int size = product.size();
            for (int i = 0; i < size; i++) {
                list.add(product.get(i).specificationName);
                boollist.add(product.get(i).hasStorage);
                int num = getGridNumsInColumn(product.get(i).specificationName, tempTV.getPaint(),
                        tempTV.getTextScaleX());
                if (GridNumbs >= num) {
                    GridNumbs = num;
                }
                UleLog.debug(toString(), "grid number is :" + GridNumbs);
            }
            mSelectedSpecialGRD.setNumColumns(GridNumbs);
            mSpecificationAdapter = new ColorAdapter(getContext(), list, boollist);
            mSelectedSpecialGRD.setAdapter(mSpecificationAdapter);
            mSpecificationAdapter.setSelect(flage);
        }
    }

    /**
     * 积分
     * 
     * @param prd
     */
    private void showprdinfo(ProductViewModle prd) {
        String price = String.valueOf(prd.listId);
    }

    /**
     * 设置颜色list
     */
    private void setColor(int flag) {
        if (_product.colors != null && _product.colors.size() > 0) {
            if (_product.colors.size() == 1) {
                if (_product.colors.get(0).colorName.equals("")) {
                    // 没有颜色
                    mSelectedColorLLy.setVisibility(View.GONE);
                    mColorId = _product.colors.get(0).colorId;
                    mMarketPrice = _product.itemInfos.get(0).marketPrice;
                    specifications = _product.colors.get(0).specifications;
                    mSelectedColorLLy.setVisibility(View.GONE);
                } else {
                    // 有一种颜色
                    mColorId = _product.colors.get(0).colorId;
                    specifications = _product.colors.get(0).specifications;
                    colorlist(_product.colors, 0);
                    mSelectedColorLLy.setVisibility(View.VISIBLE);
                }

            } else {
                // 多个颜色
                colorlist(_product.colors, flag);
                mSelectedColorLLy.setVisibility(View.VISIBLE);
                mColorId = _product.colors.get(flag).colorId;
                specifications = _product.colors.get(flag).specifications;
            }
        } else {
            // 兼容没有颜色的情况
            mColorId = _product.itemInfos.get(0).colorId;
            mSelectedColorLLy.setVisibility(View.GONE);
            mMarketPrice = _product.itemInfos.get(0).marketPrice;
            mSelectedColorLLy.setVisibility(View.GONE);
        }
    }

    /**
     * 颜色
     * 
     * @param colors
     * @param flag
     */
    private void colorlist(List<PrdColor> colors, int flag) {
        View tempView = LayoutInflater.from(mContext).inflate(R.layout.color_adapter, null);
        TextView tempTV = (TextView) tempView.findViewById(R.id.color_adapter_button);
        int GridNumbs = 4;
        if (colors != null && colors.size() > 0) {
            List<String> list = new ArrayList<String>();
            List<Boolean> boollist = new ArrayList<Boolean>();
            int size = colors.size();
            for (int i = 0; i < size; i++) {
                list.add(colors.get(i).colorName);
                boollist.add(colors.get(i).hasStorage);
                int num = getGridNumsInColumn(colors.get(i).colorName, tempTV.getPaint(),
                        tempTV.getTextScaleX());
                if (GridNumbs >= num) {
                    GridNumbs = num;
                }
            }
            mSelectedColorGRD.setNumColumns(GridNumbs);
            mColorAdapter = new ColorAdapter(getContext(), list, boollist);
            mSelectedColorGRD.setAdapter(mColorAdapter);

            mColorAdapter.setSelect(flag);
        }
    }

    // 根据内容长度和布局宽度简单计算GridNum
    private int getGridNumsInColumn(String contents, Paint paint, Float scaleX) {
        int num = 4;
        float tt = paint.measureText(contents) + scaleX * (contents.length() - 1);
        UleLog.debug(toString(), "paint :" + tt);
        if (paint.measureText(contents) + scaleX * (contents.length() - 1) >= (mGridColorWidth - UtilTools
                .dip2Px(mContext, 10.0F) * (num))
                / num) {
            if (paint.measureText(contents) + scaleX * (contents.length() - 1) >= (mGridColorWidth - UtilTools
                    .dip2Px(mContext, 10.0F) * (num - 1)) / (num - 1)) {
                num = 2;
            } else {
                num = 3;
            }
        }
        return num;
    }

    /**
     * --多个颜色 ---得到索引
     * --多个规格 ---得到索引
     * 
     * @return
     */
    private int getselectIndex() {
        int index = 0;
        if (specifications != null && specifications.size() > 0) {
            if (specifications.size() == 1) {
                if (specifications.get(0).specificationName.equals("")) {
                    // 没有规格
                    index = 0;
                } else {
                    // 一个规格
                    index = 0;
                }
            } else {
                // 多个规格
                // 第一个有货的规格
                int temp = -1;
                int size = specifications.size();
                for (int i = 0; i < size; i++) {
                    if (temp == -1 && specifications.get(i).hasStorage) {
                        temp = i;
                    }
                    if (mSpecialName != null && mSpecialName.equals(specifications.get(i).specificationName)) {
                        if (specifications.get(i).hasStorage) {
                            index = i;
                        } else {
                            if (temp >= 0 && temp < size) {
                                index = temp;
                            } else {
                                index = 0;
                            }
                        }
                        UleLog.info("index000", String.valueOf(index));
                    }
                }
                if (index == 0 && !specifications.get(0).hasStorage) {
                    for (int i = 0; i < size; i++) {
                        if (specifications.get(i).hasStorage) {
                            return index = i;
                        }
                    }
                }
            }
        }
        UleLog.info("index111", String.valueOf(index));
        return index;
    }

    /***
     * 获取颜色和规格 包括图片和市场价
     */
    private void getColorAndSpecification() {
        int size = _product.itemInfos.size();
        for (int i = 0; i < size; i++) {
            if (mColorId.equals(_product.itemInfos.get(i).colorId)
                    && mSpecId.equals(_product.itemInfos.get(i).specificationId)) {
                mSpecialName = _product.itemInfos.get(i).specificationName;

                mSalePrice = _product.itemInfos.get(i).salePrice;
                mMarketPrice = _product.itemInfos.get(i).marketPrice;
                setImagaAndPrice(_product.itemInfos.get(i).image, _product.itemInfos
                        .get(i).salePrice, _product.itemInfos.get(i).itemId);
                refreshUI();
                break;
            }
        }
        // 对于限制购买数量的处理
        loadNumberInfo();
    }

    /**
     * For limit way 4 with a limit number above 1, that number becomes the minimum quantity. A
     * lower current quantity is raised to it, so with limitNum "3" and nNumber 1 the field shows
     * 3. Both fields must parse as integers.
     */
    private void loadNumberInfo() {
        if (Integer.parseInt(_product.limitWay) == 4) {
            if (Integer.parseInt(_product.limitNum) > 1) {
                mLimitNumber = Integer.parseInt(_product.limitNum);
                if (nNumber < mLimitNumber) {
                    mNumberEditBTN.setText("" + mLimitNumber);
                    nNumber = mLimitNumber;
                }
            }
        }
    }

    /***
     * 更新UI 价格
     */
    private void refreshUI() {
        // 有折扣时，售价按折扣计算，市场价显示原售价
        String marketStr = "";
        String tempStr = "";
        if (_product.promotionDescOBJ != null
                && _product.promotionDescOBJ.discountRate != null) {

            tempStr = ""
                    + String2Double.mul(mSalePrice,
                    "" + String2Double.sub("1",
                    _product.promotionDescOBJ.discountRate));

            marketStr = mSalePrice;

        }
        // Overwrites the prices only when a discounted value was actually computed.
        if (!tempStr.equals("")) {
            mSalePrice = tempStr;
        }
        if (!marketStr.equals("")) {
            mMarketPrice = marketStr;

        }
        mPriceSaleTV.setText(mRMB + UtilTools.getBigDecimal(mSalePrice));
        mPriceMarketTV2.setText(mRMB + UtilTools.formatCurrency(mMarketPrice));
    }

    /**
     * 更新 图片
     * 
     * @param images
     * @param index
     */
    private void updataImage(final List<PrdImage> images, int index) {
        int image_Size = images == null ? 0 : images.size();

        List<String> list = new ArrayList<String>();
        if (images != null && image_Size > 0) {
            for (int i = 0; i < image_Size; i++) {
                list.add(images.get(i).imgUrl);
            }
        }
    }

    /**
     * 设置图片
     * 
     * @param images
     * @param salePrice
     * @param itemId
     */
    private void setImagaAndPrice(List<PrdImage> images, String salePrice, String itemId) {
        updataImage(images, 0);
    }

    /**
     * Ends loading and shows a prompt dialog for known codes. Codes 504 and 226018 show the
     * server's message. Code 9999 gives a fixed favorites message for the favoriteAdd URL, and an
     * off-shelf message for the addCart URL. Codes 201 and 202 also give the off-shelf message.
     * Only the off-shelf dialogs carry goback. Other codes show nothing, and every path steps
     * back.
     */
    public void ErroCodeFilter(httptaskresult HttpResult, ResultViewModle al) {
        uleappcontext.endLoading();
        // 服务忙，需要进行提示
        if (al.returnCode == 504) {
            uleappcontext.openOptionsDialog(mContext,
                    mContext.getString(R.string.prompting), al.returnMessage, null);
        } else if (al.returnCode == 226018) {
            // 商品禁售，不能购买
            uleappcontext.openOptionsDialog(mContext, mContext.getString(R.string.prompting), al.returnMessage, null);
        } else if (al.returnCode == 9999
                && HttpResult.Config.URL.equals(ConstData.API_URL_favoriteAdd)) {
            uleappcontext.openOptionsDialog(mContext, mContext.getString(R.string.prompting), "该商品已加入收藏", null);
        } else if (al.returnCode == 201 || al.returnCode == 202) {
            uleappcontext.openOptionsDialog(mContext, mContext.getString(R.string.prompting), "该产品已经下架", goback);

        } else if (HttpResult.Config.URL.equals(ConstData.API_URL_addCart)
                && al.returnCode == 9999) {
            uleappcontext.openOptionsDialog(mContext, mContext.getString(R.string.prompting), "该产品已经下架", goback);
        }
        container.stepBack();
    }

    /**
     * goback
     */
    private DialogInterface.OnClickListener goback = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // 获取上一层容器
            WGTContainer back_container = (WGTContainer) getParent();
            // 如果存在则回退
            if (back_container != null) {
                back_container.back();
            }
        }
    };

    /**
     * 事件
     */
    private void setHandler() {
        mNumberAddBTN.setOnClickListener(onClick);
        mNumberReduceBTN.setOnClickListener(onClick);
        mNumberEditBTN.addTextChangedListener(mTextWater);
        mNumberEditBTN.setOnClickListener(onClick);
        mSelectedColorGRD.setOnItemClickListener(onGridClick);
        mSelectedSpecialGRD.setOnItemClickListener(onGridClick);
        mPrdModifyOk.setOnClickListener(onClick);
    }

    /**
     * 点击事件 +/-/确定
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mNumberAddBTN) {
                // 点击加号
                addOrReduceNumbers(true);
            } else if (v == mNumberReduceBTN) {
                // 点击减号
                addOrReduceNumbers(false);
            } else if (v == mNumberEditBTN) {
                // Clearing fires the watcher's empty branch, which sets nNumber to mLimitNumber
                // without writing it into the field.
                mNumberEditBTN.setText("");
                moveCursor();
            } else if (v == mPrdModifyOk) {
                addItems2Cart();
            }
        }
    };

    /**
     * 编辑数量的事件
     */
    private TextWatcher mTextWater = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            moveCursor();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if ("".equals(s.toString())) {
                nNumber = mLimitNumber;
            } else if ("0".startsWith(s.toString())) {
                mNumberEditBTN.setText("" + mLimitNumber);
                nNumber = mLimitNumber;
            } else {
                nNumber = new Integer(s.toString());
            }
            moveCursor();
        }
    };

    /**
     * 光标
     */
    private void moveCursor() {
        Editable etext = mNumberEditBTN.getText();
        if (etext.length() >= 1) {
            Selection.setSelection(etext, etext.length());
        }
    }

    /**
     * 产品添加到购物车
     */
    private void addItems2Cart() {
        setAddtocar();
    }

    /**
     * STRONG_ITEM_TRACK takes priority when it is non-null and non-empty; otherwise ITEM_TRACK is
     * sent with the add-to-cart request.
     */
    private String getItemTrack() {
        return PostLifeApplication.STRONG_ITEM_TRACK != null
                && !PostLifeApplication.STRONG_ITEM_TRACK.equals("")
                ? PostLifeApplication.STRONG_ITEM_TRACK : PostLifeApplication.ITEM_TRACK;
    }

    /***
     * 添加到购物车
     */
    private void setAddtocar() {

        // 如果前面的正在执行
        if (this.service != null) {
            return;
        }
        if (_product == null) {
            uleappcontext.openToast(mContext, "无商品信息，请重新选择！");
            return;
        }
        // 如果输入的数量有误
        try {
            nNumber = Integer.parseInt(mNumberEditBTN.getText().toString());
        } catch (Exception e) {
            Toast.makeText(mContext,
                    getContext().getString(R.string.shopping_cart_error_number), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (nNumber <= 0) {
            Toast.makeText(mContext,
                    getContext().getString(R.string.shopping_cart_error_number), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // 判断库存
        if (nNumber > Integer
                .parseInt(String.valueOf(
                        getSelectItem() != null ? getSelectItem().storage
                                : _product.itemInfos.get(0).storage))) {
            showToast(getContext(), "库存不足");
            return;
        }
        if (Integer.parseInt(_product.limitWay) != 0) {
            if (Integer.parseInt(_product.limitWay) != 4
                    && Integer.parseInt(_product.limitNum) < nNumber) {
                // 限购数量小于购买数量
                Toast.makeText(mContext,
                        UtilTools.LimitWayString(_product.limitWay, _product.limitNum),
                        Toast.LENGTH_SHORT).show();
                return;
            } else if (Integer.parseInt(_product.limitWay) == 4
                    && Integer.parseInt(_product.limitNum) > nNumber) {
                // 起购数量大于购买数量
                Toast.makeText(mContext,
                        UtilTools.LimitWayString(_product.limitWay, _product.limitNum),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A different list or item means the cart line is replaced: the new item is added with
        // nNumber, and the old line is deleted on success. The same item only needs a quantity
        // change.
        if (!String.valueOf(_product.listId).equals(prd.listId)
                || !String.valueOf(
                getSelectItem() != null ? getSelectItem().itemId : _product.itemInfos.get(0).itemId)
                .equals(prd.itemId)) {
            // 选择了其他商品：加入新商品后删除原商品
            service = new AsyncShoppingAddCartService(PostLifeApplication.config.SERVER_ULE,
                    PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
                    uleappcontext.dev.deviceInfo, getClmId() + uleappcontext.MSGID,
                    uleappcontext.config.marketId, uleappcontext.dev.deviceInfo.deviceinfojson(),
                    String.valueOf(_product.listId),
                    String.valueOf(getSelectItem() != null ? getSelectItem().itemId
                            : _product.itemInfos.get(0).itemId),
                    String.valueOf(nNumber), uleappcontext.getSessionID(),
                    PostLifeApplication.domainUser.userID, getItemTrack());

            service.setAddCartServiceLinstener(new AsyncShoppingAddCartService.AddCartServiceLinstener() {

                @Override
                public void Success(httptaskresult HttpResult, ResultViewModle item) {

                    uleappcontext.endLoading();
                    service = null;
                    // Integer.valueOf("0000") is 0, so this tests for the success code.
                    if (item != null && item.returnCode == Integer.valueOf("0000")) {
                        // Adjusts the global cart count by the difference, because the old line's
                        // quantity is removed next. Replacing a line of 2 with 5 adds 3.
                        PostLifeApplication.cartNumber = PostLifeApplication.cartNumber + nNumber
                                - prd.itemCount;
                        remove(prd, prd.storeId);
                    } else if (item != null) {
                        ErroCodeFilter(HttpResult, item);
                    }
                }

                @Override
                public void Start(httptaskresult HttpResult) {
                    uleappcontext.startLoading(getContext());
                }

                @Override
                public void Failure(httptaskresult HttpResult) {
                    uleappcontext.endLoading();
                    service = null;
                    uleappcontext.openToast(getContext(),
                            getResources().getString(R.string.net_error));
                    container.stepBack();
                }
            });
            try {
                service.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An unchanged quantity for the same item needs no request.
            if (nNumber == prd.itemCount) {
                // 直接回退
                container.stepBack();
            } else {
                modifyNum(prd, prd.storeId);
            }
        }
    }

    /**
     * When both ids are null or blank, it returns the first item. Otherwise it returns the first
     * item that matches both ids, or the specification alone when mColorId is null, or the color
     * alone when mSpecId is null. A blank but non-null id still has to equal the item's field. It
     * returns null when nothing matches, and callers then fall back to the first item.
     */
    private PrdIteminfo getSelectItem() {
        PrdIteminfo item = null;
        if ((mColorId == null || mColorId.trim().length() == 0)
                && (mSpecId == null || mSpecId.trim().length() == 0)) {
            if (_product.itemInfos != null && _product.itemInfos.size() > 0) {
                item = _product.itemInfos.get(0);
            }
            return item;
        }
        if (_product.itemInfos != null && _product.itemInfos.size() > 0) {
            for (int i = 0; i < _product.itemInfos.size(); i++) {
                item = _product.itemInfos.get(i);
                if (item != null) {
                    // 1.商品既有颜色也有规格
                    // 2.商品只有规格没有颜色
                    // 3.商品只有颜色没有规格
                    if ((mColorId != null && item.colorId != null && mColorId.equals(item.colorId)
                            && mSpecId != null && item.specificationId != null && mSpecId
                            .equals(item.specificationId))
                            || (mColorId == null && mSpecId != null && item.specificationId != null && mSpecId
                            .equals(item.specificationId))
                            || (mColorId != null && item.colorId != null && mColorId
                            .equals(item.colorId) && mSpecId == null)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 加一/减一
     * 
     * @param isAdd 是否为加
     */
    private void addOrReduceNumbers(boolean isAdd) {
        if (isAdd) {
            nNumber = new Integer(
                    mNumberEditBTN.getText().toString().equals("") ? (mLimitNumber - 1)
                            + "" : mNumberEditBTN.getText().toString());
            nNumber += 1;
        } else {
            nNumber = new Integer(
                    mNumberEditBTN.getText().toString().equals("") ? (mLimitNumber - 1)
                            + "" : mNumberEditBTN.getText().toString());
            nNumber -= 1;
            if (nNumber < mLimitNumber) {
                nNumber = mLimitNumber;
            }
        }
        mNumberEditBTN.setText("" + nNumber);
    }

    /**
     * 获取需要删除的产品
     * 
     * @param prdItemInfos
     * @param storeId
     * @return
     */
    private String getItems(PrdItemInfos prdItemInfos, String storeId) {
        return prdItemInfos.listId + ":" + prdItemInfos.shopId + ":" + prdItemInfos.itemId;
    }

    /**
     * Deletes the old cart line once its replacement has been added. Success and failure both step
     * back, and a null line sends nothing. The message id uses the clmId field directly.
     */
    private void remove(PrdItemInfos prdItemInfos, String storeId) {
        if (prdItemInfos != null) {
            AsyncShoppingDelCartService delCartService = new AsyncShoppingDelCartService(
                    PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo,
                    PostLifeApplication.domainUser, uleappcontext.dev.deviceInfo,
                    this.clmId + uleappcontext.MSGID, uleappcontext.config.marketId,
                    uleappcontext.dev.deviceInfo.deviceinfojson(), "", "",
                    uleappcontext.getSessionID(), PostLifeApplication.domainUser.userID,
                    getItems(prdItemInfos, storeId), delAllFlag);
            delCartService.setDelCartServiceLinstener(new AsyncShoppingDelCartService.DelCartServiceLinstener() {

                @Override
                public void Success(httptaskresult HttpResult, ResultViewModle item) {
                    UleLog.debug(TAG, "del prd success");
                    uleappcontext.endLoading();
                    container.stepBack();
                }

                @Override
                public void Start(httptaskresult HttpResult) {
                    UleLog.debug(TAG, "del prd start");
                    uleappcontext.startLoading(getContext());
                }

                @Override
                public void Failure(httptaskresult HttpResult) {
                    UleLog.debug(TAG, "del prd start");
                    uleappcontext.openToast(getContext(),
                            getResources().getString(R.string.net_error));
                    uleappcontext.endLoading();
                    container.stepBack();
                }
            });
            try {
                delCartService.getData();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the new nNumber for the line's existing list and item, together with the store id. It
     * toasts the outcome or the server's message, and every path, including a null result, steps
     * back.
     */
    private void modifyNum(PrdItemInfos item, String storeId) {

        AsyncShoppingModifyCartService modifyService = new AsyncShoppingModifyCartService(
                PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo,
                PostLifeApplication.domainUser, uleappcontext.dev.deviceInfo,
                this.clmId + uleappcontext.MSGID, uleappcontext.config.marketId,
                uleappcontext.dev.deviceInfo.deviceinfojson(), item.listId, item.itemId,
                String.valueOf(nNumber), uleappcontext.getSessionID(),
                PostLifeApplication.domainUser.userID, storeId);
        modifyService.setModifyCartServiceLinstener(new AsyncShoppingModifyCartService.ModifyCartServiceLinstener() {

            @Override
            public void Success(httptaskresult HttpResult, ResultViewModle item) {
                UleLog.debug(TAG, "modify num success");
                uleappcontext.endLoading();
                if(item == null){
                	uleappcontext.openToast(getContext(), "修改商品数量失败");
                	container.stepBack();
                	return;
                }
                if (item.returnCode == Integer.valueOf("0000")) {
                    uleappcontext.openToast(getContext(), "修改商品数量成功");
                } else {
                    uleappcontext.openToast(getContext(), item.returnMessage);
                }
                container.stepBack();
            }

            @Override
            public void Start(httptaskresult HttpResult) {
                UleLog.debug(TAG, "modify num start");
                uleappcontext.startLoading(getContext());

            }

            @Override
            public void Failure(httptaskresult HttpResult) {
                UleLog.debug(TAG, "modify num failure");
                uleappcontext.endLoading();
                uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
                container.stepBack();

            }

        });

        try {
            modifyService.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The BaseWgt hook that caches the views and then wires their listeners.
     */
    @Override
    protected void initView(Context context) {
        initView();
        // The container builds the views after the constructor; setHandler needs them.
        setHandler();
    }

    /**
     * The stack and lifecycle hooks do nothing; loading is started only by setData(PrdItemInfos)
     * or startFromAction.
     */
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
        return "商品修改";
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    /**
     * tmpClmId is always empty here, so getdata stores "" as clmId and the request message ids
     * reduce to MSGID alone. A null line only toasts and steps back.
     */
    public void setData(PrdItemInfos prdItemInfos) {
        String tmpClmId = "";
        prd = prdItemInfos;
        if (prd != null) {
            String tmpListId = prd.listId;
            if (TextUtils.isEmpty(tmpClmId)){
                tmpClmId = "";
            }
            getdata(tmpClmId, tmpListId);
        } else {
            uleappcontext.openToast(getContext(),"无此商品信息");
            container.stepBack();
        }
    }

    /**
     * Same entry as setData(PrdItemInfos), reading the line from the "param_prdinfo" entry. That
     * entry must be a PrdItemInfos for the cast to succeed.
     */
    @Override
    protected void startFromAction(Map<String, Object> params) {
        String tmpClmId = "";
        prd = (PrdItemInfos) params.get("param_prdinfo");
        if (prd != null) {
            String tmpListId = prd.listId;
            if (TextUtils.isEmpty(tmpClmId)){
                tmpClmId = "";
            }
            getdata(tmpClmId, tmpListId);
        } else {
            uleappcontext.openToast(getContext(),"无此商品信息");
            container.stepBack();
        }
    }

    /**
     * Fixed identifier for this page, returned to BaseWgt.
     */
    @Override
    public String getPageName() {
        return "PRDMODIFY";
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
