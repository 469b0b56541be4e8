package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.tencent.tauth.UiError;
import com.norvavel.ule.api.ule.service.AsyncFavoriteIsCollectionServer;
import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.ule.domain.FindItemByListingIdModel;
import com.norvavel.ule.common.ule.domain.PrdIteminfo;
import com.norvavel.ule.common.ule.domain.PrdSpecification;
import com.norvavel.ule.common.ule.domain.ProductViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.adapter.ColorAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.LoadingView;
import com.norvavel.ule.lifepay.ule.ui.component.MyGridView;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wxapi.WXEntryActivity;
import com.norvavel.ule.lifepay.ule.util.MidAutumnCreateOrderInfo;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.sharesdk.ShareSdk;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.ImageUtil;
import java.util.ArrayList;
import java.util.List;

public class PrdDetail extends BaseWgt {
	private final String TAG = "prddetail";
	private Context mContext;
	private PostLifeApplication uleappcontext;
	private boolean isNoComment = false;
	private List<PrdSpecification> specifications = null;
	private ProductViewModle _product = null;
	private int nNumber = 1; // 商品数量
	private String listID = "";

	private LoadingView loading;
	private ImageView favoritedIcon;
	private ImageView favoriteIcon;
	private LinearLayout mStoreLayout, shareLayout;
	private LinearLayout mProductInfoLLy;
	private LinearLayout mRecommendLLy;
	private LinearLayout buyNow;
	private String mListId;
	private String mSalePrice;
	private String mSpecialName;

	/**
	 * -1 means nothing is selected in that grid.
	 */
	private int color_select = -1;
	private int specification_select = -1;

	private int favorite_x, favoriteImageW, favoriteImageH, favorite_y;
	private int favorited_x, favorited_y;
	private ImageView mNumberAddBTN;
	private LinearLayout mAddCartBTN;
	private ImageView mNumberReduceBTN;
	private EditText mNumberEditBTN;
	private MyGridView mSelectedColorGRD, mSelectedSpecialGRD;
	private String mSpecId;
	private ColorAdapter mColorAdapter;
	private ColorAdapter mSpecificationAdapter;
	private LinearLayout mFloatBarImageDownIMG;
	private boolean isFriendPay = false;
	private int mLimitNumber = 1;
	private boolean isSpike;// 是否是秒杀商品
	// 秒杀控件
	private TextView mSpikeBuyBtn;
	private FindItemByListingIdModel item;
	// 当前的秒杀状态
	private enum TIMESTATUSTYPE {
		NotStart, // 未开始
		Start, // 开始
		End
	// 结束

	}

	private TIMESTATUSTYPE currentStatus = TIMESTATUSTYPE.NotStart;

