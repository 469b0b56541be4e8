/*
 * Shows one product listing and lets the user pick a color and specification, set a quantity, add
 * to cart, buy, favorite, share or chat. getdata posts a call to getData, which fetches the
 * listing and takes one of two paths. For a normal listing it calls bindData(product) and setData,
 * which work out stock, default selection, prices, images, comments, favorites and related items.
 * For a spike listing it calls getSpikeItem and then getSystemTime, and bindSpikeData rebuilds the
 * items, specifications and colors and runs a countdown. Both paths share _product, mColorId,
 * mSpecId, specifications, nNumber and the two ColorAdapter fields, which getSelectItem and
 * getSpikeSelectItem turn back into one item. Buying runs confirmOrder, then getAddresses, then an
 * order-confirm action sent to the container.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.tencent.tauth.UiError;
import com.norvavel.ule.api.ule.service.AsyncFavoriteIsCollectionServer;
import com.norvavel.ule.api.ule.service.AsyncShoppingAddCartService;
import com.norvavel.ule.api.ule.service.AsyncShoppingItemsByListIdService;
import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.ule.domain.FindItemByListingIdModel;
import com.norvavel.ule.common.ule.domain.OrderConfirmInfo;
import com.norvavel.ule.common.ule.domain.PrdIteminfo;
import com.norvavel.ule.common.ule.domain.PrdSpecification;
import com.norvavel.ule.common.ule.domain.ProductViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.database.UleXmppDatabaseHelper;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.adapter.ColorAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.HotInfosAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.ImageFlipperForBigPic;
import com.norvavel.ule.lifepay.ule.ui.component.LoadingView;
import com.norvavel.ule.lifepay.ule.ui.component.MyGridView;
import com.norvavel.ule.lifepay.ule.ui.component.RotateCartNumberView;
import com.norvavel.ule.lifepay.ule.ui.component.UleScrollView;
import com.norvavel.ule.lifepay.ule.ui.view.SlideIndicator;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wxapi.WXEntryActivity;
import com.norvavel.ule.lifepay.ule.util.MidAutumnCreateOrderInfo;
import com.norvavel.ule.lifepay.ule.xmpp.obj.ChattingPrdObj;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.sharesdk.ShareSdk;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.ImageUtil;
import java.util.ArrayList;
import java.util.List;
import android.util.AttributeSet;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import com.norvavel.ule.api.base.ConstData;
import com.norvavel.ule.api.ule.service.AsyncMinAutumnPromoPayTypeMoblieService;
import com.norvavel.ule.api.ule.service.AsyncShoppingCommentQueryService;
import com.norvavel.ule.common.ule.domain.CommentsViewModle;
import com.norvavel.ule.common.ule.domain.MinAutumnPromoPayTypeMoblieModle;
import com.norvavel.ule.common.ule.domain.PrdColor;
import com.norvavel.ule.common.ule.domain.PrdImage;
import com.norvavel.ule.common.ule.domain.PromotionDesc;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import com.norvavel.ule.api.ule.service.AsyncShoppingAddFavoriteService;
import com.norvavel.ule.api.ule.service.AsyncShoppingDelFavoriteService;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetQQInfoService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.GetQQInfoModel;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.ChattingActivity;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.Toast;
import com.norvavel.ule.api.ule.service.AsyncShoppingSearchItemsByCatergoryService;
import com.norvavel.ule.common.ule.domain.HotInfos;
import com.norvavel.ule.common.ule.domain.IsCollectionModle;
import com.norvavel.ule.common.ule.domain.ProductListViewModle;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAddToCarNum;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import com.norvavel.ule.api.ule.service.AsyncShoppingListAddressService;
import com.norvavel.ule.api.ule.service.AsyncShoppingOrderConfirmInfoService;
import com.norvavel.ule.common.ule.domain.AddressListViewModle;
import com.norvavel.ule.api.ule.service.AsyncShoppingFindItemByListingIdService;
import com.norvavel.ule.common.ule.domain.GoodInfo;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norvavel.ule.api.ule.service.AsyncMinAutumnGetCurrentTimeService;
import com.norvavel.ule.api.ule.service.AsyncShoppingShareItemService;
import com.norvavel.ule.lifepay.ule.ui.obj.ShareListingObj;

/**
 * 商品详情
 */
public class PrdDetail extends BaseWgt {
    /**
     * Phase of the spike countdown. NotStart covers the time before the start date, Start the time
     * between start and end, and End the time after. bindSpikeData and startCountDownTimer set it.
     * mSpikeClickListener and showSellOver read it.
     */
    private enum TIMESTATUSTYPE {NotStart, Start, End}
    private final String TAG = "prddetail";
    private TextView prddetail_sale, prdDetial_index_tv_discount,payNow,favorite_titile;
    private LinearLayout shareLayout, chatIcon, headerChatIcon, mSelectedColorLLy, mSelectedSpecialLLy, mRecommendLLy, mProductInfoLLy, mStoreLayout, buyNow, mPayMethodLLY, mPromotionInfoLLY;
    private TextView mPriceSaleTV, mPriceMarketTV2, mItemsCommentNumbersTV, mPromotionTV, mPayMethodTV,mFavoriteNumersTV;
    private ImageFlipperForBigPic mViewFlipper = null;
    private RelativeLayout cartIcon,mBuyNumRl,mSpikeNumRl;
    private Animation toLargeAnimation, toSmallAnimation;
    private LinearLayout mAddCartBTN, mSelectTotalLLy, topLayout, mBottomBtnLy, mViHotLy, mFloatBarImageDownIMG;
    private AsyncShoppingAddCartService service = null;
    private ImageView mNumberAddBTN, mNumberReduceBTN, chatImageView, favoriteIcon, favoritedIcon;
    private EditText mNumberEditBTN;

    /**
     * Specification list of the color selected now. setColor and setSpikeColor assign it. The grid
     * click listeners index it by grid position, so its order must match the specification adapter
     * built from it.
     */
    private List<PrdSpecification> specifications = null;
    private TextView mFloatBarTitleDownTV;
    /**
     * Set by showprdcomm and by ErroCodeFilter on code 1902. While true, a tap on the comment row
     * shows a toast instead of opening the comment list.
     */
    private boolean isNoComment = false;
    /**
     * Favorite state shown by the icon. getFavorite flips it before the server replies, and the
     * add and delete callbacks set it again from the real result.
     */
    private boolean isFarivote = false;

    private String mSpecialName, mColorName;
    private MyGridView mSelectedColorGRD, mSelectedSpecialGRD;
    private MyGridView mGridView;
    /**
     * Null from the start of getData until a valid response arrives, and again after an error
     * response. Click handlers check it for null so that taps during loading only show a toast.
     */
    private ProductViewModle _product = null;
    private AsyncShoppingItemsByListIdService prddetail = null;
    private LoadingView loading;
    /**
     * Makes afterInitView run only for the first listing shown in this widget.
     */
    private boolean isInitEnd = false;
    private OrderConfirmInfo mSettleInfo;
    /**
     * Quantity to buy. The text watcher and addOrReduceNumbers keep it in step with the quantity
     * field. Its lowest allowed value is mLimitNumber.
     */
    private int nNumber = 1;
    /**
     * Details of the item matched by the current color and specification. getColorAndSpecification
     * and setSpikeDefaultColorAndSpecification fill them in. mListId holds the item id and is used
     * in log actions.
     */
    private String mListId, mSalePrice, mRMB, mSpecId, mColorId, mLimitNum, mMarketPrice, mStorage;
    private String mJid = "";
    private String mCsNicknam = "";
    private ChattingPrdObj chattingPrdObj;
    /**
     * Measured width of the color grid, read once in afterInitView. getGridNumsInColumn divides it
     * into columns. While it is 0, every name ends up in 2 columns, because the width available
     * per column is negative.
     */
    private int mGridColorWidth;
    private String clmId = "";
    /**
     * Listing shown now. The favorite, share, order confirm and share-record code read it, and
     * getData writes it to the browsing history.
     */
    private String listID = "";
    private ColorAdapter mColorAdapter, mSpecificationAdapter;
    private HotInfosAdapter mHotInfosAdapter;
    private SlideIndicator mSlideIndeicator;
    private HorizontalScrollView mScrollView;
    private UleScrollView mUleScrollView;
    private boolean isSpike;

    /**
     * True once the user has shared this spike listing. It comes from the local share record in
     * hasShareThisList or from a successful share report. It decides whether the share-first
     * button is shown.
     */
    private boolean hasShareList;

    /**
     * Server time in milliseconds, from getSystemTime. bindSpikeData compares it with the start
     * and end dates of the spike item.
     */
    private long currentTime;
    /**
     * Sizes and screen positions of the two favorite icons, used to place the pivot of the scale
     * animations.
     */
    private int favoriteImageH;
    private int favoriteImageW;
    private int favorite_x;
    private int favorite_y;
    private int favoritedImageH;
    private int favoritedImageW;
    private int favorited_x;
    private int favorited_y;
    /**
     * True when no color and specification pair has positive stock. setStorage computes it, and
     * the spike button text and color use it.
     */
    private boolean isSellOver;
    /**
     * Spike listing data from getSpikeItem: start and end dates, goodInfos, channel and code for
     * logging, and share texts.
     */
    private FindItemByListingIdModel item;
    private RotateCartNumberView mCartNumber_RL;
    private Context mContext;
    private String mFeedbackListid;
    private UleXmppDatabaseHelper mHelper;
    private TextView mSpikeBuyBtn;
    private LinearLayout mSpikeLayout;
    private TextView mSpikePriceTV;
    private TextView mSpikeShareFirstBtn;
    private TextView mSpikeTimeTV;
    /**
     * Countdown of the spike phase. startCountDownTimer replaces it, and onDestory and onDispose
     * cancel it.
     */
    private CountDownTimer timer;
    private PostLifeApplication uleappcontext;
    /**
     * Set by the three-argument getdata. When true, getAddresses adds the friend_pay parameter to
     * the order-confirm action.
     */
    private boolean isFriendPay = false;

