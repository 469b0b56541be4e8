/*
 * Binds a CartInfo to a list of store rows, each built from cart_store with its items inflated
 * from cart_prd beneath it. The adapter itself changes only an item's check flag and a store's
 * edit flag. Removing an item, finishing an edit, checking a whole store, opening an item and
 * changing its specification are passed to the listeners; the adapter changes no data for them.
 * Each bind rebuilds a row from the StoreInfos and PrdItemInfos fields.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.CartInfo;
import com.norvavel.ule.common.ule.domain.PrdItemInfos;
import com.norvavel.ule.common.ule.domain.StoreInfos;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.wgt.ChangeNumLayout;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

/**
 * The cart, one row per store: the store's check, name and edit button over its items. A store in
 * edit mode shows each item's count editor and delete button; finishing the edit hands the store
 * to the StoreEditListner. Checking works on tmpIsChecked, and only items whose stock covers
 * their count can be checked.
 */
public class CartListAdapter extends BaseAdapter {

	/**
	 * Called with the store's position in the list and the item's position within the store, as
	 * they were when the row was bound.
	 */
	public interface StoreEditListner {
		public void onRemove(int storePosition, int prdPosition);

		public void onEditFinished(int storePosition);

		/** @return true when some item of the store can't be bought as edited */
		public boolean onValidateStore(int storePosition);
	}

	public interface OnPrdCheckChanged {
		public void onPrdCheckChanged(boolean checked, int storePosition, int prdPosition);
	}

	public interface OnPrdAllCheck {
		/** @param check whether every checkable item of the store was checked before the tap */
		public void onPrdAllCheck(boolean check, int storePosition);
	}

	public interface OnPrdClickListener {
		/** The item's specification is to be changed. */
		public void onPrdClick(PrdItemInfos prd);

		public void gotoPrd(String listId);
	}

	private Context mContext;
	private CartInfo mCartInfo;
	private StoreEditListner mEditListener;
	private OnPrdCheckChanged mOnPrdCheckChanged;
	private OnPrdAllCheck mOnPrdAllCheck;
	private OnPrdClickListener mOnPrdClickListener;

	public CartListAdapter(Context context) {
		mContext = context;
	}

	public void setData(CartInfo cartInfo) {
		mCartInfo = cartInfo;
		notifyDataSetChanged();
	}

	public void setEditListener(StoreEditListner l) {
		mEditListener = l;
	}

	public void setOnPrdCheckChanged(OnPrdCheckChanged l) {
		mOnPrdCheckChanged = l;
	}

	public void setOnPrdAllCheck(OnPrdAllCheck l) {
		mOnPrdAllCheck = l;
	}

	public void setOnPrdClickListener(OnPrdClickListener l) {
		mOnPrdClickListener = l;
	}

	@Override
	public int getCount() {
		// With no data yet the list is empty; setData with a CartInfo fills it.
		return mCartInfo == null ? 0 : mCartInfo.storeInfos.size();
	}

