/*
 * Stand-in for Alibaba HSF's com.taobao.hsf.invocation.filter.RPCFilter (HSF filter SPI, not public): a filter of the
 * HSF call chain. invoke hands the call on through the next handler; onResponse sees the result afterwards.
 */
package com.taobao.hsf.invocation.filter;

import com.taobao.hsf.invocation.Invocation;
import com.taobao.hsf.invocation.InvocationHandler;
import com.taobao.hsf.invocation.RPCResult;
import com.taobao.hsf.util.concurrent.ListenableFuture;

public interface RPCFilter {

    ListenableFuture<RPCResult> invoke(InvocationHandler invocationHandler, Invocation invocation) throws Throwable;

    void onResponse(Invocation invocation, RPCResult rpcResult);
}
