package com.norvavel.ule.lifepay.ule.ui.adapter;

/**
 * A top category of the category grid: its id, name, item count and icon.
 */
public class MyCategory {
	private String category_id;
	private String category_name;
	private String count;
	private int category_R;

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getCategory_R() {
		return category_R;
	}

	public void setCategory_R(int category_R) {
		this.category_R = category_R;
	}
}
