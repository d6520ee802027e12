/*
 * Stand-in for Alibaba HSF's com.taobao.hsf.invocation.RPCResult (HSF runtime, not public): the result of one remote
 * call as the HSF filter chain hands it to onResponse. 021's filters only receive it, so it holds nothing of its own.
 */
package com.taobao.hsf.invocation;

public class RPCResult {
}
