/*
 * Client-side HSF filter that, around each outgoing call, pushes entries of the shared
 * ServiceContext into its attachments. Before the call it writes every current attachment back
 * through setAttachment, and on the response it copies every entry of getKeys into the
 * attachments, casting each value to String. Both steps log and swallow any exception, so a
 * context problem never blocks or fails the RPC itself.
 */
package com.brasanor.huieryun.log.filter;

import com.brasanor.app.ServiceContext;
import com.taobao.hsf.invocation.Invocation;
import com.taobao.hsf.invocation.InvocationHandler;
import com.taobao.hsf.invocation.RPCResult;
import com.taobao.hsf.invocation.filter.ClientFilter;
import com.taobao.hsf.util.concurrent.ListenableFuture;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HSFConsumerContextFilter implements ClientFilter {

	private static Logger logger = LoggerFactory.getLogger(HSFConsumerContextFilter.class);
	
	@SuppressWarnings("deprecation")
	@Override
	public ListenableFuture<RPCResult> invoke(InvocationHandler invocationHandler, Invocation invocation) throws Throwable {
		Map<String, String> contextMap = ServiceContext.getContext().getAttachments();
		try{
			if(contextMap != null && contextMap.size() > 0){
				for(String key : contextMap.keySet()){
					ServiceContext.getContext().setAttachment(key, contextMap.get(key));
				}
			}
		}catch(Exception e){
			logger.error("ConsumerContextFilter invoke exception",e);
		}
		// Delegation sits outside the try block, so the call still goes ahead when copying the
		// attachments has failed.
		return invocationHandler.invoke(invocation);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResponse(Invocation invocation, RPCResult rpcResult) {
		Map<String, Object> contextMap = ServiceContext.getContext().getKeys();
		try{
			if(contextMap != null && contextMap.size() > 0){
				for(String key : contextMap.keySet()){
					// A value that is not a String throws ClassCastException here; it is caught
					// below and the remaining keys are skipped.
					ServiceContext.getContext().setAttachment(key, (String)contextMap.get(key));
				}
			}
		}catch(Exception e){
			logger.error("ConsumerContextFilter onResponse exception",e);
		}
    }

}
