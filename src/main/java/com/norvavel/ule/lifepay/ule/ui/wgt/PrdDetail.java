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

/**
 * 商品详情
 */
public class PrdDetail extends BaseWgt {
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

    private List<PrdSpecification> specifications = null;
    private TextView mFloatBarTitleDownTV;
    private boolean isNoComment = false;
    private boolean isFarivote = false;

    private String mSpecialName, mColorName;
    private MyGridView mSelectedColorGRD, mSelectedSpecialGRD;
    private MyGridView mGridView;
    private ProductViewModle _product = null;
    private AsyncShoppingItemsByListIdService prddetail = null;
    private LoadingView loading;
    private boolean isInitEnd = false;
    private OrderConfirmInfo mSettleInfo;
    /**
     * The quantity to buy starts at 1.
     */
    private int nNumber = 1;
    private String mListId, mSalePrice, mRMB, mSpecId, mColorId, mLimitNum, mMarketPrice, mStorage;
    private String mJid = "";
    private String mCsNicknam = "";
    private ChattingPrdObj chattingPrdObj;
    private int mGridColorWidth;
    private String clmId = "";
    private String listID = "";
    private ColorAdapter mColorAdapter, mSpecificationAdapter;
    private HotInfosAdapter mHotInfosAdapter;
    private SlideIndicator mSlideIndeicator;
    private HorizontalScrollView mScrollView;
    private UleScrollView mUleScrollView;
    private boolean isSpike;

    private boolean hasShareList;

