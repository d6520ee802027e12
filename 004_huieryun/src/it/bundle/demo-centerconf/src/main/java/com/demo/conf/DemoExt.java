/*
 * Extension point under capability code cap that declares nothing beyond ICubeExtension.
 */
package com.demo.conf;

import com.brasanor.huieryun.yira.ICubeExtension;
import com.brasanor.huieryun.yira.annotation.CubeExt;

@CubeExt(capabilityCode = "cap", name = "ext", descr = "demo extension")
public interface DemoExt extends ICubeExtension {
}
