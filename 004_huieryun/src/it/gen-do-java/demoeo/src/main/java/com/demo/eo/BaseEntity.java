/*
 * Minimal base entity holding a Long id with a getter and a setter.
 */
package com.demo.eo;

public class BaseEntity {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
