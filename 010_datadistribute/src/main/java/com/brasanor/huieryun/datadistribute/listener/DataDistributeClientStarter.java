/*
 * Ties the lifecycle of the client from DataDistributeClientFactory to Spring context events: a
 * refresh starts it once, and a close or stop stops it. The factory comes from field injection or
 * the constructor. Each handler asks it for the client afresh, so start and stop act on whatever
 * getClient returns at that moment.
 */
package com.brasanor.huieryun.datadistribute.listener;

import com.brasanor.huieryun.datadistribute.DataDistributeClient;
import com.brasanor.huieryun.datadistribute.DataDistributeClientFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.ContextStoppedEvent;
import org.springframework.context.event.EventListener;

/**
 * Starts the data distribute client once the Spring context is refreshed
 * and stops it when the context is closed or stopped.
 */
public final class DataDistributeClientStarter {
	private static final Logger logger = LoggerFactory.getLogger(DataDistributeClientStarter.class);
    
    @Autowired
    private DataDistributeClientFactory dataDistributeClientFactory;
    
    /**
     * Static, so this once-only guard is shared by every instance in the JVM rather than per
     * context, and nothing resets it, so a refresh after a stop does not restart the client.
     */
    private static boolean startFlag = false;
    
    public DataDistributeClientStarter() {
    	
    }
    
    public DataDistributeClientStarter(DataDistributeClientFactory dataDistributeClientFactory) {
    	this.dataDistributeClientFactory = dataDistributeClientFactory;
    }
    
    @EventListener(ContextRefreshedEvent.class)
    public void onApplicationStared() {
    	logger.info("DataDistributeClientManager begin start");
    	// ContextRefreshedEvent can fire more than once, e.g. on a second refresh or from a child
    	// context, so later events log and return here.
    	if(startFlag) {
    		return;
    	}
    	// The flag is set before the client starts, so if getClient or start throws, no later
    	// refresh tries again.
    	startFlag = true;
        DataDistributeClient dataDistributeClient = dataDistributeClientFactory.getClient();
        dataDistributeClient.start();
        logger.info("DataDistributeClientManager on application started, start dataDistributeClient");
    }

    @EventListener({ContextClosedEvent.class, ContextStoppedEvent.class})
    public void onApplicationStoped() {
    	logger.info("DataDistributeClientManager begin stop");
    	// This runs on both close and stop with no guard, so a stop followed by a close calls the
    	// client's stop twice.
    	DataDistributeClient dataDistributeClient = dataDistributeClientFactory.getClient();
        dataDistributeClient.stop();
        logger.info("DataDistributeClientManager on application Stoped");
    }
}
