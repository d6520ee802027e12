/*
 * Sample flow entity that reports a fixed entity name and a status list packed into one
 * comma-separated string.
 */
package com.demo.eo;

import com.brasanor.huieryun.flow.IFlowEntity;

public class DemoFlow implements IFlowEntity {

    @Override
    public String getEntityName() {
        return "demo flow";
    }

    @Override
    public String getStatusDesc() {
        return "new,done";
    }
}