	@Override
	public StoreInfos getItem(int position) {
		return mCartInfo.storeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.cart_store, parent, false);
		final StoreInfos store = getItem(position);
		// Worked out once per bind, so the store check's tap reports the state shown on screen;
		// the listener decides whether that means check all or uncheck all.
		final boolean allChecked = isStoreChecked(store);
		ImageView check = (ImageView) view.findViewById(R.id.cart_store_check);
		check.setImageResource(R.drawable.order_check);
		check.setSelected(allChecked);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnPrdAllCheck != null) {
					mOnPrdAllCheck.onPrdAllCheck(allChecked, position);
				}
			}
		});
		((TextView) view.findViewById(R.id.cart_store_name)).setText(store.storeName);
		TextView edit = (TextView) view.findViewById(R.id.cart_store_edit);
		edit.setText(store.isEdit ? "完成" : "编辑");
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap enters edit mode and redraws, so each item shows its count editor
				// and delete button. A later tap leaves edit mode only if onValidateStore returns
				// false. The adapter doesn't redraw then, so the row keeps its edit look until
				// setData or notifyDataSetChanged. With no edit listener set, a store can't leave
				// edit mode.
				if (!store.isEdit) {
					store.isEdit = true;
					notifyDataSetChanged();
				} else if (mEditListener != null && !mEditListener.onValidateStore(position)) {
					store.isEdit = false;
					mEditListener.onEditFinished(position);
				}
			}
		});
		LinearLayout prds = (LinearLayout) view.findViewById(R.id.cart_store_prds);
		// A recycled store row still holds the previous store's item views, so they are cleared
		// and every item view is inflated anew.
		prds.removeAllViews();
		for (int i = 0; i < store.itemInfos.size(); i++) {
			prds.addView(getPrdView(prds, store, position, i));
		}
		return view;
	}

	private View getPrdView(ViewGroup parent, StoreInfos store, final int storePosition, final int prdPosition) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.cart_prd, parent, false);
		final PrdItemInfos prd = store.itemInfos.get(prdPosition);
		// An item is checkable only when its stock covers its count. Stock 5 for count 3 is
		// checkable; stock 2 for count 3 isn't, and its count line then carries the shortage note.
		final boolean canCheck = prd.storageNum >= prd.itemCount;
		ImageView check = (ImageView) view.findViewById(R.id.cl_check);
		check.setImageResource(R.drawable.order_check);
		check.setSelected(prd.tmpIsChecked);
		check.setEnabled(canCheck);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canCheck) {
					// Toggles the item's flag in place; the check image and the store check are
					// redrawn only when getView runs again.
					prd.tmpIsChecked = !prd.tmpIsChecked;
					if (mOnPrdCheckChanged != null) {
						mOnPrdCheckChanged.onPrdCheckChanged(prd.tmpIsChecked, storePosition, prdPosition);
					}
				}
			}
		});
		((UleImageView) view.findViewById(R.id.cl_pro_icon)).setImageUrl(prd.imgUrl, ImageType.L);
		TextView name = (TextView) view.findViewById(R.id.cl_pro_name);
		name.setText(prd.itemName);
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnPrdClickListener != null) {
					mOnPrdClickListener.gotoPrd(prd.listId);
				}
			}
		});
		((TextView) view.findViewById(R.id.cl_pro_amount)).setText("￥" + UtilTools.formatCurrency(prd.unitPrice));
		TextView num = (TextView) view.findViewById(R.id.cl_pro_num);
		num.setText(canCheck ? "x" + prd.itemCount : "x" + prd.itemCount + " 库存不足");
		ChangeNumLayout changeNum = (ChangeNumLayout) view.findViewById(R.id.cart_prd_changenum);
		View delete = view.findViewById(R.id.cart_prd_del);
		View modify = view.findViewById(R.id.cl_pro_attributes);
		// Edit mode swaps the count line for the count editor, the delete button and the
		// specification button.
		int editVisibility = store.isEdit ? View.VISIBLE : View.GONE;
		changeNum.setVisibility(editVisibility);
		delete.setVisibility(editVisibility);
		modify.setVisibility(editVisibility);
		num.setVisibility(store.isEdit ? View.GONE : View.VISIBLE);
		if (store.isEdit) {
			changeNum.setPrd(prd);
		}
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEditListener != null) {
					mEditListener.onRemove(storePosition, prdPosition);
				}
			}
		});
		modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnPrdClickListener != null) {
					mOnPrdClickListener.onPrdClick(prd);
				}
			}
		});
		return view;
	}

	/** Every item of the store that can be checked is checked, and there is one at least. */
	private boolean isStoreChecked(StoreInfos store) {
		// Items short on stock are skipped. With A (stock 5, count 2, checked) and B (stock 1,
		// count 3, unchecked) the result is true, since B isn't checkable. A store whose items are
		// all short gives false.
		boolean any = false;
		for (PrdItemInfos prd : store.itemInfos) {
			if (prd.storageNum >= prd.itemCount) {
				if (!prd.tmpIsChecked) {
					return false;
				}
				any = true;
			}
		}
		return any;
	}
}
