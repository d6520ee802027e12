/*
 * Sample domain event class whose annotation carries the event metadata and whose code is given as
 * a ${...} placeholder; it holds only an id, with no setter.
 */
package com.demo.event;

import com.brasanor.huieryun.yira.annotation.DomainEvent;

@DomainEvent(code = "${evt.code}", capabilityCode = "cap", name = "created", topic = "demo-topic", tag = "created")
public class DemoCreatedEvent {

    private Long id;

    public Long getId() {
        return id;
    }
}
