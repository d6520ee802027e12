/*
 * Stand-in for Alibaba HSF's com.taobao.hsf.invocation.InvocationHandler (HSF runtime, not public): the next link of
 * the HSF filter chain (the next filter, or the remote call / the service itself at the end).
 */
package com.taobao.hsf.invocation;

import com.taobao.hsf.util.concurrent.ListenableFuture;

public interface InvocationHandler {

    ListenableFuture<RPCResult> invoke(Invocation invocation) throws Throwable;
}
