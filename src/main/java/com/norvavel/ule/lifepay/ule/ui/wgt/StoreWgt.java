/*
 * Shows one store's products as a paged list inside a BaseWgt screen, with a store header, a
 * favorite button and a filter entry point. A load starts from getData(clmId, storeId) or
 * startFromAction. The private getData sends the request with the current filter fields and
 * mPage's range, and its success callback passes the list to setData. On the first page setData
 * builds the list header (spacer, optional logo, score row, search bar) and the StoreAdapter, and
 * on later pages it appends; near the list end the scroll listener calls NextPage, which advances
 * mPage and requests again. The first load and each filtered load also fetch the favorite state
 * and the store score, and init and initView must run before any of this because they set the
 * application context, Page, ListView and favorite views the other methods read.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncSearchStoreScoreService;
import com.norvavel.ule.api.ule.service.AsyncShoppingItemsByStoreService;
import com.norvavel.ule.api.ule.service.AsyncShoppingStoreFavoriteAddService;
import com.norvavel.ule.api.ule.service.AsyncShoppingStoreFavoriteDelService;
import com.norvavel.ule.api.ule.service.AsyncStoreFavoriteIsCollectionServer;
import com.norvavel.ule.common.ule.domain.BrandInfo;
import com.norvavel.ule.common.ule.domain.IsCollectionModle;
import com.norvavel.ule.common.ule.domain.ListPromotionInfo;
import com.norvavel.ule.common.ule.domain.Product;
import com.norvavel.ule.common.ule.domain.ProductListViewModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.ule.domain.SearchStoreScoreModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.adapter.StoreAdapter;
import com.norvavel.ule.lifepay.ule.ui.view.StorePopupWindow;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventStoreFilterInfo;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * State here is shared across the network callbacks and the UI. isScroll blocks overlapping page
 * requests, and isFirst and isFilter decide when the favorite and score requests go out. A null
 * adapter marks that the header and adapter still have to be built. The callbacks update these
 * fields and the views directly.
 */
public class StoreWgt extends BaseWgt {


    /**
     * No setup of its own in any constructor; the fields are filled by init, which initView calls.
     */
    public StoreWgt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreWgt(Context context) {
        super(context);
    }

    public StoreWgt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the column id and store id that every request carries. It also sets isFirst so the
     * favorite state and score are fetched again once this load's first non-empty page arrives.
     * Paging, header and adapter are left as they are; reset is what clears those.
     */
    public void getData(String clmId, String storeId) {
        this.clmId = clmId;
        this.storeId = storeId;
        isFirst=true;
        getData();
    }

    /**
     * Grow and shrink animations for favoritedIcon; each call to largeAnimation or smallAnimation
     * replaces the stored instance.
     */
    private Animation toLargeAnimation, toSmallAnimation;
    /**
     * Score detail popup, created on first use by createPopsWindow and then reused; getStoreScore
     * fills it when it exists.
     */
    private StorePopupWindow storePopupWindow;
    private String storeId;// 店铺ID
    private String promotionId;
    private String brandId;
    private int sort;
    private String proCityName;
    private String clientName;
    private String priceStart;
    private String priceEnd;
    private String mService;
    /**
     * Whether the current user has this store as a favorite; it decides whether a tap on
     * favoriteIcon adds or removes, and which icon farivoteStatus shows.
     */
    private boolean isFarivote = false;
    private ImageView favoriteIcon;
    private TextView favoriteTextView;
    private List<BrandInfo> brandInfos;
    private List<ListPromotionInfo> promotionInfos;
    private BrandInfo mBrandInfo;
    private ListPromotionInfo mPromotionInfo;
    private int columns;
    /**
     * Screen positions from getLocationOnScreen plus the two icons' sizes; the shrink step uses
     * them to put its pivot on favoriteIcon's center.
     */
    private int favorite_x, favorite_y, favorited_x, favorited_y,
            favoriteImageW, favoriteImageH, favoritedImageW, favoritedImageH;// 收藏的坐标
    private ImageView favoritedIcon;// 底部收藏之后图标
    /**
     * Usable list width in dip (screen width minus 22dp), set in init and divided by columns to
     * get each grid cell width.
     */
    private int screenWidthDip;
    /**
     * Count shown in favoriteTextView; it is set from the server's popularity value, then moved by
     * one on each successful add or remove.
     */
    private int favoriteCount;
    private ListView listView;// 商品列表
    private ImageView filter_ImageView; // 筛选图标
    private String clmId;
    private StoreAdapter adapter;
    private PostLifeApplication uleappcontext;
    /**
     * True until a first non-empty page has been handled by setData; while it is true, that page
     * also triggers the favorite and score requests.
     */
    private boolean isFirst = true;
    /**
     * Set by setFilterInfo and cleared by setData, so the first page after a filter change also
     * refreshes favorite state and score.
     */
    private boolean isFilter = false;
    private LinearLayout tLayout;
    /**
     * Paging state: start and end go into each list request, total is set from the response, and
     * increase and decrease move between pages.
     */
    private Page mPage;
    /**
     * Filled by setListInfo with the items after the first three of a page.
     */
    private List<Product> mProducts = new ArrayList<Product>();
    /**
     * True while a page request is in flight. The scroll listener asks for another page only when
     * it is false; both request callbacks and NextPage clear it.
     */
    private boolean isScroll = false;// 标示是否可以加载下一页
    private View searchFrame;// 大titie view
    private EditText searchInputText;// 搜索输入框
    private LinearLayout searchLayout;
    private View.OnClickListener clickListener;
    private RatingBar startRatingBar;
    private TextView productRateContent_TextView, serviceRateContent_TextView,
            logisticsRateContent_TextView;
    private ImageView downView;
    /**
     * Height of the score row in pixels, 38dp converted in init.
     */
    private int scoreH;

    /**
     * After the grow step ends, this starts the shrink step with its pivot at favoriteIcon's
     * center, measured in favoritedIcon's own coordinates, so the overlay icon shrinks toward the
     * button. Example: favorite_x 600, favoriteImageW 58 and favorited_x 605 give a pivot x of 600
     * + 29 - 605 = 24 px.
     */
    private Animation.AnimationListener largeAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            favoritedIcon.clearAnimation();

