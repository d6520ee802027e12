/*
 * Tests the HSF context filters by playing the runtime's part. A consumer filter chain ends in a
 * handler that copies the current ServiceContext attachments onto a single provider thread. There
 * an optional EagleEye trace is started, and the trace-id filter wraps the server context filter
 * around a fake service. The fake service records the attachments and MDC values it sees into
 * seenByService. After both server filters' onResponse run, anything still in the provider
 * thread's context or MDC goes into leftOnProvider.
 */
package com.brasanor.huieryun.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.log.filter.HSFConsumerContextFilter;
import com.brasanor.huieryun.log.filter.HSFServerContextFilter;
import com.brasanor.huieryun.log.filter.HSFTraceIdServerFilter;
import com.taobao.eagleeye.EagleEye;
import com.taobao.hsf.invocation.Invocation;
import com.taobao.hsf.invocation.InvocationHandler;
import com.taobao.hsf.invocation.RPCResult;
import com.taobao.hsf.util.concurrent.ListenableFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

/**
 * 测试承担HSF运行时的部分：消费端过滤器链的末端把当前上下文的附件随调用带到服务端线程，服务端依次经过过滤器调用服务
 */
class HsfFiltersTest {

	/**
	 * A single-thread executor plays the provider, so the server filters run on a thread other
	 * than the consumer's test thread.
	 */
	final ExecutorService providerThread = Executors.newSingleThreadExecutor();
	final HSFConsumerContextFilter consumerFilter = new HSFConsumerContextFilter();
	final HSFServerContextFilter serverFilter = new HSFServerContextFilter();
	final HSFTraceIdServerFilter traceIdFilter = new HSFTraceIdServerFilter();

	/**
	 * Filled inside the fake service with the attachments plus the MDC values under the
	 * mdc.traceId and mdc.requestId keys.
	 */
	final Map<String, String> seenByService = new HashMap<>();
	/**
	 * What the provider thread still holds after both onResponse calls; both tests expect it
	 * empty.
	 */
	final Map<String, String> leftOnProvider = new HashMap<>();

	@AfterEach
	void stop() {
		providerThread.shutdownNow();
		// Removes every ServiceContext key on the test thread so attachments set by one test do
		// not reach the next.
		ServiceContext.getContext().getKeys().keySet().forEach(ServiceContext.getContext()::remove);
	}

	@Test
	void contextAttachmentsGoFromConsumerToServer() throws Throwable {
		ServiceContext.getContext().setAttachment("yes.req.tenantId", "1");
		ServiceContext.getContext().setAttachment("yes.req.userCode", "tom");

		call(new Invocation(), "trace-0001");

		assertEquals("1", seenByService.get("yes.req.tenantId"));
		assertEquals("tom", seenByService.get("yes.req.userCode"));
		assertEquals("trace-0001", seenByService.get("mdc.traceId"));
		assertEquals("trace-0001", seenByService.get("mdc.requestId"));
		// 服务端线程在响应后不留上下文
		assertTrue(leftOnProvider.isEmpty(), leftOnProvider.toString());
		// 消费端响应后仍保有自己的上下文
		assertEquals("1", ServiceContext.getContext().getAttachment("yes.req.tenantId"));
		assertEquals("tom", ServiceContext.getContext().getRequestUserCode());
	}

	@Test
	void withoutTraceTheServerLogsUnderANewRequestId() throws Throwable {
		// With no trace id no EagleEye trace is started, so traceId stays unset while the server
		// still puts a requestId of 32 lower-case hex characters into MDC.
		call(new Invocation(), null);

		assertNull(seenByService.get("mdc.traceId"));
		assertTrue(seenByService.get("mdc.requestId").matches("[0-9a-f]{32}"), seenByService.toString());
		assertTrue(leftOnProvider.isEmpty(), leftOnProvider.toString());
	}

	private void call(Invocation invocation, String traceId) throws Throwable {
		// Stands for the remote service: snapshots what the server filters have put into the
		// context and MDC at call time.
		InvocationHandler service = inv -> {
			seenByService.putAll(ServiceContext.getContext().getAttachments());
			seenByService.put("mdc.traceId", MDC.get("traceId"));
			seenByService.put("mdc.requestId", MDC.get(LogConstants.REQUEST_ID));
			return done(new RPCResult());
		};
		InvocationHandler transport = inv -> {
			// Taken on the calling thread while the consumer filter is inside its invoke, standing
			// in for the attachments HSF would carry across.
			Map<String, String> carried = ServiceContext.getContext().getAttachments();
			RPCResult result = providerThread.submit(() -> {
				// Replays the carried attachments on the provider thread, as the remote side would
				// receive them.
				carried.forEach(ServiceContext.getContext()::setAttachment);
				if (traceId != null) {
					EagleEye.startTrace(traceId);
				}
				try {
					// Builds the server chain by hand: the trace-id filter is outermost and hands
					// off to the server context filter, which calls the service.
					RPCResult r = traceIdFilter.invoke(next -> serverFilter.invoke(service, next), inv).get();
					// onResponse runs for the inner filter first and then the outer one, unwinding
					// the chain; the leftovers are read only after both.
					serverFilter.onResponse(inv, r);
					traceIdFilter.onResponse(inv, r);
					leftOnProvider.putAll(ServiceContext.getContext().getAttachments());
					// Records the whole MDC only when a key the filters set is still present,
					// which makes leftOnProvider non-empty and fails the test.
					if (MDC.get(LogConstants.REQUEST_ID) != null || MDC.get("traceId") != null) {
						leftOnProvider.put("mdc", MDC.getCopyOfContextMap().toString());
					}
					return r;
				} catch (Throwable e) {
					throw new IllegalStateException(e);
				} finally {
					// Ends the trace on the provider thread even when the call throws.
					EagleEye.endTrace();
				}
			}).get(5, TimeUnit.SECONDS);
			return done(result);
		};

		// The consumer filter's invoke and onResponse both run on the test thread, whose own
		// attachments must survive the round trip.
		RPCResult result = consumerFilter.invoke(transport, invocation).get();
		consumerFilter.onResponse(invocation, result);
	}

	/**
	 * Wraps an already-known result in a ListenableFuture that is always done and cannot be
	 * cancelled; both get variants return at once and ignore the timeout.
	 */
	private static ListenableFuture<RPCResult> done(RPCResult result) {
		CompletableFuture<RPCResult> f = CompletableFuture.completedFuture(result);
		return new ListenableFuture<RPCResult>() {
			public boolean cancel(boolean mayInterrupt) {
				return false;
			}

			public boolean isCancelled() {
				return false;
			}

			public boolean isDone() {
				return true;
			}

			public RPCResult get() {
				return f.join();
			}

			public RPCResult get(long timeout, TimeUnit unit) {
				return f.join();
			}
		};
	}
}
