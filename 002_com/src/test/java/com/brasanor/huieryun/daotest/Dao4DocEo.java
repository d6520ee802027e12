package com.brasanor.huieryun.daotest;

import com.brasanor.eo.BaseEo;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Table(name = "dao4_doc")
public class Dao4DocEo extends BaseEo {
    @Column
    private String title;

    @Column
    private Long ownerId;

    @Column
    private Long deptId;

    public static Dao4DocEo of(String title, Long ownerId, Long deptId) {
        Dao4DocEo eo = new Dao4DocEo();
        eo.setTitle(title);
        eo.setOwnerId(ownerId);
        eo.setDeptId(deptId);
        return eo;
    }
}
