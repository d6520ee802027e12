/*
 * Stand-in for Alibaba HSF's com.taobao.hsf.invocation.filter.ClientFilter (HSF filter SPI, not public): an RPCFilter
 * that HSF runs on the consumer side of a call.
 */
package com.taobao.hsf.invocation.filter;

public interface ClientFilter extends RPCFilter {
}