    // grows the "liked" icon, then shrinks it towards the favorite icon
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
            // The pivot is the favorite icon's center measured from the liked icon's left and top
            // edges. For example, favorite_x 600, width 70 and favorited_x 300 give 335 px, so
            // scaling down to 0.2 pulls the liked icon toward the favorite icon's center.
            smallAnimation(1.0F, 0.2F, 1.0F, 0.2F, -1,
                    favorite_x + favoriteImageW / 2 - favorited_x, -1,
                    favorite_y + favoriteImageH / 2 - favorited_y);
        }
    };

    /**
     * Runs after the shrink. It hides the liked icon and switches the favorite icon to the liked
     * drawable.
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
            // Posted so that the view changes run after the animation callback has returned.
            post(new Runnable() {
                @Override
                public void run() {
                    favoritedIcon.setVisibility(View.INVISIBLE);
                    favoriteIcon.setImageResource(R.drawable.prd_icon_liked);
                }
            });
        }
    };

    /**
     * Default indices that setStorage computes: the first color, and the first specification of
     * that color, that has stock. Each falls back to 0 if nothing has stock. The spike path resets
     * both to -1 afterwards.
     */
    private int color_select = -1;
    private int specification_select = -1;

    /**
     * Grid click handler for normal listings. setSpikeListener replaces it for spike listings. A
     * color or specification without stock only shows a toast. A color tap reloads the
     * specification list for that color through setColor, reselects a specification through
     * getselectIndex, and then refreshes price and images.
     */
    private AdapterView.OnItemClickListener onGridClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == mSelectedColorGRD) {
                if (mColorAdapter.getmHasStorageList(position)) {
                    setColor(position);
                    setSpecification(getselectIndex());
                    getColorAndSpecification();
                } else {
                    showToast(getContext(), "\u5e93\u5b58\u4e0d\u8db3");
                }
            } else if (parent == mSelectedSpecialGRD) {
                if (mSpecificationAdapter.getmHasStorageList(position)) {
                    mSpecId = specifications.get(position).specificationId;
                    mSpecificationAdapter.setSelect(position);
                    getColorAndSpecification();
                } else {
                    showToast(getContext(), "\u5e93\u5b58\u4e0d\u8db3");
                }
            }
        }
    };

    /**
     * Lowest quantity allowed. It is 1 unless loadNumberInfo raises it for limitWay 4. The
     * quantity code falls back to it when the field is empty.
     */
    private int mLimitNumber = 1;

    /**
     * Dialog button that pops this widget off the container. ErroCodeFilter uses it for codes that
     * mean the listing cannot be bought.
     */
    private DialogInterface.OnClickListener goback = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            WGTContainer container = (WGTContainer) getParent();
            if (container != null) {
                container.back();
            }
        }
    };

    /**
     * Keeps nNumber in step with the quantity field. An empty field sets nNumber to mLimitNumber
     * but leaves the text empty so the user can keep typing. A leading zero replaces the text,
     * which runs this watcher again on the new value. For example, typing "05" with a limit of 1
     * leaves "1" and nNumber 1.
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
            } else if (s.toString().startsWith("0")) {
                mNumberEditBTN.setText("" + mLimitNumber);
                nNumber = mLimitNumber;
            } else {
                nNumber = new Integer(s.toString());
            }
            // Greys out the buy and cart buttons if the new quantity is above the stock of the
            // selected item.
            setBuyCartColor();
            moveCursor();
        }
    };

    /**
     * One handler for every normal-mode click target that setHandler registers. It tells them
     * apart by comparing the clicked view with the fields.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mNumberAddBTN) {
                addOrReduceNumbers(true);
            } else if (v == mNumberReduceBTN) {
                addOrReduceNumbers(false);
            } else if (v == mNumberEditBTN) {
                // Tapping the quantity field clears it. The watcher then sets nNumber to
                // mLimitNumber until a digit is typed.
                mNumberEditBTN.setText("");
                moveCursor();
            } else if (v == mAddCartBTN) {
                addItems2Cart();
            } else if (v == mFloatBarImageDownIMG) {
                getFavorite();
            } else if (v == mRecommendLLy) {
                if (isNoComment) {
                    uleappcontext.openToast(mContext, "\u6b64\u5546\u54c1\u6c92\u6709\u8bc4\u8bba!");
                } else {
                    send2CommentLayout();
                }
            } else if (mProductInfoLLy == v) {
                send2ProductDetail();
            } else if (mStoreLayout == v) {
                if (_product != null && _product.storeId != null) {
                    gotoStore(_product.storeId);
                }
            } else if (buyNow == v) {
                // Buying needs a logged-in user. Otherwise the container switches to the Login
                // widget.
                if (uleappcontext.islogin()) {
                    buyNow();
                } else {
                    container.switchView(Login.class);
                }
            } else if (shareLayout == v) {
                if (_product == null) {
                    uleappcontext.openToast(mContext,
                            "\u65e0\u5546\u54c1\u4fe1\u606f\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\uff01");
                } else if (isSpike) {
                    if (uleappcontext.islogin()) {
                        shareSpikeList();
                    } else {
                        container.switchView(Login.class);
                    }
                } else {
                    ShareSdk ss = new ShareSdk(mContext);
                    // Shares the first image of the selected item, or of the first item when
                    // nothing matches, in the SL size.
                    String imageUrl = ImageUtil.mergeImageUrl(String.valueOf(getSelectItem() != null
                            ? getSelectItem().image.get(0).imgUrl
                            : _product.itemInfos.get(0).image.get(0).imgUrl), ImageType.SL);
                    // WeChat friend, WeChat and QQ Zone shares all get the same image and a link
                    // built from listID.
                    ss.setWXFriendShare(ss.viContent4WXFriend(mSalePrice, _product.listName),
                            ss.viContent4WXFriend(mSalePrice, _product.listName),
                            imageUrl, ss.viLinkUrl(listID));
                    ss.setWXShareInfo(_product.listName,
                            ss.viContent4WX(mSalePrice, _product.listName), imageUrl,
                            ss.viLinkUrl(listID));
                    ss.setQZZoneShare(_product.listName,
                            ss.viContent4WX(mSalePrice, _product.listName) + ss.viLinkUrl(listID),
                            imageUrl, ss.viLinkUrl(listID));
                    // Registers the share listener on WXEntryActivity. A successful WeChat share
                    // logs an action for the current item id.
                    WXEntryActivity.setShareResultListener(new WXEntryActivity.IShareResultListener() {
                        @Override
                        public void ShareSucess() {
                            UleMobileLog.onAction(getContext(), mListId, "\u5fae\u4fe1\u5206\u4eab", ShareSdk.VI_Share_action_type, "");
                        }

                        @Override
                        public void ShareFailed() {
                        }
                    });
                    ss.setQzShareResp(new ShareSdk.IQQzShareResp() {
                        @Override
                        public void onError(UiError e) {
                        }

                        @Override
                        public void onComplete(Object response) {
                            UleMobileLog.onAction(getContext(), mListId, "QQ\u7a7a\u95f4", ShareSdk.Share_action_type, "");
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    ss.showPopCenter(v, R.drawable.ule_sharesdk_share_bg_default);
                }
            } else if (v == loading) {
            }
        }
    };

    /**
     * Non-null only while a favorite-status request is running. getFavoriteInfo skips a new
     * request then, and both callbacks set it back to null.
     */
    private AsyncFavoriteIsCollectionServer mFavoriteIsCollection = null;
    /**
     * Favorite count shown next to the icon. It is updated locally by one after each add or delete
     * and never goes below 0.
     */
    private long mPopulars = 0L;
    /**
     * Makes onResume log the page change on the first resume even when a listing id is already
     * set.
     */
    private boolean isFirstResume = true;

    /**
     * Spike button handler. The button text, which showSellOver and the countdown ticks set,
     * chooses the action. With the vi_buy_yuanjia_price text it runs the normal confirmOrder flow
     * for one item. With the vi_buy_buy_price text it opens MidAutumnOrderConfirm. With any other
     * text, such as the sold-out text, it does nothing.
     */
    private View.OnClickListener mSpikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Once the phase is End, every tap shows the end message and disables the grids and
            // buttons again.
            if (currentStatus == TIMESTATUSTYPE.End) {
                uleappcontext.openToast(getContext(), getResources().getString(R.string.vi_buy_buy_end));
                setDisEnabled(false);
            } else {
                switch (v.getId()) {
                    case R.id.vi_spike_buy_btn:
                        if (mSpikeBuyBtn.getText().equals(getResources().getString(R.string.vi_buy_yuanjia_price))) {
                            PrdIteminfo prdIteminfo = getSpikeSelectItem();
                            if (prdIteminfo == null) {
                                uleappcontext.openToast(getContext(),
                                        "\u8bf7\u9009\u62e9\u5546\u54c1\u989c\u8272\u548c\u89c4\u683c");
                                break;
                            }
                            // The quantity is fixed at 1 in this branch.
                            confirmOrder(prdIteminfo, 1);
                            break;
                        }
                        if (mSpikeBuyBtn.getText().equals(getResources().getString(R.string.vi_buy_buy_price))) {
                            PrdIteminfo prdIteminfo = getSpikeSelectItem();
                            if (prdIteminfo == null) {
                                uleappcontext.openToast(getContext(),
                                        "\u8bf7\u9009\u62e9\u5546\u54c1\u989c\u8272\u548c\u89c4\u683c");
                                break;
                            }
                            if (prdIteminfo != null) {
                                UleMobileLog.onClick(getContext(), _product.listId, item.channel, item.code,
                                        PostLifeApplication.domainUser.userID);
                                // The store name is written into the item's goodInfo title before
                                // the goodInfo is wrapped for the order screen.
                                prdIteminfo.goodInfo.title = _product.storeName;
                                MidAutumnCreateOrderInfo mInfo = new MidAutumnCreateOrderInfo(prdIteminfo.goodInfo);
                                if (container != null) {
                                    Action action = new Action();
                                    action.actyName = ShoppingActivity.class.getName();
                                    action.wgtClass = MidAutumnOrderConfirm.class.getName();
                                    action.parameters.put("midOrderConfirmInfo", mInfo);
                                    // tempaddress comes from getDefaultAddress. It stays null when
                                    // the user is not logged in or has no address, and then no
                                    // address parameter is sent.
                                    if (tempaddress != null) {
                                        action.parameters.put("address", tempaddress);
                                    }
                                    UleEventAction uea = new UleEventAction(action);
                                    container.alertUleEvent(uea);
                                }
                            }
                        }
                        break;
                    case R.id.vi_spike_share_btn:
                        if (uleappcontext.islogin()) {
                            shareSpikeList();
                            break;
                        }
                        container.switchView(Login.class);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Spike grid handler. Unlike onGridClick, it lets a specification be chosen before a color. A
     * color tap is accepted if the color has stock or no specification is selected yet. After the
     * color list is rebuilt, the specification is reselected by name through getSpikeSelectIndex,
     * and the price refreshes only when a specification ends up selected.
     */
    private AdapterView.OnItemClickListener mSpikeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == mSelectedColorGRD) {
                if (mColorAdapter.getmHasStorageList(position) || mSpecificationAdapter.getSelect() < 0) {
                    setSpikeColor(position);
                    int spikeSpecificationSelect;
                    if (mSpecificationAdapter.getSelect() < 0) {
                        spikeSpecificationSelect = -1;
                    } else {
                        spikeSpecificationSelect = getSpikeSelectIndex();
                    }
                    setSpikeSpecification(spikeSpecificationSelect);
                    if (mSpecificationAdapter.getSelect() >= 0) {
                        getSpikeColorAndSpecification();
                    }
                }
            } else if (parent == mSelectedSpecialGRD) {
                // With a color already chosen, only specifications with stock can be selected.
                // Taps on the others do nothing.
                if (mColorAdapter.getSelect() >= 0) {
                    if (mSpecificationAdapter.getmHasStorageList(position)) {
                        mSpecId = specifications.get(position).specificationId;
                        mSpecialName = specifications.get(position).specificationName;
                        mSpecificationAdapter.setSelect(position);
                        getSpikeColorAndSpecification();
                    }
                } else {
                    // no color chosen yet: mark the colors that have stock for this specification
                    List<PrdIteminfo> tempItemInfos = new ArrayList<>();
                    for (PrdIteminfo prdIteminfo : _product.itemInfos) {
                        if (prdIteminfo.specificationId.equals(specifications.get(position).specificationId)
                                && Integer.parseInt(prdIteminfo.storage) > 0) {
                            tempItemInfos.add(prdIteminfo);
                        }
                    }
                    // Each stocked item, once matched, is removed, so it marks at most one color.
                    // For example, if specification S has stock in red and blue only, red and blue
                    // are marked and green is greyed.
                    for (int i = 0; i < mColorAdapter.getCount(); i++) {
                        mColorAdapter.setmHasStorageList(i, false);
                        int size = tempItemInfos.size();
                        if (size > 0) {
                            for (int j = 0; j < size; j++) {
                                if (tempItemInfos.get(j).colorId.equals(_product.colors.get(i).colorId)) {
                                    mColorAdapter.setmHasStorageList(i, true);
                                    tempItemInfos.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    // The color selection is cleared so that the user next picks a color that fits
                    // the chosen specification.
                    mColorAdapter.setSelect(-1);
                    mSpecId = specifications.get(position).specificationId;
                    mSpecialName = specifications.get(position).specificationName;
                    mSpecificationAdapter.setSelect(position);
                }
            }
        }
    };

    /**
     * Snapshot of the spike selection that onBringToFront takes before reloading. setBackUp
     * restores it.
     */
    private PrdIteminfo temSpikeSelectItem = null;

    /**
     * Adapter selections saved in bindSpikeData before getSpikeData rebuilds the lists.
     * setSpikeData uses them when the snapshot item cannot be matched.
     */
    private int temSpikeColorSelect;
    private int temSpikeSpecSelect;

    private TIMESTATUSTYPE currentStatus = TIMESTATUSTYPE.NotStart;
    /**
     * Default address that getDefaultAddress loads for spike orders. It is sent with the spike
     * order-confirm action.
     */
    private Address tempaddress = null;

    public PrdDetail(Context context) {
        super(context);
    }


	public PrdDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    
    /**
     * Friend-pay mode. The quantity controls are disabled, the cart button and header cart are
     * hidden, the buy button gets a fixed 159 by 40 dp size with weight 0, and its label changes.
     * cartIcon comes from setRightView, so the header must be built first.
     */
    private void initFriendPaidLayout(){
    	mNumberEditBTN.setEnabled(false);
    	mNumberEditBTN.setWidth(UtilTools.dip2Px(mContext, 170));
    	mNumberReduceBTN.setEnabled(false);
    	mNumberAddBTN.setEnabled(false);
    	mAddCartBTN.setVisibility(View.GONE);
    	cartIcon.setVisibility(View.GONE);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UtilTools.dip2Px(mContext, 159),
                UtilTools.dip2Px(mContext, 40));
        params.weight = 0;
        buyNow.setLayoutParams(params);
        payNow.setText(getResources().getString(R.string.friend_pay_ask_for_friend));
    }
    
    /**
     * Undoes initFriendPaidLayout: a 34 dp quantity field, visible controls and a buy button with
     * weight 1. The widget is reused across listings (related-item taps call getdata with false),
     * so every call to the three-argument getdata must choose one of these two layouts.
     */
    private void wipeFriendPaidLayout(){
    	mNumberReduceBTN.setEnabled(true);
    	mNumberAddBTN.setEnabled(true);
    	mNumberEditBTN.setWidth(UtilTools.dip2Px(mContext, 34));
    	mAddCartBTN.setVisibility(View.VISIBLE);
    	cartIcon.setVisibility(View.VISIBLE);
    	mNumberEditBTN.setEnabled(true);
        mNumberReduceBTN.setVisibility(View.VISIBLE);
        mNumberAddBTN.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                UtilTools.dip2Px(mContext, 40));
        params.weight = 1;
        buyNow.setLayoutParams(params);
        payNow.setText(getResources().getString(R.string.buy_now));
    }
    @Override
    protected void initView(Context context) {
        // Currency prefix that refreshUI puts before each price.
        mRMB = getResources().getString(R.string.RMB_character);
        mContext = getContext();
        uleappcontext = (PostLifeApplication) getContext()
                .getApplicationContext();

        // Inflates the layout straight into this widget, so the findViewById calls below search
        // it.
        inflate(mContext, R.layout.prddetail_layout, this);
        favoritedIcon = (ImageView) findViewById(R.id.prdDetail_iv_liked);
        favoriteIcon = (ImageView) findViewById(R.id.prdDetail_iv_like);
        topLayout = (LinearLayout) findViewById(R.id.prdDetail_ll_top);
        /** 商品大图 */
        mViewFlipper = (ImageFlipperForBigPic) findViewById(R.id.prdDetial_ViewFlipper);
        
        mFloatBarImageDownIMG = (LinearLayout) findViewById(R.id.prdDetail_titleDown_pic_img);
        mFavoriteNumersTV = (TextView) this
                .findViewById(R.id.prdDetail_favorite_numbers_tv);
        
        /** "分享推荐"控件栏 */
        mRecommendLLy = (LinearLayout) this
                .findViewById(R.id.prdDetail_userComment_img);
        /** "人评价"控件 */
        mItemsCommentNumbersTV = (TextView) this
                .findViewById(R.id.prdDetail_itemsCommentNumbers_tv);
        /** "价格"控件 */
        mPriceSaleTV = (TextView) this.findViewById(R.id.prdDetial_salePrice_tv);
        /** 商品信息控件 */
        mProductInfoLLy = (LinearLayout) this.findViewById(R.id.prdDetail_itemsInfo_lly);
        /** 底部商铺栏 */
        mStoreLayout=(LinearLayout) findViewById(R.id.prddetail_ll_store);
        
        mUleScrollView = (UleScrollView) findViewById(R.id.prdDetail_uleScrollView);
        mSlideIndeicator = (SlideIndicator) findViewById(R.id.prdDetail_slideIndicator_tip);
        mPriceMarketTV2 = (TextView) this
                .findViewById(R.id.prdDetial_marketPrice_tv2);
        /** 市场价格加删除线 */
        mPriceMarketTV2.getPaint().setFlags(mPriceMarketTV2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mSelectTotalLLy = (LinearLayout) this
                .findViewById(R.id.prdDetail_selectedColorSpecial_lly);
        mSelectedColorLLy = (LinearLayout) this
                .findViewById(R.id.prdDetail_selectedColor_lly);
        mViHotLy =  (LinearLayout) this.findViewById(R.id.vi_hot_ly);
        mBottomBtnLy = (LinearLayout) this.findViewById(R.id.prdDetail_ll_up);
        
        mBuyNumRl = (RelativeLayout)this.findViewById(R.id.vi_buynum_rl);

        /** 颜色控件选择栏 */
        mSelectedColorGRD = (MyGridView) this
                .findViewById(R.id.prdDetail_selectedColor_grd);
        /** 套餐控件选择栏 */
        mSelectedSpecialGRD = (MyGridView) this
                .findViewById(R.id.prdDetail_selectedSpecial_grd);
        /** 套餐LLL控件选择栏 */
        mSelectedSpecialLLy = (LinearLayout) this
                .findViewById(R.id.prdDetail_selectedSpecial_lly);
        /** 促销LLY */
        mPromotionInfoLLY = (LinearLayout) this
                .findViewById(R.id.prddetail_promotionInfo_LLy);
        /** 促销TV */
        mPromotionTV = (TextView) this
                .findViewById(R.id.prddetail_promotionInfo_tv);
        /** 销量TV */
        prddetail_sale = (TextView) this
                .findViewById(R.id.prddetail_sale);
        /** 增加按钮 */
        mNumberAddBTN = (ImageView) findViewById(R.id.prdDetail_addNum_btn);
        /** 数量修改输入框 */
        mNumberEditBTN = (EditText) this
                .findViewById(R.id.prdDetail_editNum_ET);
        // The Done key hides the keyboard. Returning true consumes every editor action, so the
        // default IME handling does not run.
        mNumberEditBTN.setOnEditorActionListener(new EditText.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideSoftKeyword();
				}
				return true;
			}
        });
        /** 减少按钮 */
        mNumberReduceBTN = (ImageView) findViewById(R.id.prdDetail_reduceNum_btn);
        /** 付款方式控件栏 */
        mPayMethodLLY = (LinearLayout) this
                .findViewById(R.id.prddetail_payMethod_lly);
        /** 付款方式文本 */
        mPayMethodTV = (TextView) this
                .findViewById(R.id.prddetail_payMethod_tv);
        
        /** 基本信息栏标题 */
        mFloatBarTitleDownTV = (TextView) this
                .findViewById(R.id.prdDetail_titleTop_name_tv);
        /** 增加到购物车按钮 */
        mAddCartBTN = (LinearLayout) this.findViewById(R.id.prdDetail_toPay_btn);
        chatIcon=(LinearLayout) findViewById(R.id.prddetail_headerChat_iv);
        // Chat stays disabled until bindData sees a customer-service jid.
        chatIcon.setClickable(false);
        chatImageView=(ImageView) findViewById(R.id.prddetail_iv_chat);
        mGridView =  (MyGridView)findViewById(R.id.prdDetail_gallery_hot);
        buyNow=(LinearLayout) findViewById(R.id.prdDetail_toPay_now);
        payNow=(TextView) findViewById(R.id.prdDetail_toPay_now_text);
        // initBigPic needs mViewFlipper, topLayout, mSlideIndeicator and uleappcontext, so it must
        // run after they are assigned.
        initBigPic();

        mUleScrollView.smoothScrollTo(0, 0);

        chattingPrdObj=new ChattingPrdObj();
        shareLayout= (LinearLayout) findViewById(R.id.prdDetail_ll_share);
        mScrollView=(HorizontalScrollView) findViewById(R.id.mScrollView);
        mScrollView.setHorizontalScrollBarEnabled(false);
        favorite_titile=(TextView) findViewById(R.id.prdDetail_iv_favorite_titile);
        prdDetial_index_tv_discount=(TextView) findViewById(R.id.prdDetial_index_tv_discount);
        // Start colors of the buy and cart buttons. setBuyCartColor swaps both to grey when the
        // quantity is above stock.
        buyNow.setBackgroundColor(getResources().getColor(R.color.f21717));
        mAddCartBTN.setBackgroundColor(getResources().getColor(R.color.fd8817));
        initSpikeView();
        loading = new LoadingView(context);
        // Because the loading view is added after inflation, it draws over the whole layout.
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.addView(loading, lParams);
        loading.setOnClickListener(onClick);
        // The container builds the views after the constructor, so the listeners are set here.
        setHandler();
    }

    /**
     * 设置大图
     */
    private void initBigPic(){

        RelativeLayout.LayoutParams lam = (RelativeLayout.LayoutParams)mViewFlipper.getLayoutParams();
        lam.height = getResources().getDisplayMetrics().widthPixels;
        lam.width = getResources().getDisplayMetrics().widthPixels;
        lam.topMargin = 0;
        View  titileTopView = new View(uleappcontext);
        AbsListView.LayoutParams layParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHight);
        titileTopView.setLayoutParams(layParams);
        titileTopView.setBackgroundColor(Color.WHITE);
        topLayout.addView(titileTopView);
        mViewFlipper.setOnPagerScrollEventListener(new ImageFlipperForBigPic.onPagerScrollEventListener() {

            @Override
            public void onEndPagerScrollEventListener(int position) {
                if(mSlideIndeicator != null){
                    mSlideIndeicator.setCurrent(position);
                }
            }
        });
    }

    /**
     * 开始加载商品数据
     */
    public void getdata(String clmid,String _listId) {
    	clmId=clmid;
    	listID=_listId;
    	
    	final String listId =_listId;
    	post(new Runnable() {
			@Override
			public void run() {
		    	if(!isInitEnd){
					afterInitView();//不管该商品数据是否取到都全部初始化可见控件
					isInitEnd = true;
				}
				getData(listId);
			}
        });
    }
    /**
     * 开始加载商品数据，可指定是否为友拼
     */
    public void getdata(String clmid,String _listId, boolean isFriendPay) {
    	if(isFriendPay){
			this.isFriendPay = true;
			initFriendPaidLayout();
		}else{
			this.isFriendPay = false;
			wipeFriendPaidLayout();
		}
    	
    	buyNow.setBackgroundColor(getResources().getColor(R.color.f21717));
    	mAddCartBTN.setBackgroundColor(getResources().getColor(R.color.fd8817));
    	
    	clmId=clmid;
    	listID=_listId;
    	final String listId =_listId;
    	post(new Runnable() {
			public void run() {
		    	if(!isInitEnd){
					afterInitView();//不管该商品数据是否取到都全部初始化可见控件
					isInitEnd = true;
				}
				getData(listId);
			}
        });
    }

	/**
	 * Shows isFarivote on the favorite icon and label. It is called after every change of that
	 * flag.
	 */
	private void farivoteStatus(){
		if(isFarivote){
			favoriteIcon.setImageResource(R.drawable.prd_icon_liked);
			favorite_titile.setText("已收藏");
		}else{
			favoriteIcon.setImageResource(R.drawable.prd_icon_like);
			favorite_titile.setText("收藏");
		}
	}
	
	/**
	 * 收藏的动画
	 */
	private void farivoteStatusAnimation(){
		if(isFarivote){
			favoritedIcon.setVisibility(View.VISIBLE);
			getTopInfo();
			getBottomInfo();

            // While a view has not been laid out its size is 0, so 70 px is used instead to place
            // the pivots.
            favoritedImageW = favoritedIcon.getWidth() > 0 ? favoritedIcon.getWidth() : 70;
            favoritedImageH = favoritedIcon.getHeight() > 0 ? favoritedIcon.getHeight() : 70;

            favoriteImageW = favoriteIcon.getWidth() > 0 ? favoriteIcon.getWidth() : 70;
            favoriteImageH = favoriteIcon.getHeight() > 0 ? favoriteIcon.getHeight() : 70;

            largeAnimation(0.2F, 1.0F, 0.2F, 1.0F, 0, favoritedImageW / 2, 0, favoritedImageH / 2);
		}else{
			favoriteIcon.setImageResource(R.drawable.prd_icon_like);
		}
	}

    /**
     * 顶部收藏
     */
    private void getTopInfo() {
        int location[] = new int[2];
        favoritedIcon.getLocationOnScreen(location);
        favorited_x = location[0];
        favorited_y = location[1];
    }
    
    /**
     * 底部收藏
     */
    private void getBottomInfo() {
        int location[] = new int[2];
        favoriteIcon.getLocationOnScreen(location);
        favorite_x = location[0];
        favorite_y = location[1];
    }

    /**
     * 缩小时的动画，用于显示隐藏的效果
     */
    private void smallAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue,
                             int pivotYType, float pivotYValue) {
        toSmallAnimation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXValue, pivotYValue);
        toSmallAnimation.setDuration(800);
        toSmallAnimation.setAnimationListener(smallAnimationListener);
        favoritedIcon.startAnimation(toSmallAnimation);
    }

    /**
     * 放大时的动画，用于显示隐藏的效果
     */
    private void largeAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue,
                            int pivotYType, float pivotYValue) {
        toLargeAnimation = new ScaleAnimation( fromX, toX, fromY, toY,  pivotXValue, pivotYValue);
        toLargeAnimation.setDuration(300);
        toLargeAnimation.setAnimationListener(largeAnimationListener);
        toLargeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        favoritedIcon.startAnimation(toLargeAnimation);
    }
    

    
    /**
     * 获取商品clmId
     */
    private String getClmId(){
    	if(clmId==null){
    		clmId="";
    	}
    	return clmId;
    }

    /**
     * 初始化界面，在商品加载之前视图上的更新
     */
    private void onInitView(){
		isNoComment =false;
		isFarivote = false;
		mSelectedColorLLy.setVisibility(View.GONE);
		mSlideIndeicator.setVisibility(GONE);
		mSelectedSpecialLLy.setVisibility(View.GONE);
		mFloatBarTitleDownTV.setText("");
		mFloatBarImageDownIMG.setTag(false);
		mViewFlipper.setVisibility(View.INVISIBLE);
		mItemsCommentNumbersTV.setText("");
    }

    /**
     * 绑定商品有效信息
     * @param product
     */
    private void bindData(ProductViewModle product){
    	mJid = product.jid;
		UleLog.debug("prddetail", "jid"+mJid);
		if(chatIcon!=null){
			if(TextUtils.isEmpty(mJid)){
				chatImageView.setImageResource(R.drawable.prddetail_chat_icon_un);
				chatIcon.setBackgroundColor(getResources().getColor(R.color.eaeaea));
				chatIcon.setClickable(false);
			}else{
				chatImageView.setImageResource(R.drawable.prddetail_chat_icon);
				chatIcon.setBackgroundColor(getResources().getColor(R.color.white));
				chatIcon.setClickable(true);
			}
		}
		if(headerChatIcon!=null){
			if(TextUtils.isEmpty(mJid)){
				headerChatIcon.setClickable(false);
			}else{
				headerChatIcon.setClickable(true);
			}
		}
		
		mCsNicknam=product.csNickname;
		// The promotion request runs only when the first item has a category id.
		if (_product.itemInfos.size() > 0){//获取分类ID
			if(  !TextUtils.isEmpty(_product.itemInfos.get(0).categoryId) ) {
				getPromoPay(_product.itemInfos.get(0).categoryId);
			}
		}
		getFavoriteInfo(listID);
		// The related-item request takes the store id.
		getHotInfo(product.storeId);
		// For example, brand "X" and name "Y" give "[X]Y". Without a brand the plain listing name
		// is used.
		if (product.brandName.trim().length() > 0) {
            chattingPrdObj.setStoreName("["+product.brandName+"]"+_product.listName);
		} else {
            chattingPrdObj.setStoreName(_product.listName);
		}
    }

    /**
     * 获取商品数据
     */
    private void getData(final String listID) {
    	saveListIds(listID);
        // Cleared so that taps during the request only show the no-product toast.
        _product = null;
        this.invalidate();
        nNumber = 1;
        mLimitNumber=1;
        mNumberEditBTN.setText(nNumber + "");
        if (!PostLifeApplication.dev.deviceInfo.isNetconnected()) {
            uleappcontext.openToast(mContext, "没有网络!");
            onInitView();
        } else {
        	mSlideIndeicator.setVisibility(GONE);
            prddetail = new AsyncShoppingItemsByListIdService(
                    uleappcontext.config.SERVER_ULE,
                    uleappcontext.domainAppinfo, uleappcontext.domainUser,
                    uleappcontext.dev.deviceInfo, getClmId()+PostLifeApplication.MSGID,
                    uleappcontext.config.marketId,
                    uleappcontext.dev.deviceInfo.deviceinfojson(), listID);
            prddetail.setItemsByListIdServiceLinstener(new AsyncShoppingItemsByListIdService.ItemsByListIdServiceLinstener() {
                @Override
                public void Success(httptaskresult taskResult,
                        final ProductViewModle product) {

                    if (product != null
                            && product.returnCode == 0
                            && product.listId != null) {
                        _product = product;

                        // Spike status comes from the listing's promotion ids.
                        isSpike = UtilTools.getIsSpike(_product.promotionIds);
                        
                        if (isSpike) {
                        	if(loading != null && loading.getVisibility() != View.VISIBLE){
                 				loading.setVisibility(View.VISIBLE);
                 			}
                            getSpikeItem(listID);
                        } else {

                            dismissLoading();
                            uleappcontext.startLoading(mContext);
                            showSpikeViews(false);
                            bindData(product);
                            setData();
                        }
                    } else if (product != null) {
                    	_product = null;
            			dismissLoading();
                        ErroCodeFilter(taskResult, product);
                    }else{
                    	dismissLoading();
                    }
                }

                @Override
                public void Start(httptaskresult taskResult) {
                	if(loading != null && loading.getVisibility() != View.VISIBLE){
         				loading.setVisibility(View.VISIBLE);
         			}
                }
                @Override
                public void Failure(httptaskresult taskResult) {
                	dismissLoading();
                }
    		}
            );
            // A failure to start the request is only printed.
            try {
                prddetail.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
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

	/**
	 * Captures the color grid width, which getGridNumsInColumn needs to size the grids.
	 */
	private void afterInitView(){
		mGridColorWidth = mSelectedColorGRD.getWidth();
		mSelectedColorLLy.setVisibility(View.GONE);
		
	}

	/**
	 * Normal-mode display. The order matters. setStorage first computes the stock flags and
	 * default indices. setColor then sets specifications, which setSpecification reads. Only after
	 * both has getColorAndSpecification a color id and a specification id to match.
	 */
	private void setData(){
		
		this.mFloatBarTitleDownTV.setText(_product.listName);
		setStorage();
		setColor(color_select);
		showprdinfo(_product);
		setSpecification(specification_select);
		getColorAndSpecification();
		setPayMethod();
		setPromotionInfo();
		this.mUleScrollView.smoothScrollTo(0, 0);
		
	}
	
	/**
	 * Copies stock from items onto specifications and sets hasStorage on colors and
	 * specifications. For each color and specification pair it finds the item with both ids.
	 * Matched items are removed from a local copy, which shortens later searches and leaves
	 * _product.itemInfos as it is. For example, Red with S 0 and M 0, and Blue with S 0 and M 5,
	 * give color_select 1, specification_select 1 and isSellOver false.
	 */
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
							if(temp_PrdIteminfo.colorId.equals(temp_colorId) && temp_PrdIteminfo.specificationId.equals(temp_specificationId)){
								
								//当前item存储量
								temp_PrdSpecification.storage = temp_PrdIteminfo.storage;
								if(Integer.parseInt(temp_PrdSpecification.storage) > 0){
									tempisSellOver = false;
									temp_PrdColor.hasStorage = true;
									temp_PrdSpecification.hasStorage = true;
									UleLog.debug("prddetail","Storage has "+temp_PrdIteminfo.colorName+"===="+temp_PrdIteminfo.specificationName);
									// The first pair found with stock fixes both defaults. Because
									// colors form the outer loop, the specification index belongs
									// to that first stocked color.
									if(color_select == -1){
										
										color_select = i;
									}
									
									if(specification_select == -1){
										
										specification_select = j;
									}
								}
								
								temp_itemInfos.remove(k);
								break;
							}
						}
					}
				}
			}
	    }
		
		isSellOver = tempisSellOver;
		// When nothing has stock, both defaults fall back to the first entry and isSellOver stays
		// true.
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
				
				String temp = tempStrBuild.toString().substring(0, tempStrBuild.toString().length()-1);
				this.mPromotionTV.setText(temp);
			}
			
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
			mSpecId=_product.itemInfos.get(0).specificationId;
			this.mSelectedSpecialLLy.setVisibility(View.GONE);
		}
	}
	/**
	 * 规格列表
	 */
	private void specificlist(List<PrdSpecification> product,int flage){
		
		LayoutInflater inflaters = LayoutInflater.from(mContext);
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
     * 记录商品评论对应的商品id，并取评论数
     * @param prd
     */
	private void showprdinfo(ProductViewModle prd){
		mFeedbackListid=String.valueOf(prd.listId);
		getComment(mFeedbackListid);
	}
	
	/**
	 * The size of the comment list only decides between the two views. The shown number comes from
	 * totalCount.
	 */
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
		mItemsCommentNumbersTV.setText(comm.totalCount+"条");
	}
	
	private void noComment4View(){
		isNoComment = true;
		mItemsCommentNumbersTV.setText("0条");
	}
    
	/**
	 * Requests comments for the listing. Its callbacks end the loading dialog that getData started
	 * for normal listings.
	 */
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
					uleappcontext.endLoading();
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
	
	/**
	 * Applies a color selection. A single unnamed color is applied with its row hidden. Several
	 * colors use flag as the index and load that color's specifications into the specifications
	 * field. With no colors, the first item's color is used and specifications is left unchanged.
	 */
	private void setColor(int flag){
		if(_product.colors != null && _product.colors.size() > 0){
			
			if(_product.colors.size() == 1){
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
			mColorId=_product.itemInfos.get(0).colorId;
			this.mSelectedColorLLy.setVisibility(View.GONE);
			mMarketPrice=_product.itemInfos.get(0).marketPrice;
			mColorName=_product.itemInfos.get(0).colorName;
			this.mSelectedColorLLy.setVisibility(View.GONE);
		}
	}
   
	
	/**
	 * Builds the color grid in the same way specificlist builds the specification grid, then
	 * selects selectIndex.
	 */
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
		
		if (paint.measureText(contents)+scaleX*(contents.length()-1)<(mGridColorWidth-UtilTools.dip2Px(mContext, 10)*4)/4) {
			numColumns = 4;
		}else if (paint.measureText(contents)+scaleX*(contents.length()-1)<(mGridColorWidth-UtilTools.dip2Px(mContext, 10)*3)/3) {
			numColumns = 3;
		}else{
			numColumns = 2;
		}
			
		return numColumns;
	}
	
	/**
	 * Picks the specification to select after a color change. It keeps the previous name if the
	 * new color has that specification in stock, and otherwise takes the first one with stock. For
	 * example, with S out of stock and M and L in stock, a previous L gives 2. A previous S gives
	 * 0 at first, and the check below turns that into 1.
	 */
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
				
				// Index 0 can be a specification without stock, either when no name matched or
				// when the first one was picked, so the first stocked specification is taken
				// instead.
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
		loadNumberInfo();
	}
	
