/*
 * Enum of access types, each carrying its lower-case configuration name; SINGLE maps to "single".
 */
package com.brasanor.huieryun.mq.constant;

/**
 * aliyun消息服务的接入方式：SINGLE为直连name server
 */
public enum TunnelType {
    SINGLE("single");

    private final String name;

    TunnelType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
