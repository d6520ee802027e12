/*
 * Stand-in for Alibaba HSF's com.taobao.hsf.invocation.filter.ServerFilter (HSF filter SPI, not public): an RPCFilter
 * that HSF runs on the provider (server) side of a call.
 */
package com.taobao.hsf.invocation.filter;

public interface ServerFilter extends RPCFilter {
}
