/*
 * Demo entity for table bs_unit whose code field maps to column unit_code, declared with length
 * 16.
 */
package com.brasanor.demo.base.eo;

import javax.persistence.Column;
import javax.persistence.Table;

@Table(name = "bs_unit")
public class UnitEo {
    @Column(name = "unit_code", length = 16)
    private String code;
}
