/*
 * Entity for the it_item table: code and price map to named columns; note has no column
 * annotation.
 */
package com.brasanor.demo.eo;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

@Table(name = "it_item")
public class ItemEo {
    @Column(name = "item_code", length = 32)
    private String code;

    @Column(name = "price")
    private BigDecimal price;

    private String note;
}
