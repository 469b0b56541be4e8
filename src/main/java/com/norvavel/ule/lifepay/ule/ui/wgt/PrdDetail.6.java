package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncFavoriteIsCollectionServer;
import com.norvavel.ule.api.ule.service.AsyncShoppingAddCartService;
import com.norvavel.ule.api.ule.service.AsyncShoppingSearchItemsByCatergoryService;
import com.norvavel.ule.common.ule.domain.FindItemByListingIdModel;
import com.norvavel.ule.common.ule.domain.HotInfos;
import com.norvavel.ule.common.ule.domain.IsCollectionModle;
import com.norvavel.ule.common.ule.domain.PrdIteminfo;
import com.norvavel.ule.common.ule.domain.ProductListViewModle;
import com.norvavel.ule.common.ule.domain.ProductViewModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.adapter.HotInfosAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.MyGridView;
import com.norvavel.ule.lifepay.ule.ui.component.RotateCartNumberView;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAddToCarNum;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优乐 商品详情界面
 */
public class PrdDetail extends BaseWgt {

    // listid
    private String listID = "";

    private AsyncShoppingAddCartService service = null;// 添加购物车
    private PostLifeApplication uleappcontext;

    private Context mContext;

    private int mLimitNumber;

    private boolean isFarivote = false;

    private AsyncFavoriteIsCollectionServer mFavoriteIsCollection;
    private HotInfosAdapter mHotInfosAdapter;

    // 商品基本信息
    private ProductViewModle _product = null;

    private EditText mNumberEditBTN;

    private String mColorId;
    private String mSpecId;

    // 数量

    private int nNumber = 1;

    private RelativeLayout cartIcon;
    private LinearLayout headerChatIcon;
    private TextView mFavoriteNumersTV;
    private MyGridView mGridView;

    private HorizontalScrollView mScrollView;
    private RotateCartNumberView mCartNumber_RL;

    private long mPopulars;
    private FindItemByListingIdModel item;
    
    private boolean isSpike;
    private PrdIteminfo temSpikeSelectItem;

    private View.OnClickListener onClick;

