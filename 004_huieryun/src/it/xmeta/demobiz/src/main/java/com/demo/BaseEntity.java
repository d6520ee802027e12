/*
 * Minimal base entity exposing a read-only Long id; it has no setter.
 */
package com.demo;

public class BaseEntity {

    private Long id;

    public Long getId() {
        return id;
    }
}
