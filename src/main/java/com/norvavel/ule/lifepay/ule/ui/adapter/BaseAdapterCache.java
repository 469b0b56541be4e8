package com.norvavel.ule.lifepay.ule.ui.adapter;

/**
 * The views of one list row, kept as the row's tag; setOldValue tells it the row's position.
 */
public class BaseAdapterCache {

	protected int position;

	public void setOldValue(int Position) {
		position = Position;
	}
}