    private long currentTime;
    private int favoriteImageH;
    private int favoriteImageW;
    private int favorite_x;
    private int favorite_y;
    private int favoritedImageH;
    private int favoritedImageW;
    private int favorited_x;
    private int favorited_y;
    private boolean isSellOver;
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
    private CountDownTimer timer;
    private PostLifeApplication uleappcontext;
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
            // Shrink the liked icon from full size to a fifth while moving it onto the centre of
            // the favorite icon. Each offset is the favorite icon's centre minus the liked icon's
            // position: favorite_x 100, favoriteImageW 40 and favorited_x 60 give 100 + 20 - 60 =
            // 60 pixels.
            smallAnimation(1.0F, 0.2F, 1.0F, 0.2F, -1,
                    favorite_x + favoriteImageW / 2 - favorited_x, -1,
                    favorite_y + favoriteImageH / 2 - favorited_y);
        }
    };

    /**
     * Hides the moving liked icon and marks the favorite icon as liked once the shrink finishes.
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
            // The hide and the icon swap are posted so they run after this animation callback has
            // returned, not inside it.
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
     * -1 means no color is selected.
     */
    private int color_select = -1;
    /**
     * -1 means no specification is selected.
     */
    private int specification_select = -1;

    private AdapterView.OnItemClickListener onGridClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == mSelectedColorGRD) {
                // Only colors flagged as in stock can be chosen. Other taps only show a toast.
                if (mColorAdapter.getmHasStorageList(position)) {
                    // The color is set first, then the specification is reselected for it, then
                    // the combination is resolved. The resolution depends on both selections being
                    // current.
                    setColor(position);
                    setSpecification(getselectIndex());
                    getColorAndSpecification();
                } else {
                    showToast(getContext(), "\u5e93\u5b58\u4e0d\u8db3");
                }
            } else if (parent == mSelectedSpecialGRD) {
                // The specification id is taken from the specifications list at the same position
                // as the grid cell.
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
     * The quantity used when the count field is empty or starts with zero.
     */
    private int mLimitNumber = 1;

    private DialogInterface.OnClickListener goback = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // If the view is attached to a container, go back to the previous view there.
            WGTContainer container = (WGTContainer) getParent();
            if (container != null) {
                container.back();
            }
        }
    };

    private TextWatcher mTextWater = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The cursor is moved both before and after an edit.
            moveCursor();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text falls back to mLimitNumber without rewriting the field. A leading zero
            // rewrites the field to mLimitNumber, which runs this watcher again with the new text.
            if ("".equals(s.toString())) {
                nNumber = mLimitNumber;
            } else if (s.toString().startsWith("0")) {
                mNumberEditBTN.setText("" + mLimitNumber);
                nNumber = mLimitNumber;
            } else {
                // The text must be a decimal integer within int range, or the conversion throws.
                nNumber = new Integer(s.toString());
            }
            setBuyCartColor();
            moveCursor();
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mNumberAddBTN) {
                addOrReduceNumbers(true);
            } else if (v == mNumberReduceBTN) {
                addOrReduceNumbers(false);
            } else if (v == mNumberEditBTN) {
                // Tapping the count field clears it, so the count falls back to mLimitNumber until
                // digits are typed.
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
                // The store opens only after the product and its storeId have loaded.
                if (_product != null && _product.storeId != null) {
                    gotoStore(_product.storeId);
                }
            } else if (buyNow == v) {
                // Buying requires login. Otherwise the user goes to the login view.
                if (uleappcontext.islogin()) {
                    buyNow();
                } else {
                    container.switchView(Login.class);
                }
            } else if (shareLayout == v) {
                // Sharing needs a loaded product. Spike listings use their own share flow, which
                // also needs login.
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
                    // The share image is the selected item's first image, else the first image of
                    // the product's first item. Both lists must be non-empty.
                    String imageUrl = ImageUtil.mergeImageUrl(String.valueOf(getSelectItem() != null
                            ? getSelectItem().image.get(0).imgUrl
                            : _product.itemInfos.get(0).image.get(0).imgUrl), ImageType.SL);
                    ss.setWXFriendShare(ss.viContent4WXFriend(mSalePrice, _product.listName),
                            ss.viContent4WXFriend(mSalePrice, _product.listName),
                            imageUrl, ss.viLinkUrl(listID));
                    ss.setWXShareInfo(_product.listName,
                            ss.viContent4WX(mSalePrice, _product.listName), imageUrl,
                            ss.viLinkUrl(listID));
                    ss.setQZZoneShare(_product.listName,
                            ss.viContent4WX(mSalePrice, _product.listName) + ss.viLinkUrl(listID),
                            imageUrl, ss.viLinkUrl(listID));
                    // The WeChat result listener is registered before the share popup opens, so
                    // only a successful share is logged.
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

    private AsyncFavoriteIsCollectionServer mFavoriteIsCollection = null;
    private long mPopulars = 0L;
    private boolean isFirstResume = true;

    private View.OnClickListener mSpikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Once the countdown has ended, any spike button tap only shows the ended message and
            // disables the controls.
            if (currentStatus == TIMESTATUSTYPE.End) {
                uleappcontext.openToast(getContext(), getResources().getString(R.string.vi_buy_buy_end));
                setDisEnabled(false);
            } else {
                switch (v.getId()) {
                    case R.id.vi_spike_buy_btn:
                        // The button's current text picks the path. The original-price text
                        // confirms an order for quantity 1, and the spike-price text opens the
                        // order confirmation built from the chosen item.
                        if (mSpikeBuyBtn.getText().equals(getResources().getString(R.string.vi_buy_yuanjia_price))) {
                            PrdIteminfo prdIteminfo = getSpikeSelectItem();
                            if (prdIteminfo == null) {
                                uleappcontext.openToast(getContext(),
                                        "\u8bf7\u9009\u62e9\u5546\u54c1\u989c\u8272\u548c\u89c4\u683c");
                                break;
                            }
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
                                // This overwrites the chosen item's goodInfo title with the store
                                // name before the order info is built from it.
                                prdIteminfo.goodInfo.title = _product.storeName;
                                MidAutumnCreateOrderInfo mInfo = new MidAutumnCreateOrderInfo(prdIteminfo.goodInfo);
                                if (container != null) {
                                    Action action = new Action();
                                    action.actyName = ShoppingActivity.class.getName();
                                    action.wgtClass = MidAutumnOrderConfirm.class.getName();
                                    action.parameters.put("midOrderConfirmInfo", mInfo);
                                    // The address is passed on only when one has been set.
                                    if (tempaddress != null) {
                                        action.parameters.put("address", tempaddress);
                                    }
                                    UleEventAction uea = new UleEventAction(action);
                                    container.alertUleEvent(uea);
                                }
                            }
                        }
                        break;
                    // Sharing a spike listing requires login. Otherwise the user goes to the login
                    // view.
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

    private AdapterView.OnItemClickListener mSpikeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == mSelectedColorGRD) {
                // In spike mode a color may be picked without stock if no specification is chosen
                // yet. The combination is only resolved once both a color and a specification are
                // selected.
                if (mColorAdapter.getmHasStorageList(position) || mSpecificationAdapter.getSelect() < 0) {
                    setSpikeColor(position);
                    int spikeSpecificationSelect;
                    // -1 means no specification is selected. Otherwise the index comes from
                    // getSpikeSelectIndex for the new color.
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
                // With a color chosen, only in-stock specifications are accepted. Other taps are
                // ignored without a message.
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
                    // Each storage value must be a decimal integer string, or parseInt throws.
                    for (PrdIteminfo prdIteminfo : _product.itemInfos) {
                        if (prdIteminfo.specificationId.equals(specifications.get(position).specificationId)
                                && Integer.parseInt(prdIteminfo.storage) > 0) {
                            tempItemInfos.add(prdIteminfo);
                        }
                    }
                    // Mark each color as in stock only if some stocked item of this specification
                    // has its colorId. Items in [A, C] against colors [A, B, C] give flags true,
                    // false, true. Removing a matched item means each item can mark at most one
                    // color.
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
                    // The color selection is cleared so the user picks again from the newly
                    // flagged colors.
                    mColorAdapter.setSelect(-1);
                    mSpecId = specifications.get(position).specificationId;
                    mSpecialName = specifications.get(position).specificationName;
                    mSpecificationAdapter.setSelect(position);
                }
            }
        }
    };

    private PrdIteminfo temSpikeSelectItem = null;

    private int temSpikeColorSelect;
    private int temSpikeSpecSelect;

    /**
     * The spike countdown starts as not started. Taps check for End before acting.
     */
    private TIMESTATUSTYPE currentStatus = TIMESTATUSTYPE.NotStart;
    private Address tempaddress = null;

    public PrdDetail(Context context) {
        super(context);
        // The handler is set up after the base view is built.
        setHandler();
    }

}
