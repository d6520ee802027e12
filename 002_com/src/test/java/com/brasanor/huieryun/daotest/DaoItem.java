/*
 * MyBatis-Plus entity behind DaoItemService. Lombok's accessors for the Long id field implement
 * Entity's abstract getId and setId. The four audit fields are marked for automatic fill: the
 * create fields on insert only, the update fields on insert and update. of sets only name and qty
 * and leaves the id and audit fields unset.
 */
package com.brasanor.huieryun.daotest;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.brasanor.huieryun.dao.entity.Entity;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DaoItem extends Entity<Long, DaoItem> {
    private Long id;

    private String name;

    private Integer qty;

    private Long tenantId;

    @TableField(fill = FieldFill.INSERT)
    private String createBy;

    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createTime;

    @TableField(fill = FieldFill.INSERT_UPDATE)
    private String updateBy;

    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime updateTime;

    public static DaoItem of(String name, Integer qty) {
        DaoItem item = new DaoItem();
        item.setName(name);
        item.setQty(qty);
        return item;
    }
}
