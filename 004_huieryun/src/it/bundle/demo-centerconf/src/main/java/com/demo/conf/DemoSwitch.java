/*
 * Boolean-valued configuration parameter named switch under capability code cap, defined only by
 * its annotation.
 */
package com.demo.conf;

import com.brasanor.huieryun.yira.ICubeParam;
import com.brasanor.huieryun.yira.annotation.CubeParam;

@CubeParam(capabilityCode = "cap", name = "switch", descr = "demo switch")
public interface DemoSwitch extends ICubeParam<Boolean> {
}
