/*
 * A long-press dialog over either a favourite goods item or a favourite store, depending on which
 * constructor was used. It titles itself with the item's name and offers a detail and a delete
 * button. onClick passes a detail click on as the listId or storeId, and a delete click on with
 * the item itself. It only calls the listener that matches the dialog's kind, and it never
 * dismisses itself.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.FavoriteItem;
import com.norvavel.ule.common.ule.domain.StoreFavoriteViewModle;
import com.norvavel.ule.lifepay.R;

/**
 * 长按收藏的商品或店铺时的对话框：查看详情或删除收藏
 */
public class HeartGoodsDialog extends Dialog implements View.OnClickListener {

	public interface HeartGoodsDialogLisenter {
		void HeartGoodsDetail(String listId);

		void HeartGoodsDelete(FavoriteItem item);
	}

	public interface HeartStoresDialogLisenter {
		void HeartStoresDetail(String storeId);

		void HeartStoresDelete(StoreFavoriteViewModle.FavoriteStoreItem item);
	}

	private FavoriteItem mGoods;
	private StoreFavoriteViewModle.FavoriteStoreItem mStore;
	private HeartGoodsDialogLisenter goodsLisenter;
	private HeartStoresDialogLisenter storesLisenter;

	public HeartGoodsDialog(Context context, FavoriteItem item) {
		super(context);
		mGoods = item;
	}

	public HeartGoodsDialog(Context context, StoreFavoriteViewModle.FavoriteStoreItem item) {
		super(context);
		mStore = item;
	}

	public void setHeartGoodsDialogLisenter(HeartGoodsDialogLisenter l) {
		goodsLisenter = l;
	}

	public void setHeartStoresDialogLisenter(HeartStoresDialogLisenter l) {
		storesLisenter = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.heartgoods_dialog);
		((TextView) findViewById(R.id.heartgoods_dialog_title)).setText(mGoods != null ? mGoods.itemName : mStore.storeName);
		findViewById(R.id.heartgoods_dialog_detail).setOnClickListener(this);
		findViewById(R.id.heartgoods_dialog_delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than the detail button is handled as delete.
		boolean detail = v.getId() == R.id.heartgoods_dialog_detail;
		// The store listener is only tried when the goods branch fails, so a goods dialog whose
		// goods listener is unset and whose store is null does nothing.
		if (mGoods != null && goodsLisenter != null) {
			if (detail)
				goodsLisenter.HeartGoodsDetail(mGoods.listId);
			else
				goodsLisenter.HeartGoodsDelete(mGoods);
		} else if (mStore != null && storesLisenter != null) {
			if (detail)
				storesLisenter.HeartStoresDetail(mStore.storeId);
			else
				storesLisenter.HeartStoresDelete(mStore);
		}
	}
}
