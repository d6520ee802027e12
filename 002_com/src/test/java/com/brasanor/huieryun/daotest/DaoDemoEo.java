/*
 * Table mapping for dao_demo that adds three columns to BaseEo. The static of method fills all
 * three so a row can be built in one call. code also carries @LogicColumn, the only field here
 * that does.
 */
package com.brasanor.huieryun.daotest;

import com.brasanor.annotation.LogicColumn;
import com.brasanor.eo.BaseEo;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Table(name = "dao_demo")
public class DaoDemoEo extends BaseEo {
    @Column
    @LogicColumn
    private String code;

    @Column
    private String name;

    @Column
    private Integer amount;

    public static DaoDemoEo of(String code, String name, Integer amount) {
        DaoDemoEo eo = new DaoDemoEo();
        eo.setCode(code);
        eo.setName(name);
        eo.setAmount(amount);
        return eo;
    }
}
