/*
 * Subscribes to DemoCreatedEvent and gets a DemoSwitch injected through @CubeResource; it declares
 * no handling method.
 */
package com.demo.biz;

import com.brasanor.huieryun.domainevent.IDomainEventListener;
import com.brasanor.huieryun.yira.annotation.CubeResource;
import com.demo.conf.DemoSwitch;
import com.demo.event.DemoCreatedEvent;

public class DemoCreatedListener implements IDomainEventListener<DemoCreatedEvent> {

    @CubeResource
    private DemoSwitch demoSwitch;
}
