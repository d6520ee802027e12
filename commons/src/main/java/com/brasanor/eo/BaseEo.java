/*
 * Base entity that gives subclasses the common audit and delete columns plus fields that carry
 * query conditions, and defines equality by reflection. equals and hashCode walk every non-static
 * field declared on the runtime class and its superclasses up to Object, including the non-column
 * query fields, so two instances match only when all of these are equal. newInstance creates
 * subclasses through their no-argument constructor.
 */
package com.brasanor.eo;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * 〈实体(EO)基类〉<br>
 * 主键id、创建/修改人与时间、删除标志dr(0正常, 1逻辑删除, 2物理删除前标记)；
 * sqlFilters、sqlOrderBys、extWhere、extFields不是表字段，只用来带查询条件和扩展属性。
 * 相等比较按类型和全部字段的值进行(用来判断是否未设置任何条件)。
 */
@Getter
@Setter
public class BaseEo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private Long id;

    @Column
    @TableField(fill = FieldFill.INSERT)
    private String createPerson;

    @Column
    @TableField(fill = FieldFill.INSERT)
    private Date createTime;

    /**
     * Like the other audit fields, marked for filling on insert only; no annotation here requests
     * filling on update.
     */
    @Column
    @TableField(fill = FieldFill.INSERT)
    private String updatePerson;

    @Column
    @TableField(fill = FieldFill.INSERT)
    private Date updateTime;

    @Column
    @TableField(fill = FieldFill.INSERT)
    private Integer dr;

    /**
     * Starts as an empty map, so it is never null at first, and it takes part in equals and
     * hashCode.
     */
    private Map<String, Object> extFields = new HashMap<>();

    private List<SqlFilter> sqlFilters;

    private List<SqlOrderBy> sqlOrderBys;

    private String extWhere;

    public static <T extends BaseEo> T newInstance(Class<T> clazz) {
        try {
            // Class.newInstance needs an accessible no-argument constructor; the checked
            // reflection failures become IllegalStateException, while an exception thrown by the
            // constructor itself passes through unwrapped.
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("创建实体失败：" + clazz.getName(), e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so a subclass instance never equals a parent instance
        // even when their shared fields are equal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        for (Field field : instanceFields()) {
            try {
                if (!Objects.equals(field.get(this), field.get(obj))) {
                    return false;
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the class hash and folds in each field with factor 31, in the same field
        // order equals uses, so equal objects hash equally.
        int hash = getClass().hashCode();
        for (Field field : instanceFields()) {
            try {
                hash = 31 * hash + Objects.hashCode(field.get(this));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return hash;
    }

    private List<Field> instanceFields() {
        List<Field> fields = new ArrayList<>();
        // The loop needs no null check because every class chain ends at Object.
        for (Class<?> clazz = getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Making fields accessible lets private subclass fields be read; this runs
                    // again on every equals and hashCode call.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
