package com.norvavel.ule.lifepay.ule.ui.adapter;

/**
 * Paging of a list: the page shown (from 1), its first and last row (from 1, both included) and
 * the total the server reported.
 */
public class Page {
	// 每页数据个数
	public int PageSize = 10;
	// 当前是第几页
	public int PageIndex = 1;
	// 分页开始
	public int start = 1;
	// 分页结束
	public int end = PageSize;
	// 共有多少条数据
	public int total = 0;
	// 离末尾还有几行时取下一页
	public int prenum = 3;

	public long PageCount() {
		return (total + PageSize - 1) / PageSize;
	}

	public void reset() {
		PageIndex = 1;
		total = 0;
		update();
	}

	public void increase() {
		PageIndex++;
		update();
	}

	/** Stops at page 1. */
	public void decrease() {
		if (PageIndex > 1) {
			PageIndex--;
		}
		update();
	}

	private void update() {
		start = PageSize * (PageIndex - 1) + 1;
		end = PageSize * PageIndex;
	}
}
