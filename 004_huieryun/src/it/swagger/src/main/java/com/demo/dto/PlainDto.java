package com.demo.dto;

/**
 * not an xmeta object: left as compiled
 */
public class PlainDto {

    /**
     * the value
     */
    private String value;
}
