/*
 * Entity on table demo with key id, a name of length 64, a type_code column whose @TableRefInfo
 * points at dict.code with display column label, and a dr column marked @LogicColumn.
 */
package com.demo.eo;

import com.brasanor.annotation.LogicColumn;
import com.brasanor.annotation.TableRefInfo;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "demo")
public class DemoEo {

    @Id
    @Column(name = "id")
    private Long id;

    @Column(name = "name", length = 64)
    private String name;

    @TableRefInfo(tableName = "dict", columnName = "code", displayColName = "label")
    @Column(name = "type_code")
    private String typeCode;

    @LogicColumn
    @Column(name = "dr")
    private Integer dr;
}
