/*
 * Serializable item record for a village list. The JSON constructor fills upc, itemName, salePrice
 * and itemCount. Purchase values, sortLetters, status, randId and the checkbox flag are set
 * afterwards through setters, and toString prints most fields.
 */
package com.norvavel.ule.common.post.seller;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区内商品信息
 * 
 */
public class VillageItems implements Serializable {


	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1988711353899801116L;

	/** 从服务器获取的item名，即如手机型号名称*/
	public String itemName ="";
	/** 从服务器获取的upc*/
	public String upc ="";
	/** 从服务器获取的销售价*/
	public String salePrice ="";

	/** 采购单价*/
	public String purPrice ="";
	/** 从服务器获取的商品数量*/
	public String itemCount ="";
	/** 收货数量*/
	public String purchaseNum ="";
	public String sortLetters;//显示的拼音,即B，A
	public String status;//有两种状态，   已收 、 未收，用来判断显示已收或未收
	public String randId;//用来排序用的


	/**
	 * Missing keys give empty strings. purPrice and purchaseNum keep their "" initializers, while
	 * sortLetters, status and randId stay null.
	 */
	public VillageItems(JSONObject jsn) throws JSONException {
		this.upc = jsn.optString("upc");
		this.itemName = jsn.optString("itemName");
		this.salePrice = jsn.optString("salePrice");
		this.itemCount = jsn.optString("itemCount");


	}
	/**
	 * Sets upc, itemName and salePrice to empty strings, which their initializers already hold;
	 * the other fields keep their defaults.
	 */
	public VillageItems(boolean f) {
		super();
		this.upc = "";
		this.itemName = "";
		this.salePrice = "";


	}

	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getUpc() {
		return upc;
	}
	public void setUpc(String upc) {
		this.upc = upc;
	}

	public String getPurPrice() {
		return purPrice;
	}
	public void setPurPrice(String purPrice) {
		this.purPrice = purPrice;
	}
	
	public String getSalePrice() {
		return salePrice;
	}
	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getItemCount() {
		return itemCount;
	}
	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}

	
	public String getPurchaseNum() {
		return purchaseNum;
	}
	public void setPurchaseNum(String purchaseNum) {
		this.purchaseNum = purchaseNum;
	}

	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getRandId() {
		return randId;
	}
	public void setRandId(String randId) {
		this.randId = randId;
	}

	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	/**
	 * Gives the same result as the boolean constructor: three fields reset to "", and sortLetters,
	 * status and randId null.
	 */
	public VillageItems() {
		super();
		this.upc = "";
		this.itemName = "";
		this.salePrice = "";
	}

	/**
	 * Although declared after the methods, this initializer still runs before any constructor
	 * body, so every new item starts unchecked.
	 */
	private boolean flag = false;//用来控制checkbox的选中状态
	@Override
	public String toString() {
		// Prints every string field except purPrice and leaves out flag. Null fields print as
		// "null".
		return "VillageItems [itemName=" + itemName + ", upc=" + upc + ", salePrice=" + salePrice + ", itemCount=" + itemCount + ", purchaseNum=" + purchaseNum+ ", sortLetters=" + sortLetters + ", status=" + status+ ", randId=" + randId
				+ "]";
	}

}
