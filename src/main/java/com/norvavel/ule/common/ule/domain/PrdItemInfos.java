/*
 * Parses one shopping-cart line and sets its initial checked state from stock.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车里的一个商品。tmpIsChecked和tmpNum是本地还没同步的勾选和数量，isChecked是最后确认过的勾选。
 */
public class PrdItemInfos implements Serializable {
	private static final long serialVersionUID = 1L;

	public String itemId = "";
	public String listId = "";
	public String shopId = "";
	public String storeId = "";
	public String unitPrice = "";
	public String itemName = "";
	public String imgUrl = "";
	public int itemCount;
	public int storageNum;
	public int tmpNum;
	public boolean isChecked;
	public boolean tmpIsChecked;

	public PrdItemInfos(JSONObject jsn) throws JSONException {
		// itemId, listId and itemCount are required and throw JSONException when absent; storeId
		// is never read and stays empty.
		itemId = jsn.getString("itemId");
		listId = jsn.getString("listId");
		shopId = jsn.optString("shopId");
		unitPrice = jsn.optString("unitPrice");
		itemName = jsn.optString("itemName");
		imgUrl = jsn.optString("imgUrl");
		itemCount = jsn.getInt("itemCount");
		storageNum = jsn.optInt("storageNum");
		// tmpNum starts equal to the server count. For the check below, storageNum 3 with
		// itemCount 5 leaves both flags false; a missing storageNum reads as 0, so only a zero
		// count is checked then.
		tmpNum = itemCount;
		// 库存够的商品默认勾选
		tmpIsChecked = isChecked = storageNum >= itemCount;
	}
}
