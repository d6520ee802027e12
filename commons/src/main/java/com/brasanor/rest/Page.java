/*
 * Serializable page of results holding the page number, page size, total count and the rows of
 * this page.
 */
package com.brasanor.rest;

import java.io.Serializable;
import java.util.List;

/**
 * 〈分页数据〉<br>
 */
public class Page<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer currentPage;

    private Integer pageSize;

    /**
     * Primitive, so total defaults to 0, while currentPage and pageSize are boxed and stay null
     * until set.
     */
    private long total;

    /**
     * Holds only the current page's rows; total counts all matching rows.
     */
    private List<T> data;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
