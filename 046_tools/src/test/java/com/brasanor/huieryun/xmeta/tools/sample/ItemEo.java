package com.brasanor.huieryun.xmeta.tools.sample;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * 商品
 * 商品主表
 */
@Table(name = "it_item")
public class ItemEo {

    /**
     * 编码 商品的唯一编码
     */
    @Column(name = "item_code")
    private String code;

    /**
     * 价格
     */
    @Column(name = "price")
    private BigDecimal price;

    private String note;
}
