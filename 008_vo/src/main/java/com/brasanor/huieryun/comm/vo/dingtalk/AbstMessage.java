/*
 * Abstract message base whose only state is a deprecated webhook string, with a plain getter and
 * setter.
 */
package com.brasanor.huieryun.comm.vo.dingtalk;

public abstract class AbstMessage {

    @Deprecated
    private String webhook;

    public String getWebhook() {
        return webhook;
    }

    public void setWebhook(String webhook) {
        this.webhook = webhook;
    }
}