/**
 * limitWay 4 sets a minimum quantity. For example, with limitNum 3 and nNumber 1 the field becomes
 * "3", and the text watcher sets nNumber to 3.
 */
private void loadNumberInfo(){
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
	
	/**
	 * Shows the sale and market prices with the currency prefix, and the discount from
	 * UtilTools.getDiscount followed by "折", with a 16 dp icon and 5 dp padding.
	 */
	private void refreshUI(){
		mPriceSaleTV.setText(mRMB + UtilTools.formatCurrency(mSalePrice));
		mPriceMarketTV2.setText(mRMB + UtilTools.formatCurrency(mMarketPrice));
		Drawable discount_TextView_Drawable=uleappcontext.getResources().getDrawable(R.drawable.on_sale_icon);
		discount_TextView_Drawable.setBounds(0, 0, UtilTools.dip2Px(uleappcontext, 16), UtilTools.dip2Px(uleappcontext, 16));
		prdDetial_index_tv_discount.setText(UtilTools.getDiscount(mSalePrice, mMarketPrice)+"折");
		prdDetial_index_tv_discount.setCompoundDrawables(discount_TextView_Drawable,null,null,null);
		prdDetial_index_tv_discount.setCompoundDrawablePadding(UtilTools.dip2Px(uleappcontext, 5));
		
	}
	
	/**
	 * Loads the images into the flipper and moves it to cindex. A null or empty list leaves the
	 * flipper as it is. The indicator appears only for more than one image.
	 */
	private void updataImage(List<PrdImage> url, final int cindex){
		
		int image_Size = url != null ? url.size() : 0;
		List<String> list = new ArrayList<String>();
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
	
	/**
	 * Only the images are used. The flipper always starts at the first picture.
	 */
	private void setImagaAndPrice(List<PrdImage>  strings ,String salePrice,String itemId)//图片显示
	{
		updataImage(strings,0);
	}
	
/**
 * Maps server codes to dialogs. Code 9999 is read by which request sent it, favorite add or add to
 * cart. The 201, 202 and add-cart 9999 dialogs use goback, so closing them leaves the page. Code
 * 1902 is checked separately and marks the listing as having no comments.
 */
public void ErroCodeFilter(httptaskresult httpResult,ResultViewModle result){
		
		uleappcontext.endLoading();
		if (result.returnCode==504) {
			uleappcontext.openOptionsDialog(mContext,mContext.getString(R.string.prompting), result.returnMessage,  null);
		}else if (result.returnCode==226018) {
			uleappcontext.openOptionsDialog(mContext,mContext.getString(R.string.prompting), result.returnMessage,  null);
		}else if (result.returnCode==9999&&httpResult.Config.URL.equals(ConstData.API_URL_favoriteAdd)) {
			uleappcontext.openOptionsDialog(mContext,mContext.getString(R.string.prompting),"该商品已加入收藏",  null);
		}else if (result.returnCode==201||result.returnCode==202) {
			uleappcontext.openOptionsDialog(mContext,mContext.getString(R.string.prompting),"该产品已经下架",  goback);
		}else if (httpResult.Config.URL.equals(ConstData.API_URL_addCart)&&result.returnCode==9999) {
			uleappcontext.openOptionsDialog(mContext,mContext.getString(R.string.prompting), "该产品已经下架",  goback);
		}
		if (result.returnCode==1902) {
			noComment4View();
		}
	}

	/**
	 * Greys out both buttons when the quantity is above the stock of the selected item. For
	 * example, stock 5 and quantity 6 turn both grey. It only changes colors, so setAddtocar and
	 * buyNow check stock again.
	 */
	private void setBuyCartColor() {
		if (_product != null) {
			if (nNumber > Integer.parseInt(String.valueOf(getSelectItem() != null ? getSelectItem().storage : _product.itemInfos.get(0).storage))) {
				buyNow.setBackgroundColor(getResources().getColor(R.color.c8c8c8));
				mAddCartBTN.setBackgroundColor(getResources().getColor(R.color.c8c8c8));
			} else {
				buyNow.setBackgroundColor(getResources().getColor(R.color.f21717));
				mAddCartBTN.setBackgroundColor(getResources().getColor(R.color.fd8817));
			}
		}
	}

	/**
	 * Connects the normal-mode views to their listeners. The grid listeners set here are the ones
	 * setSpikeListener later replaces.
	 */
	private void setHandler() {
		mFloatBarImageDownIMG.setOnClickListener(onClick);
		mNumberAddBTN.setOnClickListener(onClick);
		mNumberReduceBTN.setOnClickListener(onClick);
		mAddCartBTN.setOnClickListener(onClick);
		mNumberEditBTN.addTextChangedListener(mTextWater);
		mNumberEditBTN.setOnClickListener(onClick);
		mRecommendLLy.setOnClickListener(onClick); // 推荐搭配
		mProductInfoLLy.setOnClickListener(onClick);// 图文详情
		mStoreLayout.setOnClickListener(onClick);// 进入店铺
		mSelectedColorGRD.setOnItemClickListener(onGridClick);
		mSelectedSpecialGRD.setOnItemClickListener(onGridClick);
		chatIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gotoChat();
			}
		});
		
		buyNow.setOnClickListener(onClick);
		//分享
		shareLayout.setOnClickListener(onClick);
	}



	/**
	 * Chat needs a jid and a logged-in user. The stored openfire credentials are cleared so that
	 * getChatUserInfo always loads fresh ones.
	 */
	private void gotoChat(){
		
		if(TextUtils.isEmpty(mJid)){
			//提示没有客服
			this.uleappcontext.openToast(getContext(), "没有获取到客服相关信息");
		}else{
			if(this.uleappcontext.islogin()){
				PostLifeApplication.domainUser.openfireName = "";
				PostLifeApplication.domainUser.openfirePwd = "";
				getChatUserInfo();
			}else{
				container.switchView(Login.class);
			}
		}
		
	
	}
	
	/**
	 * Loads the user's openfire name and password, then opens ChattingActivity with the jid,
	 * nickname, spike flag and product. A name without "@" gets "@" and the XMPP server added, so
	 * "abc" becomes "abc@" followed by the server. Empty credentials log the user out and open
	 * Login.
	 */
	private void getChatUserInfo() {
		AsyncShoppingGetQQInfoService service = new AsyncShoppingGetQQInfoService(uleappcontext.config.SERVER_ULE, PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, getClmId()+ uleappcontext.MSGID, uleappcontext.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(), PostLifeApplication.domainUser.userID);
		service.setGetQQInfoServiceLinstener(new AsyncShoppingGetQQInfoService.GetQQInfoServiceLinstener() {
			
			@Override
			public void Success(httptaskresult arg0, GetQQInfoModel item) {
				uleappcontext.endLoading();
				if (item != null && item.returnCode == Integer.valueOf("0000").intValue()) {
					
					UleLog.debug("prddetail", "openfireName" + item.openfireName);
					
					PostLifeApplication.domainUser.openfireName = item.openfireName;
					PostLifeApplication.domainUser.openfirePwd = item.openfirePwd;
					
					//跳转至聊天界面
					
					if(!TextUtils.isEmpty(item.openfireName) && item.openfireName.trim().length() > 0 && !TextUtils.isEmpty(item.openfirePwd) &&  item.openfirePwd.trim().length() > 0){

						Context context = getContext();
						String listId = _product.listId;
						PostLifeApplication application = uleappcontext;
						UleMobileLog.onClick(context, listId, "在线咨询", "",PostLifeApplication.domainUser.userID);
						
						chattingPrdObj.setPrdIteminfo(getSelectItem() != null ? getSelectItem() : _product.itemInfos.get(0));
						Bundle bundle=new Bundle();
						
						if(item.openfireName.indexOf("@")<0){
							bundle.putString("user_name", item.openfireName+"@"+ uleappcontext.config.XMPP_SERVER);
						}else{
							bundle.putString("user_name", item.openfireName);
						}
					     bundle.putString("chat_jid", mJid);
					     bundle.putString("chat_name", mCsNicknam);
					     bundle.putBoolean("chat_spike", isSpike);
					     bundle.putSerializable("chat_prd", chattingPrdObj);
					     Intent mIntent= new Intent(getContext(),ChattingActivity.class);
					     mIntent.putExtras(bundle);
					     getContext().startActivity(mIntent);
					     
					}else{
						//清空用户信息,然后跳到登陆界面
						uleappcontext.openToast(getContext(), "获取用户名密码失败");
						uleappcontext.LogOut();
						container.switchView(Login.class);
					}
					
					
				} else if (item != null) {
					uleappcontext.openToast(getContext(), item.returnMessage);
				}
				
			}
			
			@Override
			public void Start(httptaskresult arg0) {
				uleappcontext.startLoading(getContext());
			}
			
			@Override
			public void Failure(httptaskresult arg0) {
				uleappcontext.endLoading();
				uleappcontext.openToast(getContext() , getResources().getString(R.string.net_error));
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
		}
	
	}
	/**
	 * Moves the caret to the end of the quantity field so that new digits are appended.
	 */
	private void moveCursor(){
		Editable etext = mNumberEditBTN.getText();
		int sel = etext.length();
		if(sel >= 1){
			Selection.setSelection(etext, etext.length());
		}
	}
	// 进入店铺
	private void gotoStore(String storeid) {
		if (storeid == null || storeid.equals("")) {
			return;
		}
		WGTContainer container = (WGTContainer) getParent();
		if (container != null) {
			StoreWgt view = (StoreWgt) container.switchView(StoreWgt.class);
			if (view != null) {
				view.getData(getClmId(), storeid);
			}
			Context context = getContext();
			String listId = _product.storeId;
			PostLifeApplication application = uleappcontext;
			UleMobileLog.onClick(context, listId, "VI进入店铺", "",PostLifeApplication.domainUser.userID);
		}

	}
	/**
	 * Opens the rich product description. It needs a listing with a description URL.
	 */
	private void send2ProductDetail(){
		if(_product == null){
			this.uleappcontext.openToast(mContext, "无商品信息，请重新选择！");
			return;
		}
		Context context = getContext();
		String listId = _product.listId;
		PostLifeApplication application = uleappcontext;
		UleMobileLog.onClick(context, listId, "图文详情", "",PostLifeApplication.domainUser.userID);
		WGTContainer container = (WGTContainer) getParent();
		UleLog.error("listDescUrl", _product.listDescUrl);
		if (container != null && _product != null&& _product.listDescUrl != null) {
			ProductDetail view = (ProductDetail) container.switchView(ProductDetail.class);
			if (view != null) {
				view.getData(_product.listDescUrl);
			}
		}
	}
	
	/**
	 * Opens the comment list for the selected item, or for the first item when none matches.
	 */
	private void send2CommentLayout(){
		PrdIteminfo selectItem = null;
		if (getSelectItem() != null) {
			selectItem = getSelectItem();
		} else if (_product != null) {
			selectItem = _product.itemInfos.get(0);
		}
		if(_product == null||selectItem == null )
		{	
			return;
		}
		
		Context context = getContext();
		String listId = _product.listId;
		PostLifeApplication application = uleappcontext;
		UleMobileLog.onClick(context, listId, "查看评论", "",PostLifeApplication.domainUser.userID);
		
		PrdCommentList view = (PrdCommentList) container.switchView(PrdCommentList.class.getName());
		if (view != null) {
			view.getData(_product, selectItem);
		}
	}
	
	
	
	// 产品收藏,判断当前是否已经收藏,记住更新此状态
	private void getFavorite() {
		if (_product == null) {
			uleappcontext.openToast(mContext, "无商品信息，请重新选择！");
			return;
		}
		if (!isFarivote) {
			isFarivote = true;
			farivoteStatus();
			saveFavorite();
		} else {
			isFarivote = false;
			farivoteStatus();
			delFavorite();
		}
	}

	// 网络加载
	private void saveFavorite() {		
		
		AsyncShoppingAddFavoriteService service = new AsyncShoppingAddFavoriteService(uleappcontext.config.SERVER_ULE, PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser ,PostLifeApplication.dev.deviceInfo,
				getClmId()+uleappcontext.MSGID,uleappcontext.config.marketId,PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.domainUser.userID,
				String.valueOf(this._product.listId),
				String.valueOf(getSelectItem() != null ? getSelectItem().itemId:_product.itemInfos.get(0).itemId),
				uleappcontext.getSessionID());
		service.setAddFavoriteServiceLinstener(new AsyncShoppingAddFavoriteService.AddFavoriteServiceLinstener() {
			
			@Override
			public void Success(httptaskresult arg0, ResultViewModle item) {
				mFloatBarImageDownIMG.setClickable(true);
				if (item != null && item.returnCode == Integer.valueOf("0000").intValue()) {
					Context context = getContext();
					String listId = _product.listId;
					PostLifeApplication application = uleappcontext;
					UleMobileLog.onClick(context, listId, "收藏商品", "",PostLifeApplication.domainUser.userID);
					mPopulars = mPopulars + 1;
					if (mPopulars <= 0) {
						mPopulars = 0;
					}
					mFavoriteNumersTV.setText(mPopulars + "");
					isFarivote = true;
					farivoteStatus();
				}else if(item !=null){
					// 9999 on favoriteAdd means the item is already favourited (see ErroCodeFilter).
					isFarivote = item.returnCode == 9999;
					farivoteStatus();
					ErroCodeFilter(arg0, item);
				}
				
			}
			
			@Override
			public void Start(httptaskresult arg0) {
				mFloatBarImageDownIMG.setClickable(false);
			}
			
			@Override
			public void Failure(httptaskresult arg0) {
				mFloatBarImageDownIMG.setClickable(true);
				isFarivote = false;
				farivoteStatus();
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}

	// 网络加载
	private void delFavorite() {
		
		AsyncShoppingDelFavoriteService service = new AsyncShoppingDelFavoriteService(uleappcontext.config.SERVER_ULE, PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				getClmId()+uleappcontext.MSGID, uleappcontext.config.marketId, 
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),PostLifeApplication.domainUser.userID,
				String.valueOf(this._product.listId), 
				String.valueOf(getSelectItem() != null ? getSelectItem().itemId:_product.itemInfos.get(0).itemId),
				uleappcontext.getSessionID());
		service.setDelFavoriteServiceLinstener(new AsyncShoppingDelFavoriteService.DelFavoriteServiceLinstener() {
			
			@Override
			public void Success(httptaskresult arg0, ResultViewModle item) {
				mFloatBarImageDownIMG.setClickable(true);
				if (item != null && item.returnCode == Integer.valueOf("0000").intValue()) {
					deleteSuccess();
					mPopulars = mPopulars - 1;
					if (mPopulars <= 0) {
						mPopulars = 0;
					}
					mFavoriteNumersTV.setText(mPopulars + "");
					isFarivote = false;
					farivoteStatus();
				}else if(item != null){
					uleappcontext.openToast(mContext, item.returnMessage);
					isFarivote = true;
					farivoteStatus();
				}
				
			}
			
			@Override
			public void Start(httptaskresult arg0) {
				mFloatBarImageDownIMG.setClickable(false);
			}
			
			@Override
			public void Failure(httptaskresult arg0) {
				mFloatBarImageDownIMG.setClickable(true);
				isFarivote = true;
				farivoteStatus();
			}
		});

		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 取消收藏的UI操作
	private void deleteSuccess() {
		isFarivote = false;
		container.alertUleEvent(new UleEvent(20481));
	}

	private void addItems2Cart() {
		setAddtocar();
	}

	/**
	 * Prefers STRONG_ITEM_TRACK when it is set and non-empty, and otherwise uses ITEM_TRACK.
	 */
	private String getItemTrack() {
		String itemTrack = "";
		if (null != uleappcontext.STRONG_ITEM_TRACK && !uleappcontext.STRONG_ITEM_TRACK.equals("")) {
			itemTrack = uleappcontext.STRONG_ITEM_TRACK;

		} else {
			itemTrack = uleappcontext.ITEM_TRACK;
		}

		return itemTrack;
	}

	private void refreshAddNumbersShow(final int flag) {
		showCarItems(flag);
	}

    /**
     * Adds the quantity to the cart. A non-null service means a request is running, so further
     * taps do nothing until a callback clears it. The quantity must parse, be positive, be within
     * the selected item's stock and meet the limit rule. On success the shared cart count grows by
     * nNumber and the header counter updates.
     */
    private void setAddtocar() {
        if (service == null) {
            if (_product == null) {
                uleappcontext.openToast(mContext, "无商品信息，请重新选择！");
                return;
            }
            try {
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
                // Any limitWay other than 0 and 4 acts as a maximum. For example, limitNum 2 and
                // quantity 3 are rejected with UtilTools.LimitWayString's message.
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
                    if (item != null && item.returnCode == Integer.valueOf("0000").intValue()) {
                        UleMobileLog
                                .onClick(getContext(),
                                        String.valueOf(getSelectItem() != null ? getSelectItem().itemId : _product.itemInfos.get(0).itemId),
                                        "加入购物车", "", uleappcontext.domainUser.userID);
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
                    // The header cart counter rotates while the request runs. Failure cancels the
                    // rotation.
                    mCartNumber_RL.start3DRotate();
                }

                @Override
                public void Failure(httptaskresult arg0) {
                    uleappcontext.endLoading();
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

    /**
     * Finds the item for the current ids. With neither id set it returns the first item. Otherwise
     * it returns the first item that matches both ids, the specification alone when the color id
     * is null, or the color alone when the specification id is null. The result is null when
     * nothing matches, and callers then fall back to the first item.
     */
    private PrdIteminfo getSelectItem() {
        PrdIteminfo iteminfo = null;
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

    /**
     * An empty field counts as mLimitNumber minus 1, so the plus button gives exactly the minimum.
     * For example, with minimum 3, an empty field gives 2 and then 3. Minus never goes below the
     * minimum. setText runs the text watcher again with the same value.
     */
    private void addOrReduceNumbers(boolean b) {

        if (b) {
            nNumber = new Integer(mNumberEditBTN.getText().toString().equals("") ? mLimitNumber - 1 + "" : mNumberEditBTN.getText().toString());
            nNumber++;
        } else {
            nNumber = new Integer(mNumberEditBTN.getText().toString().equals("") ? mLimitNumber - 1 + "" : mNumberEditBTN.getText().toString());
            nNumber--;
            if (nNumber < mLimitNumber) {
                nNumber = mLimitNumber;
            }
        }
        setBuyCartColor();
        mNumberEditBTN.setText(nNumber + "");
    }

    /**
     * Refreshes the cart counter. For spike listings it snapshots the current selection and
     * reloads the spike data, which restarts the countdown from fresh server time. onResume also
     * calls it.
     */
    @Override
    public void onBringToFront() {
        showCarItems(PostLifeApplication.cartNumber);
        UleLog.debug("prddetail", "onBringToFront isSpike" + isSpike);
        if (isSpike) {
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

    /**
     * The countdown is stopped so its callbacks stop updating views once the widget is gone.
     */
    @Override
    public void onDestory() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onDispose() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public int leftBackVisibility() {
        return View.VISIBLE;
    }

    /**
     * Builds the header with the cart and chat entries. cartIcon and mCartNumber_RL are assigned
     * only here, and showCarItems and the friend-pay layout methods use them.
     */
    @Override
    public View setRightView() {

        View tempHeader = LayoutInflater.from(getContext()).inflate(R.layout.prddetail_head_right, null);
        cartIcon = (RelativeLayout) tempHeader.findViewById(R.id.prddetail_headerCart_iv);

        headerChatIcon = (LinearLayout) tempHeader.findViewById(R.id.prddetail_ll_headerChat_iv);

        headerChatIcon.setClickable(false);
        mCartNumber_RL = (RotateCartNumberView) tempHeader.findViewById(R.id.prddetail_cartNumbers_rl);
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

    /**
     * Opens the listing named by the listId parameter with an empty column id. Without a listId it
     * shows a toast and steps back.
     */
    @Override
    protected void startFromAction(Map<String, Object> params) {
        String clmid = "";
        String listId = (String) params.get("listId");

        if  (!TextUtils.isEmpty(listId)){
        	getdata(TextUtils.isEmpty(clmid)?"":clmid,listId);
        }else{
        	uleappcontext.openToast(getContext(), "无此商品信息");
        	container.stepBack();
        }
       
     
    }

    // 收藏信息
    private void getFavoriteInfo(String listId) {

        if (mFavoriteIsCollection == null) {
            mFavoriteIsCollection = new AsyncFavoriteIsCollectionServer(uleappcontext.config.SERVER_ULE, uleappcontext.domainAppinfo, uleappcontext.domainUser, uleappcontext.dev.deviceInfo, getClmId() + uleappcontext.MSGID, uleappcontext.config.marketId,
                    uleappcontext.dev.deviceInfo.deviceinfojson(), uleappcontext.domainUser.userID, uleappcontext.getSessionID(), listId);
            mFavoriteIsCollection.setCollectionLinstener(new AsyncFavoriteIsCollectionServer.FavoriteIsCollectionLinstener() {

                @Override
                public void Success(httptaskresult arg0, IsCollectionModle item) {
                    uleappcontext.endLoading();
                    mFavoriteIsCollection = null;
                    if (item == null || item.returnCode != 0) {
                        isFarivote = false;
                        mFavoriteNumersTV.setText("");
                        mPopulars = 0;
                    } else {

                        isFarivote = new Boolean(item.flag);
                        mFavoriteNumersTV.setText(item.popularity);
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

    /**
     * Event 3847 carries a new cart count, which is shown in the header. Other events go to
     * BaseWgt.
     */
    @Override
    public boolean onUleEvent(UleEvent e, BaseWgt wgt, WGTContainer container) {
        switch (e.Event) {
            case 3847:
                // 购物车数量变化
                UleEventAddToCarNum num = (UleEventAddToCarNum) e;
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
            writeListTimeMap(listIds, getListTimeMap(listTemp));
        } catch (JSONException e0) {
            e0.printStackTrace();
        }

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

    /**
     * Reads the stored JSON array of listid and time pairs into a map. An empty or unparsable
     * string gives an empty or partial map.
     */
    private HashMap<String, String> getListTimeMap(String str) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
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

    /**
     * Stamps the listing with the current time in "yyyy-MM-dd HH-mm-ss" form and rewrites the
     * whole array. There is one entry per listing id, in HashMap order, not in time order.
     */
    private void writeListTimeMap(String listid, HashMap<String, String> hashMap) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        Long time = System.currentTimeMillis();
        String timeStr = format.format(time);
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

    /**
     * Requests related items with the id passed in and sends a successful non-null list to
     * setHotData.
     */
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

    /**
     * Fills the related-items row. A tap reloads this widget with that listing in normal (not
     * friend-pay) mode.
     */
    private void setHotData(final List<HotInfos> hotInfos) {
        setHotGridView(hotInfos, hotInfos.size());

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                getdata("", hotInfos.get(position).listId, false);
            }
        });
    }

    /**
     * Lays out all items in one horizontal row: one column per item and a row width of size times
     * (cell width plus 10 px). Up to three items use 240 px cells. With more, each cell is (screen
     * width minus (30 dp minus 20 px)) divided by 3, so a 1080 px screen at 3x gives (1080 - 70) /
     * 3 = 336 px.
     */
    private void setHotGridView(List<HotInfos> hotInfos, int size) {

        mScrollView.setHorizontalFadingEdgeEnabled(false);

        int horizontalSpacing = 10;
        int width = 240;
        if (size > 3) {
            width = (UtilTools.getDisplayWidth(mContext) - (UtilTools.dip2Px(mContext, 15) * 2 - horizontalSpacing * 2)) / 3;
        }

        mHotInfosAdapter = new HotInfosAdapter(mContext, hotInfos, width);

        mGridView.setAdapter(mHotInfosAdapter);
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

	@Override
	public String getPageName() {
		return "VI";
	}

	/**
	 * Refreshes cart and spike data on every resume. The page change is logged only on the first
	 * resume or while no listing id is set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		onBringToFront();
		if (TextUtils.isEmpty(listID) || isFirstResume) {
			isFirstResume = false;
			UleMobileLog.onPageChange(mContext, PostLifeApplication.domainUser.userID, container.getCurrentWgt().getPageName(), PostLifeApplication.MSGID, listID);
		}
	}

	/**
	 * Checks the same things as setAddtocar: no add-cart request running, a listing, a positive
	 * parsed quantity, stock and the limit rule. It then starts the order confirmation for the
	 * selected item.
	 */
	private void buyNow() {
		if (service != null) {
			return;
		}
		if (_product == null) {
			uleappcontext.openToast(mContext, "无商品信息，请重新选择！");
			return;
		}

		try {
			nNumber = Integer.parseInt(mNumberEditBTN.getText().toString());
		} catch (Exception e) {
			Toast.makeText(mContext, getContext().getString(R.string.shopping_cart_error_number), Toast.LENGTH_SHORT).show();
			return;
		}
		if (nNumber <= 0) {
			Toast.makeText(mContext, getContext().getString(R.string.shopping_cart_error_number), Toast.LENGTH_SHORT).show();
			return;
		}

		int selectStorage = Integer.parseInt(String.valueOf(getSelectItem() != null ?getSelectItem().storage : _product.itemInfos.get(0).storage));
		if(nNumber > selectStorage){
			showToast(getContext(), "库存不足");
			return;
		}
		// 限购：0 为不限购，4 为最少购买数，其他为最多购买数
		if(Integer.parseInt(_product.limitWay) != 0){
			if(Integer.parseInt(_product.limitWay) != 4 && Integer.parseInt(_product.limitNum) < nNumber){
				Toast.makeText(mContext, UtilTools.LimitWayString(_product.limitWay,_product.limitNum), Toast.LENGTH_SHORT).show();
				return;
			}else if(Integer.parseInt(_product.limitWay) == 4 && Integer.parseInt(_product.limitNum) > nNumber){//最少购买数
				Toast.makeText(mContext, UtilTools.LimitWayString(_product.limitWay,_product.limitNum), Toast.LENGTH_SHORT).show();
				return;
			}
		}

		PrdIteminfo prd = getSelectItem();
		confirmOrder(prd, nNumber);
	}

	/**
	 * Sends "itemId:listingId:count:marketPrice" to the order-confirm service. For example, item
	 * 123 of listing 456, two pieces at 99.00 give "123:456:2:99.00". Code 0 stores the settle
	 * info and moves on to getAddresses.
	 */
	private void confirmOrder(final PrdIteminfo prd, int nNumber) {
		StringBuilder sb = new StringBuilder();
		sb.append(prd.itemId)
				.append(":")
				.append(listID)
				.append(":")
				.append(nNumber)
				.append(":")
				.append(prd.marketPrice);

		UleLog.debug("prddetail", sb.toString());

		AsyncShoppingOrderConfirmInfoService confirm = new AsyncShoppingOrderConfirmInfoService(
				uleappcontext.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, clmId + uleappcontext.MSGID,
				uleappcontext.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				sb.toString());

		confirm.setOnOrderConfirmInfoServiceLinstener(new AsyncShoppingOrderConfirmInfoService.OrderConfirmInfoServiceLinstener() {
			@Override
			public void Success(httptaskresult result, OrderConfirmInfo item) {
				UleLog.debug("prddetail", "confirm order success");
				uleappcontext.endLoading();
				if (item.returnCode == 0) {
					mSettleInfo = item;
					if (mSettleInfo != null) {
						getAddresses();
					}
				} else {
					uleappcontext.openToast(getContext(), item.returnMessage);
				}
			}

			@Override
			public void Start(httptaskresult result) {
				UleLog.debug("prddetail", "confirm order start");
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				UleLog.debug("prddetail", "confirm order failure");
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
				uleappcontext.endLoading();
			}
		});

		try {
			confirm.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Picks the address marked "1" as primary, or else the first one. It then sends the
	 * order-confirm action with the address, the settle info and, in friend-pay mode, the
	 * friend_pay flag. An empty list or an error opens AddressNew with the settle info, with
	 * errors going through handleResult first. The local tempaddress here does not change the
	 * field.
	 */
	private void getAddresses() {
		AsyncShoppingListAddressService service = new AsyncShoppingListAddressService(
				uleappcontext.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, "address"
						+ uleappcontext.MSGID, uleappcontext.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.domainUser.userID);

		service.setListAddressServiceLinstener(new AsyncShoppingListAddressService.ListAddressServiceLinstener() {
			@Override
			public void Success(httptaskresult result, AddressListViewModle item) {
				uleappcontext.endLoading();
				if (item != null && item.returnCode == Integer.valueOf("0000")
						&& item.addressInfo != null
						&& item.addressInfo.size() > 0) {
					Address tempaddress = null;
					for (Address address : item.addressInfo) {
						if ("1".equals(address.ismyprimaryaddress)) {
							tempaddress = address;
							break;
						}
					}
					if (tempaddress == null)
						tempaddress = item.addressInfo.get(0);
					if (container != null) {
						Action action = new Action();
						action.actyName = ShoppingActivity.class.getName();
						action.wgtClass = OrderConfirm.class.getName();
						action.parameters.put("address", tempaddress);
						action.parameters.put("orderConfirmInfo", mSettleInfo);
						if (isFriendPay) {
							action.parameters.put("friend_pay", true);
						}

						UleEventAction uea = new UleEventAction(action);
						container.alertUleEvent(uea);
					}
				} else {
					if (item == null
							|| item.returnCode != Integer.valueOf("0000")) {
						handlerError(item);
					}
					uleappcontext.openToast(getContext(), "请填写收货地址");
					if (container != null) {
						AddressNew addressNew = (AddressNew) container
								.switchView(AddressNew.class);
						if (addressNew != null) {
							addressNew.setData(mSettleInfo);
						}
					}
				}
			}

			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
				uleappcontext.endLoading();
			}
		});

		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handlerError(ResultViewModle result) {
		handleResult(result);
	}

	/**
	 * Hides the full-page loading view added in initView.
	 */
	private void dismissLoading() {
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}

	private void initSpikeView() {
		mSpikeNumRl = (RelativeLayout) findViewById(R.id.vi_spikenum_rl);
		mSpikeLayout = (LinearLayout) findViewById(R.id.vi_spike_ll);
		mSpikePriceTV = (TextView) findViewById(R.id.vi_spike_price);
		mSpikeTimeTV = (TextView) findViewById(R.id.vi_spike_time);
		mSpikeBuyBtn = (TextView) findViewById(R.id.vi_spike_buy_btn);

		mSpikeShareFirstBtn = (TextView) findViewById(R.id.vi_spike_share_btn);
	}

	/**
	 * Switches between the normal parts (favorite, quantity, related items, bottom buttons,
	 * payment row) and the spike parts. When the first item's goodInfo has beforeShare 1, the
	 * share-first button shows until hasShareList is true.
	 */
	private void showSpikeViews(boolean isSpike) {
		mFloatBarImageDownIMG.setVisibility(isSpike ? View.GONE : View.VISIBLE);
		mBuyNumRl.setVisibility(isSpike ? View.GONE : View.VISIBLE);
		mViHotLy.setVisibility(isSpike ? View.GONE : View.VISIBLE);
		mBottomBtnLy.setVisibility(isSpike ? View.GONE : View.VISIBLE);
		mPayMethodLLY.setVisibility(isSpike ? View.GONE : View.VISIBLE);

		mSpikeNumRl.setVisibility(isSpike ? View.VISIBLE : View.GONE);
		mSpikeLayout.setVisibility(isSpike ? View.VISIBLE : View.GONE);
		if (isSpike) {
			if(_product.itemInfos.get(0).goodInfo.beforeShare == 1){//分享 
				mSpikeShareFirstBtn.setVisibility(hasShareList ? View.GONE : View.VISIBLE);
				mSpikeBuyBtn.setVisibility(hasShareList ? View.VISIBLE : View.VISIBLE);
			}else{//不分享
				mSpikeShareFirstBtn.setVisibility(View.GONE);
				mSpikeBuyBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 卖完显示
	 */
	private void showSellOver() {
		// 卖完
		if (isSellOver) {
			if (currentStatus == TIMESTATUSTYPE.End) {
				mSpikeBuyBtn.setText(getResources().getString(R.string.vi_buy_buy_end));
			} else {
				mSpikeBuyBtn.setText(getResources().getString(R.string.vi_buy_sellover));
			}
			mSpikeBuyBtn.setBackgroundColor(getResources().getColor(R.color.ffc3c3c3));
			mSpikeBuyBtn.setVisibility(View.VISIBLE);
			mSpikeShareFirstBtn.setVisibility(View.GONE);
		} else {
			if (currentStatus == TIMESTATUSTYPE.NotStart) {// 即将抢购
				mSpikeBuyBtn.setText(getResources().getString(R.string.vi_buy_yuanjia_price));
				mSpikeBuyBtn.setBackgroundColor(getResources().getColor(R.color.f21717));
			} else {
				if (currentStatus == TIMESTATUSTYPE.Start) {// 正在抢购
					mSpikeBuyBtn.setText(getResources().getString(R.string.vi_buy_buy_price));
					mSpikeBuyBtn.setBackgroundColor(getResources().getColor(R.color.f21717));
				} else {
					mSpikeBuyBtn.setText(getResources().getString(R.string.vi_buy_buy_end));
					mSpikeBuyBtn.setBackgroundColor(getResources().getColor(R.color.ffc3c3c3));
				}
			}
		}
	}

	/**
	 * Replaces the grid listeners that setHandler set with the spike versions and attaches the
	 * spike buttons.
	 */
	private void setSpikeListener() {
		mSpikeBuyBtn.setOnClickListener(mSpikeClickListener);
		mSpikeShareFirstBtn.setOnClickListener(mSpikeClickListener);
		mSelectedColorGRD.setOnItemClickListener(mSpikeItemClickListener);
		mSelectedSpecialGRD.setOnItemClickListener(mSpikeItemClickListener);
	}

	/**
	 * Returns the item for the current spike selection, or null unless both grids have a
	 * selection. Empty ids count as unset, so the "" that setSpikeColor(-1) and
	 * setSpikeSpecification(-1) write matches like null does. prd is reset after each mismatch, so
	 * the loop returns null when nothing matches.
	 */
	private PrdIteminfo getSpikeSelectItem() {
		PrdIteminfo prd = null;
		if (mColorAdapter.getSelect() >= 0 && mSpecificationAdapter.getSelect() >= 0) {
			if (_product.itemInfos != null && _product.itemInfos.size() > 0) {
				for (int i = 0; i < _product.itemInfos.size(); i++) {
					prd = _product.itemInfos.get(i);

					if (prd != null) {
						if ((!TextUtils.isEmpty(mColorId) && !TextUtils.isEmpty(prd.colorId) && mColorId.equals(prd.colorId) && !TextUtils.isEmpty(mSpecId)
								&& !TextUtils.isEmpty(prd.specificationId) && mSpecId.equals(prd.specificationId))
								|| (TextUtils.isEmpty(mColorId) && !TextUtils.isEmpty(mSpecId) && !TextUtils.isEmpty(prd.specificationId) && mSpecId.equals(prd.specificationId))
								|| (!TextUtils.isEmpty(mColorId) && !TextUtils.isEmpty(prd.colorId) && mColorId.equals(prd.colorId) && TextUtils.isEmpty(mSpecId))) {
							break;
						}
						prd = null;
					}
				}
			}
		}
		return prd;
	}

	/**
	 * Styles the countdown text with fixed character ranges. 0 to 6 gets 13 sp, 6 to 24 is bold,
	 * and 6 to 10, 13 to 17 and 20 to 24 get a background. With the end text " 00  :  00  :  00 "
	 * after a six-character prefix, those three ranges cover the three " 00 " groups. The text
	 * must be at least 24 characters long for the spans to apply.
	 */
	private void setSpikeTime(String txt) {
		int colorBg = getResources().getColor(R.color.count_down_text);
		SpannableString msp = new SpannableString(txt);
		msp.setSpan(new AbsoluteSizeSpan(UtilTools.sp2px(getContext(), 13.0F)), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 6, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new BackgroundColorSpan(colorBg), 6, 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		msp.setSpan(new BackgroundColorSpan(colorBg), 13, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		msp.setSpan(new BackgroundColorSpan(colorBg), 20, 24, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		mSpikeTimeTV.setText(msp);
	}

	/**
	 * 显示抢购页面
	 */
	private void bindSpikeData() {

		long countdown;
		if (item.startDate.time - currentTime > 0) {// 即将抢购
			countdown = item.startDate.time - currentTime;
			setDisEnabled(true);
			startCountDownTimer(false, countdown);
		} else if (item.endDate.time - currentTime > 0) {// 正在抢购
			countdown = item.endDate.time - currentTime;
			setDisEnabled(true);
			startCountDownTimer(true, countdown);
		} else {// 抢购结束
			setSpikeTime(getResources().getString(R.string.vi_distance_end_time) + " 00  :  00  :  00 ");
			currentStatus = TIMESTATUSTYPE.End;
			setDisEnabled(false);
		}
		setSpikeListener();
		bindData();
		temSpikeColorSelect = mColorAdapter != null ? mColorAdapter.getSelect() : -1;
		temSpikeSpecSelect = mSpecificationAdapter != null ? mSpecificationAdapter.getSelect() : -1;
		UleLog.debug("prddetail", "=============Spike=============temSpikeColorSelect" + temSpikeColorSelect);
		UleLog.debug("prddetail", "=============Spike=============temSpikeSpecSelect" + temSpikeSpecSelect);
		getSpikeData(item.goodInfos);
		if (_product.itemInfos.get(0).goodInfo.beforeShare == 1) {// 分享
			if (!hasShareList) {
				hasShareList = hasShareThisList();
			}
		}
		UleLog.debug("prddetail", "=============Spike=============hasShareList" + hasShareList);
		showSpikeViews(true);
		showSellOver();
		setSpikeData();
	}

	/**
	 * Spike version of bindData(product). It sets chat, the promotion request and the chat product
	 * name, but does not request favorites or related items.
	 */
	private void bindData() {

		mJid = _product.jid;
		UleLog.debug("prddetail", "jid" + mJid);
		if (chatIcon != null) {
			if (TextUtils.isEmpty(mJid)) {
				// 未开通店铺，设置图片和背景色。可点击事件
				chatImageView
						.setImageResource(R.drawable.prddetail_chat_icon_un);

				chatIcon.setBackgroundColor(getResources().getColor(
						R.color.eaeaea));
				chatIcon.setClickable(false);
			} else {
				// 已开通店铺，设置图片和背景色。可点击事件
				chatImageView
						.setImageResource(R.drawable.prddetail_chat_icon);

				chatIcon.setBackgroundColor(getResources().getColor(
						R.color.white));
				chatIcon.setClickable(true);
			}
		}
		if (headerChatIcon != null ) {
			// 未开通店铺时不可点击
			if (TextUtils.isEmpty(mJid)) {
				headerChatIcon.setClickable(false);
			}else{
				headerChatIcon.setClickable(true);
			}
		}
		mCsNicknam = _product.csNickname;
		if (_product.itemInfos.size() > 0
				&& !TextUtils.isEmpty(_product.itemInfos.get(0).categoryId)) {
			getPromoPay(_product.itemInfos.get(0).categoryId);
		}
		// 商品名称要显示品牌名称
		if (_product.brandName.trim().length() > 0) {
			chattingPrdObj.setStoreName("[" + _product.brandName + "]"
					+ _product.listName);
		} else {
			chattingPrdObj.setStoreName(_product.listName);
		}

	}
	/**
	 * Starts with nothing selected, then tries the onBringToFront snapshot through setBackUp. If
	 * that gives no full selection, it falls back to the saved adapter selections, as long as they
	 * still have stock. Otherwise it shows the first item without selecting anything.
	 */
	private void setSpikeData() {
		mFloatBarTitleDownTV.setText(_product.listName);
		mSpikePriceTV.setText("￥"+UtilTools.formatCurrency(_product.itemInfos.get(0).goodInfo.seckillPrice));
		setSpikeColor(-1);
		setSpikeSpecification(-1);
		setBackUp();
		if(getSpikeSelectItem() != null){
			getSpikeColorAndSpecification();
		}else {
			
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
	
	/**
	 * Restores the snapshot item. With an empty color id, it selects the matching product-level
	 * specification. Otherwise it selects the matching color, or stays on index 0 when none
	 * matches, and then the matching specification in that color's list.
	 */
	private void setBackUp() {
		if(temSpikeSelectItem != null){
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
	 * Shows the first item's names, prices, stock and images without selecting anything in the
	 * grids.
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
		mViewFlipper.setVisibility(View.VISIBLE);
		setImagaAndPrice(_product.itemInfos.get(0).image,_product.itemInfos.get(0).salePrice,_product.itemInfos.get(0).itemId);
		refreshUI();
	}
	
	/**
	 * Spike version of setColor. flag -1 means no color: the ids become "" and specifications
	 * becomes the product-level list, so any specification can be chosen first. With one color or
	 * none, an empty adapter is still installed so later mColorAdapter calls have an object.
	 */
	private void setSpikeColor(int flag){
		if (_product.colors != null && _product.colors.size() > 0)
		{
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
	
	/**
	 * Spike version of setSpecification. flag -1 clears the specification id and name. With one
	 * specification or none, an empty adapter is installed, like in setSpikeColor.
	 */
	private void setSpikeSpecification(int flag){
		if (specifications != null && specifications.size() > 0)
		{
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
	
	/**
	 * Like getColorAndSpecification, and it also shows the matched item's spike price. It does not
	 * apply the quantity minimum.
	 */
	private void getSpikeColorAndSpecification(){
		UleLog.debug("prddetail", "=============Spike=============mColorId"+mColorId);
		int size = _product.itemInfos.size();
		for(int i=0;i<size;i++)
		{
			if(mColorId.equals(_product.itemInfos.get(i).colorId)
					&& mSpecId.equals(_product.itemInfos.get(i).specificationId)){
				mColorName = _product.itemInfos.get(i).colorName;
				mSpecialName = _product.itemInfos.get(i).specificationName;
				mSalePrice = _product.itemInfos.get(i).salePrice;
				mMarketPrice = _product.itemInfos.get(i).marketPrice;
				mListId = _product.itemInfos.get(i).itemId;
				mLimitNum = _product.limitNum;
				mStorage = _product.itemInfos.get(i).storage;
				mViewFlipper.setVisibility(View.VISIBLE);
				setImagaAndPrice(_product.itemInfos.get(i).image,_product.itemInfos.get(i).salePrice,_product.itemInfos.get(i).itemId);
				refreshUI();
				mSpikePriceTV.setText("￥"+UtilTools.formatCurrency(_product.itemInfos.get(i).goodInfo.seckillPrice));
				break ;
			}
		}
	}
	
	/**
	 * Returns the index of the remembered specification name if it has stock, 0 when there are no
	 * specifications or only one, and -1 otherwise. A -1 makes setSpikeSpecification clear the
	 * selection.
	 */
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
					if(mSpecialName != null && mSpecialName.equals(specifications.get(i).specificationName) && specifications.get(i).hasStorage){
						index = i;
					}
				}
			}
		}else{
			UleLog.info("index111", "specifications.size() <= 0");
			index = 0;
		}
		UleLog.info("index111", String.valueOf(index));
		return index;
	}
	
	/**
	 * Replaces any running timer and ticks each second. A countdown to the start ends by starting
	 * a countdown to the end that lasts end minus start. For example, start 10:00 and end 10:30
	 * give 1,800,000 ms. A countdown to the end ends in the End phase with everything disabled.
	 */
	private void startCountDownTimer(final boolean flag,long millisInFuture){
		if(null != timer){
			timer.cancel();
		}
		currentStatus = flag?TIMESTATUSTYPE.Start:TIMESTATUSTYPE.NotStart;
		timer = new CountDownTimer(millisInFuture, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if(flag){
					currentStatus = TIMESTATUSTYPE.Start;
					setSpikeTime(getResources().getString(R.string.vi_distance_end_time)+UtilTools.returnTimeForVIMidAutmnEvent(millisUntilFinished));
					// Each tick sets the button text again, so during the sale it shows the
					// sold-out text or the buy text depending on isSellOver.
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
	/**
	 * Enables or disables the grids and spike buttons. When enabled, the buy button is grey if
	 * sold out. When disabled, both buttons show the end text in grey.
	 */
	@SuppressWarnings("deprecation")
	private void setDisEnabled(Boolean flag) {
		mSelectedColorGRD.setEnabled(flag);
		mSelectedSpecialGRD.setEnabled(flag);
		mSpikeBuyBtn.setEnabled(flag);
		if(flag){
			mSpikeBuyBtn.setBackgroundColor(isSellOver ? getResources().getColor(R.color.ffc3c3c3) : getResources().getColor(R.color.f21717));
			mSpikeShareFirstBtn.setText(getResources().getString(R.string.vi_buy_share_first));
			mSpikeShareFirstBtn.setBackgroundColor(getResources().getColor(R.color.fd8817));
		}else{
			mSpikeBuyBtn.setText(getResources().getString(R.string.vi_buy_buy_end));
			mSpikeBuyBtn.setBackgroundColor(getResources().getColor(R.color.ffc3c3c3));
			mSpikeShareFirstBtn.setText(getResources().getString(R.string.vi_buy_buy_end));
			mSpikeShareFirstBtn.setBackgroundColor(getResources().getColor(R.color.ffc3c3c3));
		}
		
	}
	
	/**
	 * Keeps only items that have a goodInfo, matched by goodsCode equal to itemId, in goodInfos
	 * order. Each kept item's stock is set to storageNum minus sellStorageNum, so 100 and 98 give
	 * "2". The specifications and colors are then reduced to the kept items, and stock is worked
	 * out again.
	 */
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
					prdIteminfo.storage = String.valueOf(prdIteminfo.goodInfo.storageNum-prdIteminfo.goodInfo.sellStorageNum);
					mItemInfos.add(prdIteminfo);
					_product.itemInfos.remove(i);
					break;
				}
			}
		}
		_product.itemInfos.clear();
		_product.itemInfos.addAll(mItemInfos);
		UleLog.debug("prddetail", "=============Spike=============_product.itemInfos size"+_product.itemInfos.size());
		getSpikeSpecification();
		getSpikeColor();
		getSpikeStorage();
	}
	
	/**
	 * Keeps each product specification that a kept item uses, once each and in item order. A
	 * matched specification is removed from the source, so duplicates are not added again.
	 */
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
					_product.specifications.remove(i);
					break;
				}
			}
		}
		_product.specifications.clear();
		_product.specifications.addAll(mSpecifications);
		UleLog.debug("prddetail", "=============Spike=============_product.specifications size"+_product.specifications.size());
	}
	
	/**
	 * Keeps each color that a kept item uses and gives it fresh copies of every spike
	 * specification, parsed from a JSON dump. setStorage writes stock and hasStorage onto each
	 * color's specifications, so shared objects would let one color's stock show under another.
	 */
	private void getSpikeColor() {
		String jsonSpecifications = "";
		try {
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
	 * The stock flags are computed, but the default indices are reset to -1, so spike mode starts
	 * with nothing selected.
	 */
	private void getSpikeStorage(){
		setStorage();
		setSpecStorage();
		color_select = -1;
		specification_select = -1;
	}

	/**
	 * Marks a product-level specification as having stock when any kept item with that
	 * specification, in any color, has positive stock.
	 */
	private void setSpecStorage() {
		if (null != _product.specifications && _product.specifications.size() > 0){
			for(int i=0;i<_product.specifications.size();i++){
				_product.specifications.get(i).hasStorage = false;
				String specificationId = _product.specifications.get(i).specificationId;
				for(int j=0;j<_product.itemInfos.size();j++){
					PrdIteminfo prdIteminfo = _product.itemInfos.get(j);
					if(prdIteminfo.specificationId.equals(specificationId) && Integer.parseInt(prdIteminfo.storage)>0){
						_product.specifications.get(i).hasStorage = true;
						break;
					}
				}
			}
		}
	}
	/**
	 * Loads the spike item. Code "0000" continues in getSystemTime. The other return codes are
	 * handled only while the loading overlay is visible. Code 11004 falls back to the normal
	 * display, and any other code shows a dialog that leaves the page.
	 */
	private void getSpikeItem(String listingId) {
		AsyncShoppingFindItemByListingIdService service = new AsyncShoppingFindItemByListingIdService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, ""+PostLifeApplication.MSGID, PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), listingId);
		service.setFindItemByListingIdServiceListener(new AsyncShoppingFindItemByListingIdService.FindItemByListingIdServiceListener() {
					@Override
					public void Failure(httptaskresult result) {
						// On failure the loading indicator and the loading view are ended.
						uleappcontext.endLoading();
						dismissLoading();
					}

					@Override
					public void Start(httptaskresult result) {
					}

					@Override
					public void Success(httptaskresult result, FindItemByListingIdModel item) 
					{
						if (null != item) 
						{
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

	/**
	 * 获取系统时间
	 */
	private void getSystemTime(FindItemByListingIdModel result) {
		item = result;
		AsyncMinAutumnGetCurrentTimeService servive = new AsyncMinAutumnGetCurrentTimeService(
				PostLifeApplication.config.MIN_AUTUMN_SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				"",
				PostLifeApplication.config.marketId, "");
		servive.setOnGetCurrentTimeServiceLinstener(new AsyncMinAutumnGetCurrentTimeService.onGetCurrentTimeServiceLinstener() {

			@Override
			public void Start(httptaskresult result) {

			}

			@Override
			public void Success(httptaskresult result, String item) {
				uleappcontext.endLoading();
				if (TextUtils.isEmpty(item)) {
					if (loading != null
							&& loading.getVisibility() == android.view.View.VISIBLE) {
						uleappcontext
								.openOptionsDialog(
										mContext,
										mContext.getString(R.string.prompting),
										"获取系统时间失败",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0, int arg1) {
												if (container != null) {
													container.back();
												}
											}
										});
					}
				} else {
					dismissLoading();
					currentTime = Long.parseLong(item.replace("\n", ""));
					// 获取默认收货地址
					getDefaultAddress();
					// 初始化秒杀数据
					bindSpikeData();
				}

			}

			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.endLoading();
				dismissLoading();
			}
		});
		try {
			servive.getData();
		} catch (Exception e) {
		}
	}

	/**
	 * 获取默认收货信息
	 */
	private void getDefaultAddress() {
		if (uleappcontext.islogin()) {
			AsyncShoppingListAddressService service = new AsyncShoppingListAddressService(
					PostLifeApplication.config.SERVER_ULE,
					PostLifeApplication.domainAppinfo,
					PostLifeApplication.domainUser,
					PostLifeApplication.dev.deviceInfo, "address"
					+ PostLifeApplication.MSGID,
					PostLifeApplication.config.marketId,
					PostLifeApplication.dev.deviceInfo.deviceinfojson(),
					PostLifeApplication.domainUser.userID);

			service.setListAddressServiceLinstener(new AsyncShoppingListAddressService.ListAddressServiceLinstener() {

				@Override
				public void Start(httptaskresult result) {

				}

				@Override
				public void Success(httptaskresult result,
						AddressListViewModle item) {

					if (item != null
							&& item.returnCode == Integer.valueOf("0000")) {
						if (item.addressInfo != null
								&& item.addressInfo.size() > 0) {
							tempaddress = null;
							List<Address> list = item.addressInfo;
							for (Address address : list) {
								if ("1".equals(address.ismyprimaryaddress)) {
									tempaddress = address;
									break;
								}
							}
							if (tempaddress == null) {
								tempaddress = list.get(0);
							}
						}
					}
				}

				@Override
				public void Failure(httptaskresult result) {
				}
			});
			try {
				service.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 分享秒杀成功（根据状态显示相应button ）
	 */
	private void shareSpikeItemSuccess(final String userId, final String itemId,
			final String listingId, final String activityCode) {
		AsyncShoppingShareItemService spike = new AsyncShoppingShareItemService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, ""
				+ PostLifeApplication.MSGID,
				PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), userId,
				itemId, listingId, activityCode);
		spike.setShareItemServiceListener(new AsyncShoppingShareItemService.ShareItemServiceListener() {

			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Success(httptaskresult result, ResultViewModle item) {
				uleappcontext.endLoading();
				if (null != item) {
					if (item.returnCode == Integer.valueOf("0000")) {
						hasShareList = true;
						mSpikeShareFirstBtn
								.setVisibility(hasShareList ? View.GONE
										: View.VISIBLE);
						mSpikeBuyBtn
								.setVisibility(hasShareList ? View.VISIBLE
										: View.VISIBLE);

						// 分享成功后，保存到本地
						if (!hasShareThisList()) {
							setShareThisList(userId, listingId, activityCode);
						}
						
					} else {
						uleappcontext.openToast(getContext(), item.returnMessage);
					}
				}
			}

			@Override
			public void Failure(httptaskresult result) {

			}
		});
		try {
			spike.getData();
		} catch (Exception e) {

		}
	}

	/**
	 * 分享秒杀商品到朋友圈
	 */
	private void shareSpikeList() {
		UleLog.debug("prddetail","=============Spike=============shareSpikeList");
		ShareSdk shareSdk = new ShareSdk(getContext(),
				ShareSdk.SHARE_ITEM_INDEX.WXFRIENDS,ShareSdk.SHARE_ITEM_INDEX.WX);
		
		String sl = ImageUtil
				.mergeImageUrl(
						String.valueOf(getSelectItem() != null ? getSelectItem().image.get(0).imgUrl
								: _product.itemInfos.get(0).image.get(0).imgUrl),
						ImageType.SL);
		shareSdk.setWXFriendShare(item.sharetitle, item.sharecontent,
				TextUtils.isEmpty(item.shareimgurl) ? sl : item.shareimgurl,
				item.sharelinkurl);

		shareSdk.setWXShareInfo(item.sharetitle, item.sharecontent,
				TextUtils.isEmpty(item.shareimgurl) ? sl : item.shareimgurl,
				item.sharelinkurl);

		WXEntryActivity
				.setShareResultListener(new WXEntryActivity.IShareResultListener() {

					@Override
					public void ShareSucess() {
						UleLog.debug("prddetail","=============Spike=============ShareSucess");

						if (_product.itemInfos.get(0).goodInfo.beforeShare == 1) {
							// 需要分享
							UleMobileLog.onAction(
									getContext(),
									mListId,
									"朋友圈",
									ShareSdk.VI_Share_action_type,
									"NEED");
							shareSpikeItemSuccess(
									PostLifeApplication.domainUser.userID,
									_product.itemInfos.get(0).itemId,
									_product.listId,
									_product.itemInfos.get(0).goodInfo.activityCode);

						} else {
							// 不需要分享
							UleMobileLog.onAction(
									getContext(),
									mListId,
									"朋友圈",
									ShareSdk.VI_Share_action_type,
									"NONEED");
						}
					}

					@Override
					public void ShareFailed() {
						UleLog.debug("prddetail","=============Spike=============ShareFailed");

					}
				});
		shareSdk.showPopCenter(shareLayout,R.drawable.ule_sharesdk_share_bg_default);
	}


	/**
	 * 判断当做活动是否已经分享过
	 */
	private boolean hasShareThisList() {
		mHelper = OpenHelperManager.getHelper(getContext(),
				UleXmppDatabaseHelper.class);
		try {
			RuntimeExceptionDao<ShareListingObj, Integer> userDao = mHelper
					.getRuntimeExceptionDao(ShareListingObj.class);

			List<ShareListingObj> list = userDao.queryBuilder().where()
					.eq("userId", PostLifeApplication.domainUser.userID).and()
					.eq("listId", listID).and()
					.eq("activityCode", _product.itemInfos.get(0).goodInfo.activityCode).query();

			if (null != list && list.size() > 0) {
				return true;
			}
		} catch (Exception e) {
			return false;
		} finally {
			OpenHelperManager.releaseHelper();
		}
		return false;
	}

	/**
	 * 保存那些活动已经分享过了
	 * ,秒杀标识：listid + userid + activitycode
	 */
	private void setShareThisList(String userId,String listId,String activityCode) {
		UleLog.debug("prddetail","=============Spike=============setShareThisList");

		mHelper = OpenHelperManager.getHelper(getContext(),
				UleXmppDatabaseHelper.class);
		try {
			RuntimeExceptionDao<ShareListingObj, Integer> userDao = mHelper
					.getRuntimeExceptionDao(ShareListingObj.class);
			ShareListingObj obj = new ShareListingObj(userId,listId,activityCode);

			userDao.createIfNotExists(obj);
		} catch (Exception e) {

		} finally {
			OpenHelperManager.releaseHelper();
		}
	}
}
