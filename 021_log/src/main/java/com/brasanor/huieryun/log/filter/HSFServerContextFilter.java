/*
 * Server-side HSF filter that passes incoming calls through unchanged and, once a response is
 * produced, removes from the shared ServiceContext each key listed by getKeys, so context values
 * do not stay after the request.
 */
package com.brasanor.huieryun.log.filter;

import com.brasanor.app.ServiceContext;
import com.taobao.hsf.invocation.Invocation;
import com.taobao.hsf.invocation.InvocationHandler;
import com.taobao.hsf.invocation.RPCResult;
import com.taobao.hsf.invocation.filter.ServerFilter;
import com.taobao.hsf.util.concurrent.ListenableFuture;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class HSFServerContextFilter implements ServerFilter {

	private static Logger logger = LoggerFactory.getLogger(HSFServerContextFilter.class);
	
	@Override
	public ListenableFuture<RPCResult> invoke(InvocationHandler invocationHandler, Invocation invocation) throws Throwable {
		
		// Pure pass-through; all of the work happens in onResponse.
		return invocationHandler.invoke(invocation);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResponse(Invocation invocation, RPCResult rpcResult) {
		Map<String, Object> contextMap = ServiceContext.getContext().getKeys();
		try{
			if(contextMap != null && contextMap.size() > 0){
				for(String key : contextMap.keySet()){
					// Any exception here is only logged, and the keys after the failing one are
					// left in place.
					ServiceContext.getContext().remove(key);
				}
			}
		}catch(Exception e){
			logger.error("HSFServerContextFilter onResponse exception",e);
		}
	}

}
