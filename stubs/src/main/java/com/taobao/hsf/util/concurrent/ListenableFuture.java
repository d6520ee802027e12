/*
 * Stand-in for Alibaba HSF's com.taobao.hsf.util.concurrent.ListenableFuture (HSF runtime, not public): the future
 * result of a call handed along the HSF filter chain. 021's filters only return it.
 */
package com.taobao.hsf.util.concurrent;

import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {
}
