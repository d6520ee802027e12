/*
 * Table mapping for dao_doc, adding title, owner and department columns to BaseEo. of builds a row
 * without an id, and DataLimitTest's owner and department rules filter on the two id columns.
 */
package com.brasanor.huieryun.daotest;

import com.brasanor.eo.BaseEo;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Table(name = "dao_doc")
public class DaoDocEo extends BaseEo {
    @Column
    private String title;

    @Column
    private Long ownerId;

    @Column
    private Long deptId;

    public static DaoDocEo of(String title, Long ownerId, Long deptId) {
        DaoDocEo eo = new DaoDocEo();
        eo.setTitle(title);
        eo.setOwnerId(ownerId);
        eo.setDeptId(deptId);
        return eo;
    }
}
