/*
 * Declares a flow action node named approve for DemoFlow; approve returns the fixed string ok for
 * any id.
 */
package com.demo.biz;

import com.brasanor.huieryun.flow.annotation.ActionNode;
import com.demo.eo.DemoFlow;

public class DemoActions {

    @ActionNode(name = "approve", entity = DemoFlow.class)
    public String approve(Long id) {
        return "ok";
    }
}