	public PrdDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHandler();
	}

	// after the enlarge animation, shrink the icon towards the favorite button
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
			// Shrinks the icon to 0.2 of its size while moving it from its own position to the
			// centre of the favorite button. For example, favorite_x 300, favoriteImageW 40 and
			// favorited_x 100 give an x shift of 300 + 20 - 100 = 220.
			smallAnimation(1.0F, 0.2F, 1.0F, 0.2F, -1, favorite_x
					+ favoriteImageW / 2 - favorited_x, -1, favorite_y
					+ favoriteImageH / 2 - favorited_y);
		}
	};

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
			// The icon swap is queued with post() rather than done inside the animation-end
			// callback.
			post(new Runnable() {
				@Override
				public void run() {
					favoritedIcon.setVisibility(View.INVISIBLE);
					favoriteIcon.setImageResource(R.drawable.prd_icon_liked);
				}
			});
		}
	};

	private AdapterView.OnItemClickListener onGridClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (parent == mSelectedColorGRD) {
				if (mColorAdapter.getmHasStorageList(position)) {
					setColor(position);
					// The order matters: the color is set first, then the specification is picked
					// again for that color, then the combination is resolved.
					setSpecification(getselectIndex());
					getColorAndSpecification();
				} else {
					showToast(getContext(), "库存不足");
				}
			} else if (parent == mSelectedSpecialGRD) {
				if (mSpecificationAdapter.getmHasStorageList(position)) {
					// The specifications list must follow the same order as the grid positions, or
					// the wrong id is stored.
					mSpecId = specifications.get(position).specificationId;
					mSpecificationAdapter.setSelect(position);
					getColorAndSpecification();
				} else {
					showToast(getContext(), "库存不足");
				}
			}
		}
	};

	private DialogInterface.OnClickListener goback = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			WGTContainer container = (WGTContainer) getParent();
			if (container != null) {
				container.back();
			}

		}
	};
	private TextWatcher mTextWater = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			moveCursor();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text falls back to mLimitNumber for the quantity but leaves the field blank.
			if ("".equals(s.toString())) {
				nNumber = mLimitNumber;

			} else if (s.toString().startsWith("0")) {
				// leading zero resets the input to the limit number
				mNumberEditBTN.setText(mLimitNumber + "");

				nNumber = mLimitNumber;
			} else {
				// Digits beyond the int range make this throw NumberFormatException.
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
				// Clearing the field makes the watcher reset nNumber to mLimitNumber.
				mNumberEditBTN.setText("");
				moveCursor();
			} else if (v == mAddCartBTN) {
				addItems2Cart();
			} else if (v == mFloatBarImageDownIMG) {
				getFavorite();
			} else if (v == mRecommendLLy) {
				if (isNoComment) {
					uleappcontext.openToast(mContext, "此商品沒有评论!");
				} else {
					send2CommentLayout();
				}
			} else if (mProductInfoLLy == v) {
				send2ProductDetail();
			} else if (mStoreLayout == v) {
				if (_product != null && _product.storeId != null)
					gotoStore(_product.storeId);
			} else if (buyNow == v) {
				if (uleappcontext.islogin())
					buyNow();
				else
					container.switchView(Login.class);
			} else if (shareLayout == v) {// share事件

				if (_product == null) {
					uleappcontext.openToast(mContext, "无商品信息，请重新选择！");
				} else if (isSpike) {

					if (uleappcontext.islogin()) {
						shareSpikeList();
					} else
						container.switchView(Login.class);

				} else {
					ShareSdk ss = new ShareSdk(mContext);
					String imageUrl = "";
					// getSelectItem() is called twice. Both paths read index 0, so the image lists
					// used must not be empty.
					imageUrl = getSelectItem() != null ? getSelectItem().image
							.get(0).imgUrl
							: _product.itemInfos.get(0).image.get(0).imgUrl;

					// String.valueOf turns a null url into the text "null" before merging.
					imageUrl = ImageUtil.mergeImageUrl(String.valueOf(imageUrl), ImageType.SL);
					ss.setWXFriendShare(
							ss.viContent4WXFriend(mSalePrice,
									_product.listName),
							ss.viContent4WXFriend(mSalePrice,
									_product.listName), imageUrl,
							ss.viLinkUrl(listID));
					ss.setWXShareInfo(
							_product.listName,
							ss.viContent4WX(mSalePrice, _product.listName),
							imageUrl, ss.viLinkUrl(listID));
					// 设置QZone
					ss.setQZZoneShare(
							_product.listName,
							ss.viContent4WX(mSalePrice, _product.listName)
									+ ss.viLinkUrl(listID), imageUrl,
							ss.viLinkUrl(listID));

					WXEntryActivity
							.setShareResultListener(new WXEntryActivity.IShareResultListener() {
								public void ShareSucess() {
									UleMobileLog.onAction(getContext(), mListId,
											"微信分享",
											ShareSdk.VI_Share_action_type, "");
								}

								public void ShareFailed() {
								}
							});
					ss.setQzShareResp(new ShareSdk.IQQzShareResp() {
						public void onError(UiError e) {
						}

						public void onComplete(Object response) {
							UleMobileLog.onAction(getContext(), mListId,
									"QQ空间", ShareSdk.Share_action_type, "");
						}

						public void onCancel() {
						}
					});

					ss.showPopCenter(v,
							R.drawable.ule_sharesdk_share_bg_default);
				}
			} else if (v == loading) {
			}
		}
	};
	private Address tempaddress = null;
	private AsyncFavoriteIsCollectionServer mFavoriteIsCollection = null;
	private long mPopulars = 0;
	private boolean isFirstResume = true;

	private View.OnClickListener mSpikeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Once the sale has ended, every button only shows the end message and disables the
			// controls.
			if (currentStatus == TIMESTATUSTYPE.End) {
				uleappcontext.openToast(getContext(), getResources()
						.getString(R.string.vi_buy_buy_end));
				setDisEnabled(false);
			} else {
				switch (v.getId()) {
				case R.id.vi_spike_buy_btn:
					// The action depends on the label now shown on the button. The original-price
					// label orders one item at the normal price.
					if (mSpikeBuyBtn.getText().equals(
							getResources().getString(
									R.string.vi_buy_yuanjia_price))) {
						PrdIteminfo prdIteminfo = getSpikeSelectItem();
						if (prdIteminfo == null) {
							uleappcontext.openToast(getContext(),
									"请选择商品颜色和规格");
							break;
						}
						confirmOrder(prdIteminfo, 1);
						break;
					}
					// The spike-price label goes through the mid-autumn order confirmation
					// instead.
					if (mSpikeBuyBtn.getText().equals(
							getResources().getString(
									R.string.vi_buy_buy_price))) {
						PrdIteminfo prdIteminfo = getSpikeSelectItem();
						if (prdIteminfo == null) {
							uleappcontext.openToast(getContext(),
									"请选择商品颜色和规格");
							break;
						}
						if (prdIteminfo != null) {
							UleMobileLog.onClick(getContext(),
									_product.listId, item.channel,
									item.code,
									PostLifeApplication.domainUser.userID);
							// The store name replaces the goods title before the order info is
							// built from it.
							prdIteminfo.goodInfo.title = _product.storeName;
							MidAutumnCreateOrderInfo mInfo = new MidAutumnCreateOrderInfo(
									prdIteminfo.goodInfo);
							if (container != null) {
								Action a = new Action();
								a.actyName = ShoppingActivity.class.getName();
								a.wgtClass = MidAutumnOrderConfirm.class
										.getName();
								a.parameters.put("midOrderConfirmInfo", mInfo);
								// The address is passed on only when one is already known.
								if (tempaddress != null) {
									a.parameters.put("address", tempaddress);
								}
								UleEventAction uea = new UleEventAction(a);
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

	private AdapterView.OnItemClickListener mSpikeItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (parent == mSelectedColorGRD) {
				// A color without stock is still accepted while no specification is chosen, so the
				// user can pick a color first.
				if (mColorAdapter.getmHasStorageList(position)
						|| mSpecificationAdapter.getSelect() < 0) {
					setSpikeColor(position);
					int spikeSpecificationSelect;
					// With no specification chosen, -1 keeps the specification grid unselected.
					if (mSpecificationAdapter.getSelect() < 0) {
						spikeSpecificationSelect = -1;
					} else {
						spikeSpecificationSelect = getSpikeSelectIndex();
					}
					setSpikeSpecification(spikeSpecificationSelect);
					// The item is resolved only once both a color and a specification are chosen.
					if (mSpecificationAdapter.getSelect() >= 0) {
						getSpikeColorAndSpecification();
					}
				}
			} else if (parent == mSelectedSpecialGRD) {
				// Once a color is chosen, tapping a specification without stock is ignored without
				// a message.
				if (mColorAdapter.getSelect() >= 0) {
					if (mSpecificationAdapter.getmHasStorageList(position)) {
						mSpecId = specifications.get(position).specificationId;
						mSpecialName = specifications.get(position).specificationName;
						mSpecificationAdapter.setSelect(position);
						getSpikeColorAndSpecification();
					}
				} else {
					// no color selected yet: mark the colors that have stock for this specification
					List<PrdIteminfo> tempItemInfos = new ArrayList<>();
					for (PrdIteminfo prdIteminfo : _product.itemInfos) {
						// storage must be a numeric string, since parseInt throws otherwise.
						if (prdIteminfo.specificationId.equals(specifications
								.get(position).specificationId)
								&& Integer.parseInt(prdIteminfo.storage) > 0) {
							tempItemInfos.add(prdIteminfo);
						}
					}
					// _product.colors must line up with the adapter positions and hold at least
					// getCount() entries.
					for (int i = 0; i < mColorAdapter.getCount(); i++) {
						mColorAdapter.setmHasStorageList(i, false);
						int size = tempItemInfos.size();
						if (size > 0) {
							for (int j = 0; j < size; j++) {
								if (tempItemInfos.get(j).colorId
										.equals(_product.colors.get(i).colorId)) {
									mColorAdapter.setmHasStorageList(i, true);
									// A matched item is removed so it cannot mark a second color.
									// The search list gets shorter as colors are matched.
									tempItemInfos.remove(j);
									break;
								}
							}
						}
					}
					// The color selection is cleared so the user picks again among the colors just
					// marked. The specification is selected without checking its own stock.
					mColorAdapter.setSelect(-1);
					mSpecId = specifications.get(position).specificationId;
					mSpecialName = specifications.get(position).specificationName;
					mSpecificationAdapter.setSelect(position);
				}
			}
		}
	};

	private PrdIteminfo temSpikeSelectItem = null;

}
