/*
 * Minimal local class with one code field, used as an extension's original type.
 */
package com.demo.own;

public class Own {
    private String code;
}
