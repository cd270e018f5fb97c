package com.calvivio.imc.bean;

/**
 * Paging of a list: page is the page loaded last (counted from 1, 0 before the first load),
 * totalPage the number of pages the server has.
 */
public class PageInfo {
    private int page;
    private int pageSize;
    private int totalPage;
    private int total;

    /**
     * 页码从1开始: a reply without a page counts as page 1, and one without a page count as the
     * last page.
     */
    public void initPage() {
        if (page < 1) {
            page = 1;
        }
        if (totalPage < page) {
            totalPage = page;
        }
    }

    /**
     * Starts over: the next page is 1 again.
     */
    public void resetPage() {
        page = 0;
    }

    public int getNextPage() {
        return page + 1;
    }

    public boolean isEOF() {
        return page >= totalPage;
    }

    public int getPage() {
        return page;
    }

    /**
     * Records a page loaded and added to the list this page info belongs to.
     */
    public void setPage(int page) {
        this.page = page;
    }
}