    private void setAddtocar() {
        // A non-null service means an add-to-cart request is still running, so repeated taps do
        // nothing. Success and Failure reset it to null so the next tap can send again.
        if (service == null) {
            if (_product == null) {
                uleappcontext.openToast(mContext, "无商品信息，请重新选择！");
                return;
            }
            try {
                // Text that does not parse as an int is reported as an invalid number and nothing
                // is sent.
                nNumber = Integer.parseInt(mNumberEditBTN.getText().toString());
            } catch (Exception e) {
                Toast.makeText(mContext, getContext().getString(R.string.shopping_cart_error_number), Toast.LENGTH_SHORT).show();
                return;
            }

            if (nNumber <= 0) {
                Toast.makeText(mContext, getContext().getString(R.string.shopping_cart_error_number), Toast.LENGTH_SHORT).show();
                return;
            } else if (nNumber > Integer.parseInt(String.valueOf(getSelectItem() != null ? getSelectItem().storage : _product.itemInfos.get(0).storage))) {
                showToast(getContext(), "库存不足");
                return;
            }
            
            // 限购方式 4 为最少购买数量，其余为最多购买数量
            if (Integer.parseInt(_product.limitWay) != 0) {
                if (Integer.parseInt(_product.limitWay) != 4 && Integer.parseInt(_product.limitNum) < nNumber) {
                    Toast.makeText(mContext, UtilTools.LimitWayString(_product.limitWay, _product.limitNum), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Integer.parseInt(_product.limitWay) == 4 && Integer.parseInt(_product.limitNum) > nNumber) {
                    Toast.makeText(mContext, UtilTools.LimitWayString(_product.limitWay, _product.limitNum), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            service = new AsyncShoppingAddCartService(uleappcontext.config.SERVER_ULE, uleappcontext.domainAppinfo, uleappcontext.domainUser, uleappcontext.dev.deviceInfo, getClmId() + uleappcontext.MSGID, uleappcontext.config.marketId, uleappcontext.dev.deviceInfo.deviceinfojson(), String.valueOf(_product.listId),
                    String.valueOf(getSelectItem() != null ? getSelectItem().itemId : _product.itemInfos.get(0).itemId), String.valueOf(nNumber), this.uleappcontext.getSessionID(), uleappcontext.domainUser.userID, getItemTrack());
            service.setAddCartServiceLinstener(new AsyncShoppingAddCartService.AddCartServiceLinstener() {

                @Override
                public void Success(httptaskresult arg0, ResultViewModle item) {
                    uleappcontext.endLoading();
                    service = null;
                    // "0000" parses to the int 0, so this is a plain returnCode == 0 check.
                    if (item != null && item.returnCode == Integer.valueOf("0000").intValue()) {
                        UleMobileLog
                                .onClick(getContext(),
                                        String.valueOf(getSelectItem() != null ? getSelectItem().itemId : _product.itemInfos.get(0).itemId),
                                        "加入购物车", "", uleappcontext.domainUser.userID);
                        // The cart count is raised locally by the quantity just sent rather than
                        // read back from the server.
                        PostLifeApplication.cartNumber += nNumber;
                        refreshAddNumbersShow(PostLifeApplication.cartNumber);
                        Toast.makeText(PrdDetail.this.getContext(), "加入购物车成功", Toast.LENGTH_SHORT).show();
                    } else {
                        if (item != null) {
                            ErroCodeFilter(arg0, item);
                        }
                    }
                }

                @Override
                public void Start(httptaskresult arg0) {
                    uleappcontext.startLoading(PrdDetail.this.getContext());
                    mCartNumber_RL.start3DRotate();
                }

                @Override
                public void Failure(httptaskresult arg0) {
                    uleappcontext.endLoading();
                    // Failure stops the cart animation that Start began.
                    mCartNumber_RL.cancel3DRotate();
                    service = null;
                }
            });

            try {
                service.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private PrdIteminfo getSelectItem() {
        PrdIteminfo iteminfo = null;
        // When neither colour nor spec is chosen, the first SKU is returned, or null if the list
        // is empty. Otherwise the first SKU matching both ids, or only the spec (colour null), or
        // only the colour (spec null) is returned. If nothing matches, the result is null and
        // callers fall back to itemInfos.get(0).
        if ((mColorId == null || mColorId.trim().length() == 0) && (mSpecId == null || mSpecId.trim().length() == 0)) {
            // 未选择颜色和规格时取第一个
            iteminfo = _product.itemInfos != null && _product.itemInfos.size() > 0 ? _product.itemInfos.get(0) : null;
            return iteminfo;
        } else {
            if (_product.itemInfos != null && _product.itemInfos.size() > 0) {
                for (int i = 0; i < _product.itemInfos.size(); i++) {
                    PrdIteminfo item = _product.itemInfos.get(i);
                    if (item != null) {
                        if ((mColorId != null && item.colorId != null && mColorId.equals(item.colorId) && mSpecId != null && item.specificationId != null && mSpecId
                                .equals(item.specificationId))
                                || (mColorId == null && mSpecId != null && item.specificationId != null && mSpecId.equals(item.specificationId))
                                || (mColorId != null && item.colorId != null && mColorId.equals(item.colorId) && mSpecId == null)) {
                            iteminfo = item;
                            break;
                        }
                    }
                }
            }
        }
        return iteminfo;
    }

    private void addOrReduceNumbers(boolean b) {

        if (b) {
            // Empty text counts as mLimitNumber - 1, so one plus tap gives exactly mLimitNumber.
            // For example, with mLimitNumber 1, empty text becomes 0 and then 1.
            nNumber = new Integer(mNumberEditBTN.getText().toString().equals("") ? mLimitNumber - 1 + "" : mNumberEditBTN.getText().toString());
            nNumber++;
        } else {
            nNumber = new Integer(mNumberEditBTN.getText().toString().equals("") ? mLimitNumber - 1 + "" : mNumberEditBTN.getText().toString());
            nNumber--;
            // Minus never goes below mLimitNumber. An empty field with mLimitNumber 1 gives -1,
            // which is clamped back to 1.
            if (nNumber < mLimitNumber) {
                nNumber = mLimitNumber;
            }
        }
        setBuyCartColor();
        mNumberEditBTN.setText(nNumber + "");
    }

    @Override
    public void onBringToFront() {
        // The badge is refreshed from the shared cart count whenever this page returns to the
        // front.
        showCarItems(PostLifeApplication.cartNumber);
        UleLog.debug("prddetail", "onBringToFront isSpike" + isSpike);
        if (isSpike) {
            // The current spike selection is captured before the item is fetched again, so it is
            // available while the refreshed data is applied.
            temSpikeSelectItem = getSpikeSelectItem();
            getSpikeItem(listID);
        }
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

        View tempHeader = LayoutInflater.from(getContext()).inflate(R.layout.prddetail_head_right, null);
        cartIcon = (RelativeLayout) tempHeader.findViewById(R.id.prddetail_headerCart_iv);

        headerChatIcon = (LinearLayout) tempHeader.findViewById(R.id.prddetail_ll_headerChat_iv);

        // setOnClickListener below makes the view clickable again, so this line does not disable
        // the chat button.
        headerChatIcon.setClickable(false);
        mCartNumber_RL = (RotateCartNumberView) tempHeader.findViewById(R.id.prddetail_cartNumbers_rl);
        // The cart badge stays hidden until showCarItems sets a count.
        mCartNumber_RL.setVisibility(View.GONE);

        cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UleMobileLog.onClick(getContext(), "", "VI去购物车", "", uleappcontext.domainUser.userID);
                Action act = new Action();
                act.wgtClass = Cart.class.getName();
                act.actyName = ShoppingActivity.class.getName();
                UleEventAction uleEventAction = new UleEventAction(act);

                container.alertUleEvent(uleEventAction);
            }
        });
        headerChatIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoChat();
            }
        });
        return tempHeader;
    }

    @Override
    public int getLifeCycle() {
        return 3;
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    @Override
    protected String getTitleString() {
        return "商品详情";
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected void startFromAction(Map<String, Object> params) {
        String clmid = "";
        String listId = (String) params.get("listId");

        // A missing or empty listId shows a toast and leaves this page. clmid is always empty
        // here, so getdata always receives "".
        if  (!TextUtils.isEmpty(listId)){
        	getdata(TextUtils.isEmpty(clmid)?"":clmid,listId);
        }else{
        	uleappcontext.openToast(getContext(), "无此商品信息");
        	container.stepBack();
        }
       
     
    }

    // 收藏信息
    private void getFavoriteInfo(String listId) {

        // Only one favourite-status request runs at a time. The field is cleared in both
        // callbacks.
        if (mFavoriteIsCollection == null) {
            mFavoriteIsCollection = new AsyncFavoriteIsCollectionServer(uleappcontext.config.SERVER_ULE, uleappcontext.domainAppinfo, uleappcontext.domainUser, uleappcontext.dev.deviceInfo, getClmId() + uleappcontext.MSGID, uleappcontext.config.marketId,
                    uleappcontext.dev.deviceInfo.deviceinfojson(), uleappcontext.domainUser.userID, uleappcontext.getSessionID(), listId);
            mFavoriteIsCollection.setCollectionLinstener(new AsyncFavoriteIsCollectionServer.FavoriteIsCollectionLinstener() {

                @Override
                public void Success(httptaskresult arg0, IsCollectionModle item) {
                    uleappcontext.endLoading();
                    mFavoriteIsCollection = null;
                    // A null result or a non-zero returnCode is shown as not favourited, with an
                    // empty count.
                    if (item == null || item.returnCode != 0) {
                        isFarivote = false;
                        mFavoriteNumersTV.setText("");
                        mPopulars = 0;
                    } else {

                        isFarivote = new Boolean(item.flag);
                        mFavoriteNumersTV.setText(item.popularity);
                        // popularity is parsed as a long, so a non-numeric value throws here.
                        mPopulars = new Long(item.popularity);
                    }

                    farivoteStatus();
                }

                @Override
                public void Start(httptaskresult arg0) {
                }

                @Override
                public void Failure(httptaskresult arg0) {
                    uleappcontext.endLoading();
                    mFavoriteIsCollection = null;
                    isFarivote = false;
                    farivoteStatus();
                }
            });
            try {
                mFavoriteIsCollection.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onUleEvent(UleEvent e, BaseWgt wgt, WGTContainer container) {
        switch (e.Event) {
            case 3847:
                // 购物车数量变化
                UleEventAddToCarNum num = (UleEventAddToCarNum) e;
                // The badge shows the count carried by the event, not
                // PostLifeApplication.cartNumber.
                showCarItems(num.mNum);
                return true;
            default:
                return super.onUleEvent(e, wgt, container);
        }
    }

    // 保存浏览记录
    private void saveListIds(String listIds) {
        SharedPreferences sp = getContext().getSharedPreferences("ulePreferences", 0);
        String listId = sp.getString("list_id_history", "");
        String listTemp = sp.getString("History_Time", "");

        try {
            // The visit-time map is updated before the id list, and independently of it. A JSON
            // error here is only logged and the id list is still saved.
            writeListTimeMap(listIds, getListTimeMap(listTemp));
        } catch (JSONException e0) {
            e0.printStackTrace();
        }

        // The history is a comma-separated list of listIds, newest first, with no duplicates.
        // Stored "B,A": viewing C gives "C,B,A", and viewing A gives "A,B".
        if (listId != null && !listId.equals("")) {
            String[] ids = listId.split(",");
            List<String> temp = Arrays.asList(ids);
            if (!temp.contains(listIds)) {
                // 未包含
                listId = listIds + "," + listId;
            } else {

                if (listId.equals("")) {
                    // 第一次记录
                    listId = listIds;
                } else {
                    StringBuilder sb = new StringBuilder(listIds);
                    for (int i = 0; i < temp.size(); i++) {
                        if (!temp.get(i).equals(listIds)) {
                            sb.append("," + temp.get(i));
                        }
                    }
                    listId = sb.toString();
                }
            }

            // 保存
            sp.edit().putString("list_id_history", listId).commit();
        } else {
            // 第一次记录
            sp.edit().putString("list_id_history", listIds).commit();
        }
    }

    private HashMap<String, String> getListTimeMap(String str) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            // Unparsable input stops at the first bad entry. The map keeps only the entries read
            // before the error, so an unreadable history yields an empty map.
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tempObj = jsonArray.getJSONObject(i);
                hashMap.put(tempObj.getString("listid"), tempObj.getString("time"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    private void writeListTimeMap(String listid, HashMap<String, String> hashMap) throws JSONException {
        // The time part uses hyphens, not colons, for example "HH-mm-ss".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        Long time = System.currentTimeMillis();
        String timeStr = format.format(time);
        // The map is keyed by listid, so revisiting a product overwrites its earlier time instead
        // of adding an entry. The array is written in HashMap iteration order, not visit order.
        hashMap.put(listid, timeStr);
        SharedPreferences sp = getContext().getSharedPreferences("ulePreferences", 0);
        Set<Map.Entry<String, String>> set = hashMap.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        JSONArray array = new JSONArray();
        while (iterator.hasNext()) {
            JSONObject tempObj = new JSONObject();
            Map.Entry<String, String> entry = iterator.next();
            String tempListid = entry.getKey();
            String tempTime = entry.getValue();
            tempObj.put("listid", tempListid);
            tempObj.put("time", tempTime);
            array.put(tempObj);
        }
        sp.edit().putString("History_Time", array.toString()).commit();
    }

    public void showCarItems(Integer i) {
        mCartNumber_RL.showCarItems(i);
    }

    private void getHotInfo(String listId) {

        AsyncShoppingSearchItemsByCatergoryService hotService = new AsyncShoppingSearchItemsByCatergoryService(uleappcontext.config.SERVER_ULE, uleappcontext.domainAppinfo, uleappcontext.domainUser, uleappcontext.dev.deviceInfo, getClmId(), uleappcontext.config.marketId, uleappcontext.dev.deviceInfo.deviceinfojson(), listId, "1", "10",
                "14");
        hotService.setItemByStoreServiceLinstener(new AsyncShoppingSearchItemsByCatergoryService.SearchItemsByCatergoryServiceLinstener() {

            @Override
            public void Success(httptaskresult arg0, ProductListViewModle item) {
                if (item.returnCode == 0) {
                    if (item.hotInfos != null) {
                        setHotData(item.hotInfos);
                    }
                }
            }

            @Override
            public void Start(httptaskresult arg0) {
            }

            // Failure is ignored, and the hot list simply stays as it was.
            @Override
            public void Failure(httptaskresult arg0) {
            }
        });
        try {
            hotService.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHotData(final List<HotInfos> hotInfos) {
        setHotGridView(hotInfos, hotInfos.size());

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Tapping a hot item loads that product into this same page.
                getdata("", hotInfos.get(position).listId, false);
            }
        });
    }

    private void setHotGridView(List<HotInfos> hotInfos, int size) {

        mScrollView.setHorizontalFadingEdgeEnabled(false);

        int horizontalSpacing = 10;
        int width = 240;
        if (size > 3) {
            // With more than 3 items, each cell is sized so about three fit across the screen.
            // Display 1080 and dip2Px(15) = 45 give (1080 - (90 - 20)) / 3 = 336. With 3 or fewer
            // items, cells stay at 240.
            width = (UtilTools.getDisplayWidth(mContext) - (UtilTools.dip2Px(mContext, 15) * 2 - horizontalSpacing * 2)) / 3;
        }

        mHotInfosAdapter = new HotInfosAdapter(mContext, hotInfos, width);

        mGridView.setAdapter(mHotInfosAdapter);
        // The grid is as wide as all cells plus spacing and has one column per item, so everything
        // sits in a single row that the horizontal scroll view pans. Ten cells of 336 give (336 +
        // 10) * 10 = 3460.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((width + horizontalSpacing) * size, LinearLayout.LayoutParams.WRAP_CONTENT);
        mGridView.setLayoutParams(params);
        mGridView.setVerticalFadingEdgeEnabled(false);
        mGridView.setCacheColorHint(0);
        mGridView.setSelector(new ColorDrawable(0x00000000));
        mGridView.setBackgroundColor(Color.parseColor("#cccccc"));
        mGridView.setColumnWidth(width);
        mGridView.setHorizontalSpacing(horizontalSpacing);
        mGridView.setNumColumns(size);
    }
}
