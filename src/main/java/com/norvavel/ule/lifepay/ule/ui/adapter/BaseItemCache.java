package com.norvavel.ule.lifepay.ule.ui.adapter;

/**
 * The views of one list row, kept as the row's tag, with the position it shows now.
 */
public class BaseItemCache {

	public int position;

	public BaseItemCache(int position) {
		this.position = position;
	}

	public void SetPosition(int position) {
		this.position = position;
	}
}
