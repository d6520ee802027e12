/*
 * Exposes a result code, message and arbitrary data object through getters.
 */
package com.brasanor.huieryun.domainevent;

public interface DomainEventPublishResponse {

    public int getResultCode();

    public String getResultMsg();

    public Object getData();

}
