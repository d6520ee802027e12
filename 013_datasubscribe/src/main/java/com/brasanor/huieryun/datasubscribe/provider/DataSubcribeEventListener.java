/*
 * Callback contract for consumers; Guava's EventBus finds the annotated method on implementing
 * classes through this interface.
 */
package com.brasanor.huieryun.datasubscribe.provider;

import com.brasanor.huieryun.datasubscribe.event.DataSubScribeEvent;
import com.google.common.eventbus.Subscribe;

public interface DataSubcribeEventListener {
    @Subscribe
    public void listen(DataSubScribeEvent event);
}
