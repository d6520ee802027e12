/*
 * Empty DemoExt implementation, registered under the name default ext with sort value 2.
 */
package com.demo.biz;

import com.brasanor.huieryun.yira.annotation.CubeExtImpl;
import com.demo.conf.DemoExt;

@CubeExtImpl(name = "default ext", sort = 2)
public class DemoExtImpl implements DemoExt {
}
