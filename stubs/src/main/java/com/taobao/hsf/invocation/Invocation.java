/*
 * Stand-in for Alibaba HSF's com.taobao.hsf.invocation.Invocation (HSF runtime, not public): one remote call as the
 * HSF filter chain hands it on. 021's filters only pass it through, so it holds nothing of its own.
 */
package com.taobao.hsf.invocation;

public class Invocation {
}