            smallAnimation(1.0f, 0.2f, 1.0f, 0.2f, -1,
                    favorite_x + favoriteImageW / 2 - favorited_x,
                    -1,
                    favorite_y + favoriteImageH / 2 - favorited_y);
        }
    };

    /**
     * When the shrink ends, the overlay icon is hidden, the button shows the liked icon and the
     * count goes up by one. Clicks on the button are enabled again here.
     */
    private Animation.AnimationListener smallAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            favoritedIcon.clearAnimation();

            favoriteIcon.setClickable(true);

            // Posted, so the visibility, icon and count changes run on a later pass of the UI
            // message queue, after this animation callback has returned.
            post(new Runnable() {

                @Override
                public void run() {
                    favoritedIcon.setVisibility(View.INVISIBLE);
                    favoriteIcon.setImageResource(R.drawable.icon_liked);

                    favoriteCount();
                }
            });
        }
    };

    /**
     * 重置参数
     */
    private void reset() {
        // Starts a fresh Page and drops the header and adapter. The next successful load then
        // makes setData build a new header for the new results instead of appending. tLayout is
        // the header from the last ListHeaderView call.
        mPage = new Page();
        listView.removeHeaderView(tLayout);
        adapter = null;
        listView.setAdapter(adapter);
    }

    /**
     * 按钮收藏状态
     */
    private void farivoteStatus() {
        if (isFarivote) {
            favoriteIcon.setImageResource(R.drawable.icon_liked);
        } else {
            favoriteIcon.setImageResource(R.drawable.icon_like);
        }
    }

    /**
     * 按钮收藏状态（带动画）
     */
    private void farivoteStatusAnimation() {
        // Plays the favorite effect: it shows the overlay icon, records both icons' screen
        // positions and sizes, then grows the overlay from 20% to full size around its center, and
        // largeAnimationListener chains the shrink. A width or height of 0, as before layout has
        // measured a view, falls back to 58 px, which puts the pivot at 29, 29. When the store is
        // not a favorite it only sets the plain icon.
        if (isFarivote) {

            favoritedIcon.setVisibility(View.VISIBLE);
            getTopInfo();
            getBottomInfo();
            favoritedImageW = favoritedIcon.getWidth() > 0 ? favoritedIcon.getWidth() : 58;
            favoritedImageH = favoritedIcon.getHeight() > 0 ? favoritedIcon.getHeight() : 58;
            favoriteImageW = favoriteIcon.getWidth() > 0 ? favoriteIcon.getWidth() : 58;
            favoriteImageH = favoriteIcon.getHeight() > 0 ? favoriteIcon.getHeight() : 58;
            largeAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.ABSOLUTE,
                    favoritedImageW / 2, Animation.ABSOLUTE,
                    favoritedImageH / 2);
        } else {
            favoriteIcon.setImageResource(R.drawable.icon_like);
        }
    }

    /**
     * 设置收藏数量
     */
    private void setCount() {
        favoriteTextView.setText(String.valueOf(favoriteCount));
    }

    /**
     * 添加数量
     */
    private void favoriteCount() {
        // Shares its name with the field it increments; it is called after a successful add and at
        // the end of the shrink animation.
        favoriteCount++;
        setCount();
    }

    /**
     * 减少数量
     */
    private void cancelCount() {
        // Called only after a successful delete.
        favoriteCount--;
        setCount();
    }

    /**
     * handle
     */
    private void setHanle() {

        // Installs the tap handler on favoriteIcon; setData calls this each time it builds a
        // header. The current isFarivote picks the add or delete request. Each request's Start
        // callback disables the button until Success or Failure enables it again, so a second tap
        // cannot send another request in the meantime.
        favoriteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFarivote) {
                    cancelFarivote();
                } else {

                    farivoteStore();
                }
            }
        });
    }

    /**
     * 小动画
     *
     * @param fromX
     * @param toX
     * @param fromY
     * @param toY
     * @param pivotXType
     * @param pivotXValue
     * @param pivotYType
     * @param pivotYValue
     */
    private void smallAnimation(float fromX, float toX, float fromY,
                                float toY, int pivotXType, float pivotXValue, int pivotYType,
                                float pivotYValue) {
        // Shrink step, 800 ms with the default interpolator. Only the two pivot values reach the
        // six-argument ScaleAnimation constructor, which treats them as pixel offsets from the
        // view's top-left corner.
        toSmallAnimation = new ScaleAnimation(fromX, toX, fromY, toY,
                pivotXValue, pivotYValue);
        toSmallAnimation.setDuration(800);
        toSmallAnimation.setAnimationListener(smallAnimationListener);
        favoritedIcon.startAnimation(toSmallAnimation);
    }

    /**
     * 大动画
     *
     * @param fromX
     * @param toX
     * @param fromY
     * @param toY
     * @param pivotXType
     * @param pivotXValue
     * @param pivotYType
     * @param pivotYValue
     */
    private void largeAnimation(float fromX, float toX, float fromY,
                                float toY, int pivotXType, float pivotXValue, int pivotYType,
                                float pivotYValue) {
        // Grow step, 300 ms on an accelerate-decelerate curve. Its listener starts the 800 ms
        // shrink step, so the whole effect lasts about 1.1 s.
        toLargeAnimation = new ScaleAnimation(fromX, toX, fromY, toY,
                pivotXValue, pivotYValue);
        toLargeAnimation.setDuration(300);
        toLargeAnimation.setAnimationListener(largeAnimationListener);
        toLargeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        favoritedIcon.startAnimation(toLargeAnimation);
    }

    /**
     * 获取收藏之后图标的位置
     */
    private void getTopInfo() {
        // Stores favoritedIcon's on-screen top-left corner; farivoteStatusAnimation reads it after
        // making the icon visible.
        int[] topLocation = new int[2];
        favoritedIcon.getLocationOnScreen(topLocation);
        favorited_x = topLocation[0];
        favorited_y = topLocation[1];
    }

    /**
     * 获取底部收藏图标的位置
     */
    private void getBottomInfo() {
        // Stores favoriteIcon's on-screen top-left corner, the target the shrink pivot is aimed
        // at.
        int[] bottomLocation = new int[2];
        favoriteIcon.getLocationOnScreen(bottomLocation);
        favorite_x = bottomLocation[0];
        favorite_y = bottomLocation[1];
    }

    /**
     * 请求数据
     */
    private void getData() {

        // Builds the list request from the shared filter fields and from mPage's current start and
        // end, so callers set those fields before calling. The message id is clmId followed by
        // PostLifeApplication.MSGID.
        AsyncShoppingItemsByStoreService mService_ = new AsyncShoppingItemsByStoreService(
                PostLifeApplication.config.SERVER_ULE,
                PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
                PostLifeApplication.dev.deviceInfo, clmId
                + PostLifeApplication.MSGID, uleappcontext.config.marketId,
                uleappcontext.dev.deviceInfo.deviceinfojson(), storeId,
                promotionId, brandId, sort, mPage.start, mPage.end, clientName,
                proCityName, priceStart, priceEnd, mService);
        mService_
                .setItemByStoreServiceLinstener(new AsyncShoppingItemsByStoreService.ItemsByStoreServiceLinstener() {

                    @Override
                    public void Success(httptaskresult taskResult,
                                        ProductListViewModle listModel) {
                        // Either result clears isScroll so the scroll listener may ask for more.
                        // Only returnCode 0 with a listinfo updates the page total and the view.
                        // Any other code shows a toast and steps mPage back with decrease, undoing
                        // the increase made in NextPage.
                        uleappcontext.endLoading();
                        isScroll = false;
                        if (listModel.returnCode == 0) {
                            if (listModel.listinfo != null) {
                                mPage.total = listModel.listinfo.totalCount;
                                setData(listModel.listinfo);

                                // A missing or empty promotion or brand list becomes a new empty
                                // list, so FilterList is always handed a non-null list.
                                if (listModel.listinfo.promotionInfos != null
                                        && listModel.listinfo.promotionInfos
                                        .size() > 0)
                                    promotionInfos = listModel.listinfo.promotionInfos;
                                else
                                    promotionInfos = new ArrayList<ListPromotionInfo>();
                                if (listModel.listinfo.brandInfos != null
                                        && listModel.listinfo.brandInfos.size() > 0)
                                    brandInfos = listModel.listinfo.brandInfos;
                                else
                                    brandInfos = new ArrayList<BrandInfo>();
                            }
                        } else {
                            uleappcontext.openToast(getContext(),
                                    "未获取到相关商品信息，请您稍后尝试");
                            mPage.decrease();
                        }
                    }

                    @Override
                    public void Start(httptaskresult taskResult) {
                        uleappcontext.startLoading(getContext());
                    }

                    // Steps the page back just like a non-zero return code, so the same page can
                    // be requested again on a later scroll.
                    @Override
                    public void Failure(httptaskresult taskResult) {
                        uleappcontext.endLoading();
                        isScroll = false;
                        mPage.decrease();
                    }
                });
        // An exception thrown while starting the request is printed and swallowed.
        try {
            mService_.getData();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 获取店铺是否收藏
     */
    private void getStoreIsCollectionInfo() {

        // Asks the server whether the current user has this store as a favorite, sending the user
        // id and session id with storeId.
        AsyncStoreFavoriteIsCollectionServer mService = new AsyncStoreFavoriteIsCollectionServer(
                PostLifeApplication.config.SERVER_ULE,
                PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
                PostLifeApplication.dev.deviceInfo, clmId
                + PostLifeApplication.MSGID, uleappcontext.config.marketId,
                uleappcontext.dev.deviceInfo.deviceinfojson(),
                uleappcontext.domainUser.userID, uleappcontext.getSessionID(),
                storeId);
        mService
                .setCollectionLinstener(new AsyncStoreFavoriteIsCollectionServer.StoreFavoriteIsCollectionLinstener() {

                    @Override
                    public void Success(httptaskresult taskResult,
                                        IsCollectionModle collectionModel) {
                        // Only a zero code with a flag changes anything. The flag must be exactly
                        // the string "true" to count as a favorite; then the icon and the count
                        // follow. popularity goes through Integer.parseInt, so it must be a plain
                        // decimal integer or a NumberFormatException is thrown. Example: flag
                        // "true" with popularity "12" shows the liked icon and the text 12.
                        if (collectionModel.returnCode == 0
                                && collectionModel.flag != null) {
                            if (collectionModel.flag.equals("true"))
                                isFarivote = true;
                            else
                                isFarivote = false;
                            farivoteStatus();
                            favoriteCount = Integer
                                    .parseInt(collectionModel.popularity);
                            setCount();
                        }
                    }

                    // Start and Failure do nothing, so a failed check leaves the icon and count as
                    // they were.
                    @Override
                    public void Start(httptaskresult taskResult) {
                    }

                    @Override
                    public void Failure(httptaskresult taskResult) {
                    }
                });
        try {
            mService.getData();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 添加店铺收藏
     */
    private void farivoteStore() {
        // Adds the store to the user's favorites, using the same user id, session id and storeId
        // as the collection check.
        AsyncShoppingStoreFavoriteAddService mService = new AsyncShoppingStoreFavoriteAddService(
                PostLifeApplication.config.SERVER_ULE,
                PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
                PostLifeApplication.dev.deviceInfo, clmId
                + PostLifeApplication.MSGID, uleappcontext.config.marketId,
                uleappcontext.dev.deviceInfo.deviceinfojson(),
                uleappcontext.domainUser.userID, uleappcontext.getSessionID(),
                storeId);
        mService.setStoreFavoriteAddService(new AsyncShoppingStoreFavoriteAddService.StoreFavoriteAddService() {

            @Override
            public void Success(httptaskresult taskResult,
                                ResultViewModle resultModel) {

                // The button is re-enabled first, so it works again whatever the result. On code 0
                // the click is logged through UleMobileLog, loading is ended, the state becomes
                // favorite, and the icon and count update directly. Any other code shows the
                // server's returnMessage, and a null model only re-enables the button.
                favoriteIcon.setClickable(true);
                if (resultModel != null && resultModel.returnCode == 0) {
                    UleMobileLog.onClick(getContext(), storeId, "收藏店铺", "",
                            uleappcontext.domainUser.userID);
                    uleappcontext.endLoading();
                    isFarivote = true;
                    farivoteStatus();
                    favoriteCount();
                } else if (resultModel != null) {
                    uleappcontext.openToast(getContext(), resultModel.returnMessage);
                }
            }

            @Override
            public void Start(httptaskresult taskResult) {
                // Disabled until Success or Failure runs.
                favoriteIcon.setClickable(false);
            }

            @Override
            public void Failure(httptaskresult taskResult) {
                favoriteIcon.setClickable(true);
            }
        });

        // Errors from starting the request go to UleLog.excaption rather than to a printed stack
        // trace.
        try {
            mService.getData();
        } catch (Exception e) {

            UleLog.excaption(e);
        }
    }

    /**
     * 取消店铺收藏
     */
    private void cancelFarivote() {

        // Removes the favorite. Unlike the add request, its message id uses the fixed prefix
        // "storefarivote" in place of clmId.
        AsyncShoppingStoreFavoriteDelService mStoreFavoriteDelService = new AsyncShoppingStoreFavoriteDelService(
                PostLifeApplication.config.SERVER_ULE,
                PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
                PostLifeApplication.dev.deviceInfo, "storefarivote"
                + PostLifeApplication.MSGID, uleappcontext.config.marketId,
                uleappcontext.dev.deviceInfo.deviceinfojson(),
                uleappcontext.domainUser.userID, uleappcontext.getSessionID(),
                storeId);
        mStoreFavoriteDelService
                .setStoreFavoriteDelServiceLinstener(new AsyncShoppingStoreFavoriteDelService.StoreFavoriteDelServiceLinstener() {

                    @Override
                    public void Success(httptaskresult taskResult,
                                        ResultViewModle resultModel) {

                        favoriteIcon.setClickable(true);
                        // Integer.valueOf("0000") is 0, so this is the same zero-code test as the
                        // add path. On success the state, icon and count are reversed, and a
                        // UleEvent with code 20482 is sent through container.alertUleEvent.
                        // Otherwise the server message is shown.
                        if (resultModel.returnCode == Integer.valueOf("0000")) {
                            isFarivote = false;
                            farivoteStatus();
                            cancelCount();
                            container.alertUleEvent(new UleEvent(20482));
                        } else {
                            uleappcontext.openToast(getContext(), resultModel.returnMessage);
                        }
                    }

                    @Override
                    public void Start(httptaskresult taskResult) {
                        favoriteIcon.setClickable(false);
                    }

                    @Override
                    public void Failure(httptaskresult taskResult) {
                        favoriteIcon.setClickable(true);
                    }
                });

        try {
            mStoreFavoriteDelService.getData();
        } catch (Exception e) {

            UleLog.excaption(e);
        }
    }

    /**
     * 搜索店铺评分
     */
    private void getStoreScore() {

        // Fetches the store's product, service and logistics rates; it shares the fixed
        // "storefarivote" message prefix with the delete request.
        AsyncSearchStoreScoreService mStoreScoreService = new AsyncSearchStoreScoreService(
                PostLifeApplication.config.SERVER_ULE,
                PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
                PostLifeApplication.dev.deviceInfo, "storefarivote"
                + PostLifeApplication.MSGID, uleappcontext.config.marketId,
                uleappcontext.dev.deviceInfo.deviceinfojson(), storeId);
        mStoreScoreService
                .setSearchStoreScoreLinstener(new AsyncSearchStoreScoreService.SearchStoreScoreLinstener() {

                    @Override
                    public void Success(httptaskresult taskResult,
                                        SearchStoreScoreModle scoreModel) {
                        // startRatingBar and storePopupWindow are set while the header is built,
                        // and the popup is made in a posted runnable, so the null checks cover a
                        // response that arrives before they exist. The popup gets the three raw
                        // rate strings, while the bar gets their mean from getStart.
                        if (scoreModel.returnCode == 0) {
                            if (startRatingBar != null)
                                startRatingBar.setRating(getStart(scoreModel));
                            if (storePopupWindow != null)
                                storePopupWindow.setInfo(scoreModel.productRate, scoreModel.serviceRate, scoreModel.logisticsRate);
                        }
                    }

                    @Override
                    public void Start(httptaskresult taskResult) {
                    }

                    @Override
                    public void Failure(httptaskresult taskResult) {
                    }
                });

        try {
            mStoreScoreService.getData();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 获得评分
     */
    private float getStart(SearchStoreScoreModle storeScoreModle) {
        // Each rate string goes through Float.parseFloat, so a null or non-numeric value throws.
        // Example: rates 5, 4 and 3 sum to 12, times 2 is 24, divided by 3 is 8, so the returned
        // value is 4.
        float value = (Float.parseFloat(storeScoreModle.productRate) + Float
                .parseFloat(storeScoreModle.serviceRate) + Float
                .parseFloat(storeScoreModle.logisticsRate)) * 2 / 3f;
        float f = 0;
        // Halves the doubled mean. With rates 4, 4 and 4, value is 8, so f is 4.
        f = value / 2;
        return f;
    }

    /**
     * 设置数据
     *
     * @param productslist
     */
    private void setData(ProductListViewModle.Productslist productslist) {
        // A null or empty list changes nothing: no header and no adapter are made, and isFirst and
        // isFilter stay set. The first non-empty page, with adapter still null, builds the header,
        // wires the favorite tap, sets the title from the first product's storeName and creates
        // the adapter. Later pages are appended with addData.
        if (productslist.listInfos != null && productslist.listInfos.size() > 0) {

            if (adapter == null) {
                listView.addHeaderView(ListHeaderView(productslist));

                setHanle();
                changeTitleText(productslist.listInfos.get(0).storeName);

                // Each grid cell is screenWidthDip / columns wide; with 338 dip and 2 columns,
                // each cell gets 169.
                adapter = new StoreAdapter(getContext(),
                        R.layout.prd_grid_item, productslist.listInfos,
                        screenWidthDip / columns, columns);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {

                        // totalItemCount includes the header row. A next page is requested when
                        // fewer than 3 rows remain below the visible ones and no request is
                        // running. Example: with 21 rows, first visible 15 and 4 visible, 21 - 19
                        // = 2, so NextPage runs. isScroll is set first so the next scroll event
                        // does not ask again.
                        if (totalItemCount - (firstVisibleItem + visibleItemCount) < 3
                                && !StoreWgt.this.isScroll) {
                            StoreWgt.this.isScroll = true;
                            NextPage(mPage);
                        }
                    }
                });
                // Adapter taps pass a list id to gotoPrd, which opens the product detail.
                adapter.setOnItemClick(new StoreAdapter.OnItemClick() {

                    @Override
                    public void click(String listid) {
                        gotoPrd(listid);
                    }
                });

            } else {
                adapter.addData(productslist.listInfos);
            }

            // Runs for the first page of a new store and for the first page after a filter change.
            // It clears both flags so later pages skip the two extra requests.
            if (isFirst || isFilter) {
                isFirst = false;
                isFilter = false;
                getStoreIsCollectionInfo();
                getStoreScore();
            }

        }
    }

    /**
     * 去掉前三个放在另一个集合里
     *
     * @param productslist
     */
    private void setListInfo(ProductListViewModle.Productslist productslist) {

        // Copies the items from index 3 onward into mProducts after clearing it; with three or
        // fewer items the loop does not run and mProducts ends up empty.
        mProducts.clear();
        for (int i = 3, size = productslist.listInfos.size(); i < size; i++)
            mProducts.add(productslist.listInfos.get(i));
    }

    /**
     * 占位空白
     *
     * @param hight
     * @return
     */
    private View BlankLayout(int hight) {

        // A transparent full-width view of the given height in pixels; used with titleHight to
        // keep content below the title bar.
        View view = new View(uleappcontext);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, hight);
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }

    /**
     * 搜索框
     *
     * @return
     */
    private View SearchLayout(boolean isHasBanner) {

        // Builds the search bar and stores the inflated view and its input field in fields. Over a
        // banner the bar's background and padding are removed; without one it gets the title
        // background color and 5dp padding on all sides. Its height is titleHight either way.
        searchFrame = inflate(uleappcontext, R.layout.search_bar, null);

        if (isHasBanner) {
            LinearLayout searchBar = (LinearLayout) searchFrame.findViewById(R.id.searchBar_total_lly);
            searchBar.setBackgroundDrawable(null);
            searchBar.setPadding(0, 0, 0, 0);
        } else {
            LinearLayout linearLayout = (LinearLayout) searchFrame.findViewById(R.id.searchBar_total_lly);
            linearLayout.setBackgroundResource(R.color.title_background_color);
            linearLayout.setPadding(UtilTools.dip2Px(uleappcontext, 5),
                    UtilTools.dip2Px(uleappcontext, 5),
                    UtilTools.dip2Px(uleappcontext, 5),
                    UtilTools.dip2Px(uleappcontext, 5));
        }
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, titleHight);
        searchFrame.setLayoutParams(params2);

        searchInputText = (EditText) searchFrame
                .findViewById(R.id.search_bar_edit);

        // 回车键作为搜索键
        searchInputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        searchInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action and the go button both run searchGo. Returning true
                // marks the action as handled, and other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchGo();
                    return true;
                }
                return false;
            }
        });

        searchFrame.findViewById(R.id.search_bar_search_go).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        searchGo();
                    }
                });
        return searchFrame;
    }

    /**
     * ListHeaderView
     *
     * @return
     */
    private LinearLayout ListHeaderView(ProductListViewModle.Productslist productslist) {
        // Builds the list header and keeps it in tLayout so reset can remove it later. A
        // titleHight spacer comes first, then a 124dp logo area. With no storeBoardLogo (null or
        // "") the logo area is hidden and the search bar comes before the score row. With a logo
        // the score row comes first and the search bar is drawn without its own background.
        tLayout = new LinearLayout(uleappcontext);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        tLayout.setLayoutParams(params);
        tLayout.setOrientation(LinearLayout.VERTICAL);

        tLayout.addView(BlankLayout(titleHight));
        /**
         * 头部图标
         */
        int logoH = UtilTools.dip2Px(uleappcontext, 124);
        RelativeLayout logLayout = new RelativeLayout(uleappcontext);
        LinearLayout.LayoutParams logParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, logoH);
        logLayout.setLayoutParams(logParams);
        tLayout.addView(logLayout);

        UleImageView uleImageView = new UleImageView(uleappcontext);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, logoH);
        uleImageView.setLayoutParams(imageParams);
        uleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (productslist.storeBoardLogo == null || productslist.storeBoardLogo.equals("")) {
            logLayout.setVisibility(View.GONE);
            /**
             * 搜索框
             */
            tLayout.addView(SearchLayout(false));
            tLayout.addView(storeScore());
        } else {
            logLayout.setVisibility(View.VISIBLE);
            uleImageView.setImageUrl(productslist.storeBoardLogo, ImageType.O);
            /**
             * 评分
             */
            tLayout.addView(storeScore());
            tLayout.addView(SearchLayout(true));
        }
        // The image view is added in both cases; when there is no logo it stays out of sight
        // inside its GONE parent.
        logLayout.addView(uleImageView);

        return tLayout;
    }

    /**
     * 收藏Layout
     *
     * @return
     */
    private LinearLayout favoriteLayout() {
        // Builds the overlay anchored bottom-right with 15dp margins and a fixed 120dp height. The
        // weighted favoritedIcon takes the space above the button and starts invisible; the grow
        // and shrink animations run on it. favoriteIcon inside the button is the tap target that
        // setHanle wires.
        LinearLayout favoriteInfoLayout = new LinearLayout(uleappcontext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                UtilTools.dip2Px(uleappcontext, 120));
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(0, 0, UtilTools.dip2Px(uleappcontext, 15),
                UtilTools.dip2Px(uleappcontext, 15));
        favoriteInfoLayout.setOrientation(LinearLayout.VERTICAL);
        favoriteInfoLayout.setLayoutParams(params);

        /**
         * 点击收藏之后出现的图标
         */
        favoritedIcon = new ImageView(uleappcontext);
        LinearLayout.LayoutParams favoritedParams = new LinearLayout.LayoutParams(
                UtilTools.dip2Px(uleappcontext, 29),
                UtilTools.dip2Px(uleappcontext, 29));
        favoritedParams.weight = 1;
        favoritedParams.gravity = Gravity.CENTER_VERTICAL;
        favoritedParams.setMargins(UtilTools.dip2Px(uleappcontext, 5), 0,
                UtilTools.dip2Px(uleappcontext, 5), 0);
        favoritedIcon.setLayoutParams(favoritedParams);
        favoritedIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        favoritedIcon.setImageResource(R.drawable.icon_liked);
        favoritedIcon.setVisibility(View.INVISIBLE);
        favoriteInfoLayout.addView(favoritedIcon);

        /**
         * 底部收藏按钮
         */
        LinearLayout.LayoutParams favoriteLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout favoriteLayout = new LinearLayout(uleappcontext);
        favoriteLayout.setLayoutParams(favoriteLayoutParams);
        favoriteLayout.setBackgroundResource(R.drawable.prddetail_btn_bg);
        favoriteLayout.setOrientation(LinearLayout.HORIZONTAL);
        favoriteLayout.setGravity(Gravity.CENTER_VERTICAL);

        // 底部收藏图标
        favoriteIcon = new ImageView(uleappcontext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                UtilTools.dip2Px(uleappcontext, 29),
                UtilTools.dip2Px(uleappcontext, 29));
        layoutParams.setMargins(UtilTools.dip2Px(uleappcontext, 5), 0,
                UtilTools.dip2Px(uleappcontext, 5), 0);
        favoriteIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon is picked from isFarivote, which init sets to false, so the unliked icon shows
        // until the collection check answers.
        farivoteStatus(); // 设置收藏图标
        favoriteIcon.setLayoutParams(layoutParams);
        favoriteLayout.addView(favoriteIcon);
        // 底部收藏数量（未加入布局）
        favoriteTextView = new TextView(uleappcontext);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, 0, UtilTools.dip2Px(uleappcontext, 10), 0);
        favoriteTextView.setLayoutParams(textParams);
        favoriteTextView.setTextColor(Color.WHITE);
        favoriteTextView.setGravity(Gravity.CENTER_VERTICAL);
        favoriteTextView.setTextSize(13);

        favoriteInfoLayout.addView(favoriteLayout);

        return favoriteInfoLayout;

    }

    /**
     * 评分
     *
     * @return
     */
    private View storeScore() {
        // Builds the score row at height scoreH. It also sets startRatingBar and downView, which
        // getStoreScore and the popup code read later.
        LinearLayout scoreLayout = new LinearLayout(uleappcontext);
        LinearLayout.LayoutParams score = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                scoreH);
        scoreLayout.setGravity(Gravity.CENTER_VERTICAL);
        scoreLayout.setOrientation(LinearLayout.HORIZONTAL);
        scoreLayout.setBackgroundColor(Color.parseColor("#fafafa"));
        scoreLayout.setLayoutParams(score);


        final View scoreView = LayoutInflater.from(uleappcontext).inflate(R.layout.score_layout, null);
        final LinearLayout layout = (LinearLayout) scoreView.findViewById(R.id.score_layout_ll);
        startRatingBar = (RatingBar) scoreView.findViewById(R.id.score_layout_rb);
        downView = (ImageView) scoreView.findViewById(R.id.score_layout_iv);
        // Posted, so the popup is created and the row's click listener attached on a later UI
        // pass. clickListener comes from init, which must already have run.
        this.post(new Runnable() {
            @Override
            public void run() {
                /***********************产生popupWindow***********************/
                createPopsWindow(downView, false);
                /***************************点击事件**************************/
                layout.setOnClickListener(clickListener);

            }
        });
        scoreLayout.addView(scoreView);
        return scoreLayout;
    }

    /**
     * Creates the single popup on first use, sized to wrap its content. showFlag false only
     * creates it; true also shows it as a drop-down below v.
     */
    private void createPopsWindow(final View v, boolean showFlag) {
        if (storePopupWindow == null) {
            storePopupWindow = new StorePopupWindow(getContext());
            storePopupWindow.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        if (showFlag)
            storePopupWindow.showAsDropDownEX(v);
    }

    /**
     * top
     *
     * @return
     */
    private LinearLayout topLayout(final ProductListViewModle.Productslist productslist) {
        // Builds a row of three equal-weight cells for the first three products, so the list must
        // hold at least three items or get throws IndexOutOfBoundsException. Each cell is a 110dp
        // box holding an 81dp image above a 29dp one-line title that ends in an ellipsis. The rank
        // label image is added after the box, so it is drawn on top of it at the top-left.
        LinearLayout topLayout = new LinearLayout(uleappcontext);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setPadding(0, UtilTools.dip2Px(uleappcontext, 10), 0, 0);

        final int size = 14;

        /**
         * top1
         */
        RelativeLayout top1 = new RelativeLayout(uleappcontext);
        LinearLayout.LayoutParams top1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        top1Params.setMargins(UtilTools.dip2Px(uleappcontext, 5), 0, 0, 0);
        top1Params.weight = 1;
        top1.setGravity(Gravity.CENTER);
        top1.setLayoutParams(top1Params);

        LinearLayout top1Layout = new LinearLayout(uleappcontext);
        RelativeLayout.LayoutParams top1LayoutParams = new RelativeLayout.LayoutParams(
                UtilTools.dip2Px(uleappcontext, 110),
                UtilTools.dip2Px(uleappcontext, 110));
        top1LayoutParams.setMargins(UtilTools.dip2Px(uleappcontext, 3),
                UtilTools.dip2Px(uleappcontext, 3), 0, 0);
        top1Layout.setLayoutParams(top1LayoutParams);
        top1Layout.setOrientation(LinearLayout.VERTICAL);
        top1.addView(top1Layout);

        UleImageView top1ViewEx = new UleImageView(uleappcontext);
        LinearLayout.LayoutParams top1ViewExParams = new LinearLayout.LayoutParams(
                UtilTools.dip2Px(uleappcontext, 110),
                UtilTools.dip2Px(uleappcontext, 81));
        top1ViewEx.setLayoutParams(top1ViewExParams);
        top1ViewEx.setScaleType(ImageView.ScaleType.FIT_XY);
        top1ViewEx.setBackgroundResource(R.drawable.default_img);

        top1ViewEx.setImageUrl(productslist.listInfos.get(0).imgUrl, ImageType.O);
        top1Layout.addView(top1ViewEx);

        TextView top1TextView = new TextView(uleappcontext);
        LinearLayout.LayoutParams top1TextParams = new LinearLayout.LayoutParams(
                UtilTools.dip2Px(uleappcontext, 110),
                UtilTools.dip2Px(uleappcontext, 29));
        top1TextParams.setMargins(0, 0, 0, 0);
        top1TextView.setLayoutParams(top1TextParams);
        top1TextView.setTextColor(Color.BLACK);
        top1TextView.setBackgroundColor(Color.WHITE);
        top1TextView.setTextSize(size);
        top1TextView.setGravity(Gravity.CENTER);
        top1TextView.setSingleLine(true);
        top1TextView.setEllipsize(TextUtils.TruncateAt.END);
        top1TextView.setText(productslist.listInfos.get(0).listName);
        top1Layout.addView(top1TextView);

        ImageView top1ImageView = new ImageView(uleappcontext);
        RelativeLayout.LayoutParams top1IVParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        top1ImageView.setLayoutParams(top1IVParams);
        top1ImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        top1ImageView.setImageResource(R.drawable.label_1);
        top1.addView(top1ImageView);
        topLayout.addView(top1);

        /**
         * top2
         */
        RelativeLayout top2 = new RelativeLayout(uleappcontext);
        LinearLayout.LayoutParams top2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        top2Params.setMargins(UtilTools.dip2Px(uleappcontext, 5), 0, 0, 0);
        top2Params.weight = 1;
        top2.setGravity(Gravity.CENTER);
        top2.setLayoutParams(top2Params);

        LinearLayout top2Layout = new LinearLayout(uleappcontext);
        RelativeLayout.LayoutParams top2LayoutParams = new RelativeLayout.LayoutParams(
                UtilTools.dip2Px(uleappcontext, 110),
                UtilTools.dip2Px(uleappcontext, 110));
        top2LayoutParams.setMargins(UtilTools.dip2Px(uleappcontext, 3),
                UtilTools.dip2Px(uleappcontext, 3), 0, 0);
        top2Layout.setLayoutParams(top2LayoutParams);
        top2Layout.setOrientation(LinearLayout.VERTICAL);
        top2.addView(top2Layout);

        UleImageView top2ViewEx = new UleImageView(uleappcontext);
        LinearLayout.LayoutParams top2ViewExParams = new LinearLayout.LayoutParams(
                UtilTools.dip2Px(uleappcontext, 110),
                UtilTools.dip2Px(uleappcontext, 81));
        top2ViewEx.setLayoutParams(top2ViewExParams);
        top2ViewEx.setScaleType(ImageView.ScaleType.FIT_XY);
        top2ViewEx.setBackgroundResource(R.drawable.default_img);

        top2ViewEx.setImageUrl(productslist.listInfos.get(1).imgUrl, ImageType.O);
        top2Layout.addView(top2ViewEx);

        TextView top2TextView = new TextView(uleappcontext);
        LinearLayout.LayoutParams top2TextParams = new LinearLayout.LayoutParams(
                UtilTools.dip2Px(uleappcontext, 110),
                UtilTools.dip2Px(uleappcontext, 29));
        top2TextParams.setMargins(0, 0, 0, 0);
        top2TextView.setLayoutParams(top2TextParams);
        top2TextView.setTextColor(Color.BLACK);
        top2TextView.setBackgroundColor(Color.WHITE);
        top2TextView.setTextSize(size);
        top2TextView.setGravity(Gravity.CENTER);
        top2TextView.setSingleLine(true);
        top2TextView.setEllipsize(TextUtils.TruncateAt.END);
        top2TextView.setText(productslist.listInfos.get(1).listName);
        top2Layout.addView(top2TextView);

        ImageView top2ImageView = new ImageView(uleappcontext);
        RelativeLayout.LayoutParams top2IVParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        top2ImageView.setLayoutParams(top2IVParams);
        top2ImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        top2ImageView.setImageResource(R.drawable.label_2);
        top2.addView(top2ImageView);
        topLayout.addView(top2);

        /**
         * top3
         */
        RelativeLayout top3 = new RelativeLayout(uleappcontext);
        LinearLayout.LayoutParams top3Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        top3Params.setMargins(UtilTools.dip2Px(uleappcontext, 5), 0,
                UtilTools.dip2Px(uleappcontext, 7), 0);
        top3Params.weight = 1;
        top3.setGravity(Gravity.CENTER);
        top3.setLayoutParams(top3Params);

        LinearLayout top3Layout = new LinearLayout(uleappcontext);
        RelativeLayout.LayoutParams top3LayoutParams = new RelativeLayout.LayoutParams(
                UtilTools.dip2Px(uleappcontext, 110),
                UtilTools.dip2Px(uleappcontext, 110));
        top3LayoutParams.setMargins(UtilTools.dip2Px(uleappcontext, 3),
                UtilTools.dip2Px(uleappcontext, 3), 0, 0);
        top3Layout.setLayoutParams(top3LayoutParams);
        top3Layout.setOrientation(LinearLayout.VERTICAL);
        top3.addView(top3Layout);

        UleImageView top3ViewEx = new UleImageView(uleappcontext);
        LinearLayout.LayoutParams top3ViewExParams = new LinearLayout.LayoutParams(
                UtilTools.dip2Px(uleappcontext, 110),
                UtilTools.dip2Px(uleappcontext, 81));
        top3ViewEx.setLayoutParams(top3ViewExParams);
        top3ViewEx.setScaleType(ImageView.ScaleType.FIT_XY);
        top3ViewEx.setBackgroundResource(R.drawable.default_img);

        top3ViewEx.setImageUrl(productslist.listInfos.get(2).imgUrl, ImageType.O);
        top3Layout.addView(top3ViewEx);

        TextView top3TextView = new TextView(uleappcontext);
        LinearLayout.LayoutParams top3TextParams = new LinearLayout.LayoutParams(
                UtilTools.dip2Px(uleappcontext, 110),
                UtilTools.dip2Px(uleappcontext, 29));
        top3TextParams.setMargins(0, 0, 0, 0);
        top3TextView.setLayoutParams(top3TextParams);
        top3TextView.setTextColor(Color.BLACK);
        top3TextView.setBackgroundColor(Color.WHITE);
        top3TextView.setTextSize(size);
        top3TextView.setGravity(Gravity.CENTER);
        top3TextView.setSingleLine(true);
        top3TextView.setEllipsize(TextUtils.TruncateAt.END);
        top3TextView.setText(productslist.listInfos.get(2).listName);
        top3Layout.addView(top3TextView);

        ImageView top3ImageView = new ImageView(uleappcontext);
        RelativeLayout.LayoutParams top3IVParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        top3ImageView.setLayoutParams(top3IVParams);
        top3ImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        top3ImageView.setImageResource(R.drawable.label_3);
        top3.addView(top3ImageView);
        topLayout.addView(top3);

        // Each box opens its product's detail through gotoPrd, reading productslist at tap time.
        top1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPrd(String.valueOf(productslist.listInfos.get(0).listId));
            }
        });

        top2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPrd(String.valueOf(productslist.listInfos.get(1).listId));
            }
        });

        top3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPrd(String.valueOf(productslist.listInfos.get(2).listId));
            }
        });

        return topLayout;

    }

    /**
     * Ignores a null or empty id. The parent must be a WGTContainer, or the cast throws.
     * switchView brings up PrdDetail, which loads the product with this widget's clmId; a null
     * parent or a null switch result does nothing.
     */
    private void gotoPrd(String listId) {
        if (listId == null || listId.equals(""))
            return;
        WGTContainer wCT = (WGTContainer) getParent();
        if (wCT != null) {
            PrdDetail prd = (PrdDetail) wCT
                    .switchView(PrdDetail.class);
            if (prd != null)
                prd.getdata(clmId, String.valueOf(listId));
        }
    }

    /**
     * 搜索
     */
    private void searchGo() {
        // Requires some non-space text; otherwise it shows a toast. The keyboard is hidden before
        // switching to PrdList. The search is logged, then PrdList gets the untrimmed keyword with
        // storeId and clmId.
        String keyword;
        if (searchInputText.getText() != null
                && searchInputText.getText().toString().trim().length() > 0) {
            cancelKeyboard();
            WGTContainer wctContainer = (WGTContainer) getParent();
            if (wctContainer != null) {
                PrdList prd = (PrdList) wctContainer.switchView(PrdList.class);
                if (prd != null) {
                    keyword = searchInputText.getText().toString();

                    UleMobileLog.onClick(getContext(), keyword, "店铺搜索", "",
                            uleappcontext.domainUser.userID);
                    prd.getKeyWordData(keyword, storeId, clmId);
                }
            }
        } else {
            uleappcontext.openToast(getContext(), "请输入要查询的关键字");
        }
    }


    /**
     * Hides the soft keyboard using the focused view's window token, then clears focus within this
     * widget. getContext() must be an Activity, since the cast throws otherwise; with no focused
     * view, nothing is hidden.
     */
    public void cancelKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        Activity activity = (Activity) getContext();
        View vFocus = activity.getCurrentFocus();
        if (imm != null && vFocus != null)
            imm.hideSoftInputFromWindow(vFocus.getWindowToken(), 0);

        clearFocus();
    }

    /**
     * 过滤按钮
     *
     * @return
     */
    private View createCustomHeadView() {
        // Builds the filter icon for the title's right side. A tap does nothing unless container
        // is set. Otherwise the context must be a ProductActivity, and a FilterList is filled with
        // the current promotion and brand lists, the chosen promotion and brand, storeId and
        // mService, then slid in. The chosen values come back as the event handled in onUleEvent.
        LinearLayout right_Layout = new LinearLayout(uleappcontext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        right_Layout.setOrientation(LinearLayout.HORIZONTAL);
        right_Layout.setLayoutParams(params);
        right_Layout.setPadding(0, 0, UtilTools.dip2Px(uleappcontext, 12),
                0);
        right_Layout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(
                UtilTools.dip2Px(uleappcontext, 29),
                UtilTools.dip2Px(uleappcontext, 29));
        filter_ImageView = new ImageView(uleappcontext);
        filter_ImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        filter_ImageView.setImageResource(R.drawable.prd_filter);
        filter_ImageView.setLayoutParams(image_params);

        filter_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (container != null) {
                    if (container != null) {
                        ProductActivity productActivity = (ProductActivity) getContext();
                        if (productActivity != null) {
                            FilterList filterList = new FilterList(productActivity);
                            if (filterList != null)
                                filterList.setData(promotionInfos, mPromotionInfo, brandInfos, mBrandInfo, true, storeId, mService);
                            productActivity.slide(filterList, false);
                        }
                    }
                }
            }
        });

        right_Layout.addView(filter_ImageView);

        return right_Layout;
    }

    /**
     * Sets defaults and shared objects. uleappcontext is assigned before any dip conversion
     * because UtilTools.dip2Px is given it. Filters start empty, and sort takes
     * UtilTools.sort_[9].
     */
    private void init() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storePopupWindow != null && storePopupWindow.isShowing()) {
                    storePopupWindow.dismiss();
                } else {
                    createPopsWindow(downView, true);
                }
            }
        };
        uleappcontext = (PostLifeApplication) getContext()
                .getApplicationContext();

        // The column count is the usable width in dip divided by 160, with at least 2. Example:
        // 1080 px at density 3, less 66 px for 22dp, is 1014 px or 338 dip, so 2 columns; 1440 px
        // at density 2, less 44 px, is 698 dip, so 4 columns.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenWidthDip = UtilTools.px2dip(getContext(), screenWidth - UtilTools.dip2Px(uleappcontext, 22));
        columns = screenWidthDip / 160 >= 2 ? screenWidthDip / 160 : 2;

        mPage = new Page();
        storeId = "";
        promotionId = "";
        brandId = "";
        sort = UtilTools.sort_[9];
        clientName = ""; // 默认
        proCityName = ""; // 默认
        priceStart = "";
        priceEnd = "";
        mService = "";// 默认不筛选服务
        isFarivote = false;
        favoriteCount = 0;
        isFirst = true;
        isFilter = false;
        isScroll = false;
        promotionInfos = new ArrayList<ListPromotionInfo>();
        brandInfos = new ArrayList<BrandInfo>();
        mPromotionInfo = null;
        mBrandInfo = null;
        scoreH = UtilTools.dip2Px(uleappcontext, 38);

    }

    @Override
    protected void initView(Context context) {
        // init must come first, since the steps after it use uleappcontext. This inflates
        // store_layout into this widget, adds a titleHight spacer to the top layout and finds the
        // list. The favorite overlay is added last so it draws over the list.
        init();

        inflate(getContext(), R.layout.store_layout, this);
        /**
         * 占位空白
         */
        searchLayout = (LinearLayout) findViewById(R.id.store_layout_ll);
        searchLayout.addView(BlankLayout(titleHight));
        listView = (ListView) findViewById(R.id.store_layout_lv);
        addView(favoriteLayout());

    }

    /**
     * The stack and dispose callbacks do nothing, so list, paging, filter and favorite state stay
     * as they are while this widget is hidden and shown again.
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
        return View.VISIBLE;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt#setRightView()
     */
    @Override
    public View setRightView() {
        // Puts the filter button in the title bar's right slot.
        return createCustomHeadView();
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
        // No fixed title; setData sets it from the first product's storeName through
        // changeTitleText.
        return null;
    }

    @Override
    protected boolean needTitle() {
        // The title bar is shown, and the titleHight spacers keep the search bar and list clear of
        // it.
        return true;
    }

    /**
     * Copies a filter choice into the request fields, turning each null into "" and taking
     * promotionId and brandId from the chosen objects. The objects are kept so they are passed
     * back to FilterList the next time it opens. Sort and clientName are not touched. isFilter
     * makes the next first page fetch favorite state and score again.
     */
    private void setFilterInfo(ListPromotionInfo promotionInfo,
                               BrandInfo brandInfo, String city, String minPrice, String maxPrice, String service) {
        isFilter = true;
        mPromotionInfo = promotionInfo;
        mBrandInfo = brandInfo;
        promotionId = promotionInfo == null ? "" : promotionInfo.promotionId;
        brandId = brandInfo == null ? "" : brandInfo.brandId;
        proCityName = city == null ? "" : city;
        priceStart = minPrice == null ? "" : minPrice;
        priceEnd = maxPrice == null ? "" : maxPrice;
        mService = service == null ? "" : service;

    }

    /**
     * Order matters here: the fields are set first, then reset clears paging, header and adapter,
     * and then getData sends the new query, whose first page setData treats as a fresh list.
     */
    private void setFilterEventInfo(ListPromotionInfo promotionInfo,
                                    BrandInfo brandInfo, String city, String minPrice, String maxPrice, String service) {
        setFilterInfo(promotionInfo, brandInfo, city, minPrice, maxPrice, service);
        reset();
        getData();
    }

    @Override
    public boolean onUleEvent(UleEvent event, BaseWgt wgt,
                              WGTContainer wgtContainer) {
        // Only the filter result case is handled here. Every event, including that one, is then
        // passed to BaseWgt's onUleEvent, and that result is returned.
        switch (event.Event) {
            case 4361: // 筛选返回信息
                // The cast assumes every event with this code is a UleEventStoreFilterInfo; a
                // different type throws ClassCastException.
                UleEventStoreFilterInfo uleEventStoreFilterInfo = (UleEventStoreFilterInfo) event;
                if (uleEventStoreFilterInfo != null)
                    setFilterEventInfo(uleEventStoreFilterInfo.mPromotionInfo,
                            uleEventStoreFilterInfo.mBrandInfo,
                            uleEventStoreFilterInfo.mCity,
                            uleEventStoreFilterInfo.mMinPrice,
                            uleEventStoreFilterInfo.mMaxPrice,
                            uleEventStoreFilterInfo.service);
                break;
        }

        return super.onUleEvent(event, wgt, wgtContainer);
    }

    /**
     * 从其他地方启动时，来自外界的启动参数
     *
     * @param params
     */
    @Override
    protected void startFromAction(Map<String, Object> params) {
        // Reads "storeId" from the launch parameters; a missing key does nothing, and a value that
        // is not a String makes the cast throw. The column id is cleared to "", and a load starts
        // with the current paging and filters. isFirst is not set here, so the favorite and score
        // requests follow only if no earlier page has cleared it.
        Object obj = params.get("storeId");
        if (obj == null)
            return;
        String store_id = (String) obj;


        if (store_id != null) {
            storeId = store_id;
            clmId = "";
            getData();
        }
    }

    /**
     * 加载下一页
     */
    private void NextPage(Page page) {
        // Moves on only while PageIndex is below PageCount() truncated to an int. It then shows a
        // short index/count toast and requests that page. At the last page isScroll is cleared so
        // later scrolls may check again. Example: PageIndex 5 with PageCount() 5.0 requests
        // nothing.
        mPage = page;
        if (mPage.PageIndex < (int) mPage.PageCount()) {
            mPage.increase();
            Toast.makeText(getContext(), mPage.PageIndex + "/" + mPage.PageCount(), Toast.LENGTH_SHORT).show();
            getData();
        } else
            isScroll = false;

    }

    @Override
    public String getPageName() {
        return "STORE";
    }
}
