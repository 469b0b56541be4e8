/*
 * Parses the cart into stores and their items, then tracks selection and edit state on the client.
 * Each item carries a local choice (tmpIsChecked) and a confirmed one (isChecked).
 * asyncCartCheckedPrdState copies the first into the second, and isCartProductCheckChanged reports
 * when they differ. After a refresh, copyCartStatus carries the flags over from the old cart, and
 * makesureCopyCartStatus then clears them on items short of stock.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车：total是商品件数，totalPrice是全部商品的总价
 */
public class CartInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String total = "0";
	public String totalPrice = "0";
	public String activityName = "";
	public ArrayList<StoreInfos> storeInfos = new ArrayList<StoreInfos>();

	public CartInfo(JSONObject jsn) throws JSONException {
		total = jsn.optString("total", "0");
		totalPrice = jsn.optString("totalPrice", "0");
		activityName = jsn.optString("activityName");
		JSONArray data = jsn.optJSONArray("storeInfos");
		for (int i = 0; data != null && i < data.length(); i++) {
			storeInfos.add(new StoreInfos(data.getJSONObject(i)));
		}
	}

	public boolean hasEditStoreInCart() {
		for (StoreInfos store : storeInfos) {
			if (store.isEdit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks stores and items in order, so the list follows cart order, and it is rebuilt on each
	 * call.
	 */
	public ArrayList<PrdItemInfos> getAllCartCheckedPrds() {
		ArrayList<PrdItemInfos> ret = new ArrayList<PrdItemInfos>();
		for (StoreInfos store : storeInfos) {
			for (PrdItemInfos prd : store.itemInfos) {
				if (prd.tmpIsChecked) {
					ret.add(prd);
				}
			}
		}
		return ret;
	}

	/**
	 * Counts item entries, not quantities: a store with two items of 3 pieces each adds 2.
	 */
	public int getAllCartProductCount() {
		int n = 0;
		for (StoreInfos store : storeInfos) {
			n += store.itemInfos.size();
		}
		return n;
	}

	public int getAllCartCheckedProductCount() {
		return getAllCartCheckedPrds().size();
	}

	/**
	 * 库存够、可以勾选的商品数
	 */
	public int getAllCanCheckPrdsNum() {
		int n = 0;
		for (StoreInfos store : storeInfos) {
			for (PrdItemInfos prd : store.itemInfos) {
				// An item counts when stock covers its quantity: storageNum 5 with itemCount 5
				// counts, but storageNum 3 with itemCount 5 does not.
				if (prd.storageNum >= prd.itemCount) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * 本地勾选和最后确认过的勾选是否不同
	 */
	public boolean isCartProductCheckChanged() {
		for (StoreInfos store : storeInfos) {
			for (PrdItemInfos prd : store.itemInfos) {
				if (prd.tmpIsChecked != prd.isChecked) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 确认后把本地勾选记为已确认
	 */
	public void asyncCartCheckedPrdState() {
		for (StoreInfos store : storeInfos) {
			for (PrdItemInfos prd : store.itemInfos) {
				prd.isChecked = prd.tmpIsChecked;
			}
		}
	}

	/**
	 * 不在编辑的店铺，输入的数量回到购物车里的数量
	 */
	public void asyncPrdNumUnEditStore() {
		for (StoreInfos store : storeInfos) {
			if (!store.isEdit) {
				for (PrdItemInfos prd : store.itemInfos) {
					prd.tmpNum = prd.itemCount;
				}
			}
		}
	}

	/**
	 * 刷新后沿用旧购物车里同一店铺、同一商品的勾选和编辑状态；old可以为null
	 */
	public void copyCartStatus(CartInfo old) {
		if (old == null) {
			return;
		}
		for (StoreInfos store : storeInfos) {
			for (StoreInfos oldStore : old.storeInfos) {
				// Stores are matched by storeId, and items by both itemId and listId. A new store
				// or item with no match keeps its own flags.
				if (!oldStore.storeId.equals(store.storeId)) {
					continue;
				}
				store.isEdit = oldStore.isEdit;
				for (PrdItemInfos prd : store.itemInfos) {
					for (PrdItemInfos oldPrd : oldStore.itemInfos) {
						// If several old items match, the last one wins.
						if (oldPrd.itemId.equals(prd.itemId) && oldPrd.listId.equals(prd.listId)) {
							prd.tmpIsChecked = oldPrd.tmpIsChecked;
							prd.isChecked = oldPrd.isChecked;
						}
					}
				}
			}
		}
	}

	/**
	 * 库存不够的商品不能保持勾选
	 */
	public void makesureCopyCartStatus() {
		for (StoreInfos store : storeInfos) {
			for (PrdItemInfos prd : store.itemInfos) {
				// Must run after copyCartStatus, since a later copy would bring back the flags
				// cleared here.
				if (prd.storageNum < prd.itemCount) {
					prd.tmpIsChecked = false;
					prd.isChecked = false;
				}
			}
		}
	}
}
