/*
 * Tracks the one-based index of the current page and the zero-based inclusive start and end
 * offsets for a fixed pageSize, plus a total count. increase and decrease recompute both offsets
 * from the index, and reset returns to page 1.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter.page;

public class ADPage {
    // 每页数据个数
    public int pageSize = 8;
    // 当前是第几页
    public int pageIndex = 1;
    // 分页开始
    public int start = 0;
    // 分页结束
    public int end = pageSize - 1;
    // 共有多少条数据
    public int total = 0;

    public long pageCount() {
        // Rounds up. For example, total 17 with pageSize 8 gives 3 pages, and total 0 gives 0.
        return (long) Math.ceil((double) total / pageSize);
    }

    // 重置
    public void reset() {
        // 当前是第几页
        pageIndex = 1;
        // 分页开始
        start = 0;
        // 分页结束
        end = pageSize - 1;
        // 共有多少条数据
        total = 0;
    }

    /**
     * 下一页
     */
    public void increase() {
        pageIndex++;
        // For example, with pageSize 8 and page 2, start is 8 and end is 15.
        start = pageSize * (pageIndex - 1);
        end = pageSize * pageIndex - 1;
    }

    /**
     * 上一页
     */
    public void decrease() {
        pageIndex--;
        // The index never drops below 1, so calling decrease on page 1 keeps offsets 0 to pageSize
        // - 1.
        if (pageIndex < 1) {
            pageIndex = 1;
        }
        start = pageSize * (pageIndex - 1);
        end = pageSize * pageIndex - 1;
    }
}
