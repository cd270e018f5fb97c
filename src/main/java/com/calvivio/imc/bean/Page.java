/*
 * Paging state for a list. The page size is fixed when the object is built; update copies only
 * page and pageCount from a server reply, and reset starts over.
 */
package com.calvivio.imc.Bean;

/**
 * 分页信息：page是最后加载的页(从1开始，0表示还没有加载)，pageCount是总页数
 */
public class Page {
    private int page;
    private int pageSize;
    private int pageCount;

    public Page(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getNextPage() {
        return page + 1;
    }

    /**
     * 已加载到最后一页
     */
    public boolean isEOF() {
        // With page 0 the list counts as not finished; with page 3 of pageCount 3 it is at the
        // end; with page 2 of 5 it is not.
        return page > 0 && page >= pageCount;
    }

    public void reset() {
        page = 0;
        pageCount = 0;
    }

    /**
     * 记下服务端返回的分页信息
     */
    public void update(Page page) {
        if (page != null) {
            this.page = page.page;
            this.pageCount = page.pageCount;
        }
    }

    public int getPage() {
        return page;
    }
}
