/*
 * Paging request in which the filter and sort lists start empty, not null, while the boxed
 * current, size and camelToUnderline fields stay null until set.
 */
package com.brasanor.huieryun.core.model.page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 分页查询参数：页码、每页条数、过滤条件、升序/降序字段；camelToUnderline为空或true时属性名转为下划线列名
 */
@Data
public class Pageable implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long current;

    private Long size;

    private List<Filter> filters = new ArrayList<>();

    private Boolean camelToUnderline;

    private List<String> ascs = new ArrayList<>();

    private List<String> descs = new ArrayList<>();
}
