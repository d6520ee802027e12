package com.brasanor.huieryun.daotest;

import com.brasanor.annotation.LogicColumn;
import com.brasanor.eo.BaseEo;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Table(name = "dao4_demo")
public class Dao4DemoEo extends BaseEo {
    @Column
    @LogicColumn
    private String code;

    @Column
    private String name;

    @Column
    private Integer amount;

    public static Dao4DemoEo of(String code, String name, Integer amount) {
        Dao4DemoEo eo = new Dao4DemoEo();
        eo.setCode(code);
        eo.setName(name);
        eo.setAmount(amount);
        return eo;
    }
}
