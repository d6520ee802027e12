/*
 * Spring Boot tests of the retry service, whose methods run a callable asynchronously and return a
 * future; the empty App configuration relies on auto-configuration to supply the IRetryService
 * bean. Each test counts calls with an AtomicInteger to prove how many attempts ran and waits at
 * most five seconds on the future. A retry that gives up surfaces as an ExecutionException.
 */
package com.brasanor.huieryun.retry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.huieryun.retry.api.IRetryService;
import com.github.rholder.retry.RetryException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Configuration;

@SpringBootTest(classes = RetryServiceTest.App.class)
class RetryServiceTest {

	@Configuration
	@EnableAutoConfiguration
	static class App {
	}

	@Autowired
	IRetryService retryService;

	@Test
	void failsTwiceThenSucceeds() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		// Holds the name of the thread that ran the last attempt, so the test can check that the
		// work ran on a pool thread rather than the test thread.
		StringBuilder thread = new StringBuilder();
		Boolean result = retryService.retryWithResultAndIncreaseStrategy(true, "10ms", "10ms", 5, () -> {
			thread.replace(0, thread.length(), Thread.currentThread().getName());
			// Returns false on calls one and two and true on the third; true is the wanted result,
			// so retrying stops after exactly three calls.
			return calls.incrementAndGet() >= 3;
		}).get(5, TimeUnit.SECONDS);
		assertEquals(Boolean.TRUE, result);
		assertEquals(3, calls.get());
		assertTrue(thread.toString().startsWith("threadPool-"), thread.toString());
	}

	@Test
	void alwaysFailingStopsAfterAttempts() {
		AtomicInteger calls = new AtomicInteger();
		ExecutionException e = assertThrows(ExecutionException.class, () -> retryService
				.retryStopAfterAttempt(3, "1ms", () -> { calls.incrementAndGet(); throw new IllegalStateException("down"); })
				.get(5, TimeUnit.SECONDS));
		assertInstanceOf(RetryException.class, e.getCause());
		// With three attempts allowed and every call throwing, the retryer gives up with a
		// RetryException that reports three failed attempts.
		assertEquals(3, ((RetryException) e.getCause()).getNumberOfFailedAttempts());
		assertEquals(3, calls.get());
	}

	@Test
	void retriesOnlyTheConfiguredExceptionType() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		String ok = retryService.retryWithException(IllegalStateException.class, "1ms", 5, () -> {
			if (calls.incrementAndGet() < 3) {
				throw new IllegalStateException("again");
			}
			return "ok";
		}).get(5, TimeUnit.SECONDS);
		assertEquals("ok", ok);
		assertEquals(3, calls.get());

		AtomicInteger other = new AtomicInteger();
		IllegalArgumentException cause = new IllegalArgumentException("other");
		ExecutionException e = assertThrows(ExecutionException.class, () -> retryService
				.retryWithException(IllegalStateException.class, "1ms", 5, () -> { other.incrementAndGet(); throw cause; })
				.get(5, TimeUnit.SECONDS));
		// An exception of another type is not retried: it arrives wrapped twice, by the future and
		// by the retryer, and the innermost cause is the very instance thrown after a single call.
		assertSame(cause, e.getCause().getCause());
		assertEquals(1, other.get());
	}

	@Test
	void waitsTheConfiguredFixedAndIncreasingTimes() {
		long start = System.nanoTime();
		ExecutionException e = assertThrows(ExecutionException.class,
				() -> retryService.retryWithResult("done", "60ms", 3, () -> "not yet").get(5, TimeUnit.SECONDS));
		assertInstanceOf(RetryException.class, e.getCause());
		// Three attempts leave two 60ms waits, so at least 120ms must pass.
		assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(120));

		start = System.nanoTime();
		assertThrows(ExecutionException.class, () -> retryService
				.retryWithResultAndIncreaseStrategy(true, "30ms", "60ms", 3, () -> false).get(5, TimeUnit.SECONDS));
		// Again there are two waits; the 120ms floor holds when the first wait is 30ms and the
		// second grows by the 60ms step to 90ms.
		assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(120));
	}
}
