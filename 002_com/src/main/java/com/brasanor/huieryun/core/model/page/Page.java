/*
 * One page of results: current page number, page count, total record count and this page's
 * records, with accessors from Lombok.
 */
package com.brasanor.huieryun.core.model.page;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 分页结果
 *
 * @param <E> 记录类型
 */
@Data
public class Page<E> implements Serializable {
    private static final long serialVersionUID = 1L;

    private long current;

    private long pages;

    private long total;

    private List<E> records;
}
