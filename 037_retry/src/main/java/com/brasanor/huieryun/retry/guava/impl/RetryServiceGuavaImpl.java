/*
 * Builds a guava-retrying Retryer from three parts and runs it on the inherited thread pool,
 * returning a Future. The first part decides when to retry: until a target result appears, on one
 * exception type, or on any exception. The second waits either a fixed time or a time that grows
 * by a set step, and the third stops never or after a set number of attempts. Times are strings
 * such as "500ms" or "2s", converted to milliseconds.
 */
package com.brasanor.huieryun.retry.guava.impl;

import com.brasanor.huieryun.retry.api.AbstractRetryService;
import com.brasanor.huieryun.retry.vo.RetryerRegistryVo;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.StopStrategy;
import com.github.rholder.retry.WaitStrategies;
import com.github.rholder.retry.WaitStrategy;
import com.google.common.base.Predicates;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 基于guava-retrying的重试服务，重试任务提交到线程池异步执行
 */
public class RetryServiceGuavaImpl extends AbstractRetryService {

	@Override
	public <T> Future<T> retryWithResult(final T result, final String sleepTime, final Callable<T> callable) {
		// With neverStop the task repeats until it returns the target result; exceptions are not
		// retried and end the call.
		return submit(resultBuilder(result), fixedWait(sleepTime), StopStrategies.neverStop(), callable);
	}

	@Override
	public <T> Future<T> retryWithResult(final T result, final String sleepTime, final int attemptNumber,
			final Callable<T> callable) {
		// attemptNumber counts every call, including the first, so 3 allows at most two retries.
		return submit(resultBuilder(result), fixedWait(sleepTime), StopStrategies.stopAfterAttempt(attemptNumber), callable);
	}

	@Override
	public <T> Future<T> retryWithResultAndIncreaseStrategy(final T result, final String initialSleepTime,
			final String incrementSleepTime, final Callable<T> callable) {
		// Initial "1s" and increment "2s" give waits of 1000, 3000 and 5000 ms between attempts.
		return submit(resultBuilder(result), incrementingWait(initialSleepTime, incrementSleepTime),
				StopStrategies.neverStop(), callable);
	}

	@Override
	public <T> Future<T> retryWithResultAndIncreaseStrategy(final T result, final String initialSleepTime,
			final String incrementSleepTime, final int attemptNumber, final Callable<T> callable) {
		return submit(resultBuilder(result), incrementingWait(initialSleepTime, incrementSleepTime),
				StopStrategies.stopAfterAttempt(attemptNumber), callable);
	}

	@Override
	public <T> Future<T> retryWithException(final Class<? extends Throwable> exceptionClass, final String sleepTime,
			final Callable<T> callable) {
		// Only the given exception type and its subtypes are retried; any other exception ends the
		// call.
		return submit(RetryerBuilder.<T>newBuilder().retryIfExceptionOfType(exceptionClass), fixedWait(sleepTime),
				StopStrategies.neverStop(), callable);
	}

	@Override
	public <T> Future<T> retryWithException(final Class<? extends Throwable> exceptionClass, final String sleepTime,
			final int attemptNumber, final Callable<T> callable) {
		return submit(RetryerBuilder.<T>newBuilder().retryIfExceptionOfType(exceptionClass), fixedWait(sleepTime),
				StopStrategies.stopAfterAttempt(attemptNumber), callable);
	}

	@Override
	public <T> Future<T> retryWithExceptionAndIncreaseStrategy(final Class<? extends Throwable> exceptionClass,
			final String initialSleepTime, final String incrementSleepTime, final Callable<T> callable) {
		return submit(RetryerBuilder.<T>newBuilder().retryIfExceptionOfType(exceptionClass),
				incrementingWait(initialSleepTime, incrementSleepTime), StopStrategies.neverStop(), callable);
	}

	@Override
	public <T> Future<T> retryWithExceptionAndIncreaseStrategy(final Class<? extends Throwable> exceptionClass,
			final String initialSleepTime, final String incrementSleepTime, final int attemptNumber,
			final Callable<T> callable) {
		return submit(RetryerBuilder.<T>newBuilder().retryIfExceptionOfType(exceptionClass),
				incrementingWait(initialSleepTime, incrementSleepTime), StopStrategies.stopAfterAttempt(attemptNumber),
				callable);
	}

	@Override
	public <T> Future<T> retryStopAfterAttempt(final int attemptNumber, final String sleepTime,
			final Callable<T> callable) {
		// Any exception triggers a retry and any returned value ends it.
		return submit(RetryerBuilder.<T>newBuilder().retryIfException(), fixedWait(sleepTime),
				StopStrategies.stopAfterAttempt(attemptNumber), callable);
	}

	@Override
	public <T> Future<T> retryStopAfterAttemptAndIncreaseStrategy(final int attemptNumber,
			final String initialSleepTime, final String incrementSleepTime, final Callable<T> callable) {
		return submit(RetryerBuilder.<T>newBuilder().retryIfException(),
				incrementingWait(initialSleepTime, incrementSleepTime), StopStrategies.stopAfterAttempt(attemptNumber),
				callable);
	}

	/**
	 * 结果不等于结束重试结果时重试
	 */
	private <T> RetryerBuilder<T> resultBuilder(final T result) {
		// Predicates.equalTo handles a null target, so null can be the value that ends retrying.
		return RetryerBuilder.<T>newBuilder().retryIfResult(Predicates.not(Predicates.equalTo(result)));
	}

	private WaitStrategy fixedWait(String sleepTime) {
		// The second argument is null because toMillis adds both converted values.
		return WaitStrategies.fixedWait(toMillis(sleepTime, null), TimeUnit.MILLISECONDS);
	}

	private WaitStrategy incrementingWait(String initialSleepTime, String incrementSleepTime) {
		// The two times are converted separately, one per toMillis call.
		return WaitStrategies.incrementingWait(toMillis(initialSleepTime, null), TimeUnit.MILLISECONDS,
				toMillis(null, incrementSleepTime), TimeUnit.MILLISECONDS);
	}

	/**
	 * 按 1ms / 1s / 1m / 1h / 1d 格式换算成毫秒，格式不对时抛出IllegalArgumentException
	 */
	private long toMillis(String initialSleepTime, String incrementSleepTime) {
		RetryerRegistryVo vo = new RetryerRegistryVo();
		vo.setInitialSleepTime(initialSleepTime);
		vo.setIncrementSleepTime(incrementSleepTime);
		// Conversion goes through RetryerRegistryVo, so strings are parsed the same way as in
		// configured retry settings.
		return vo.getInitialSleepTimeLong() + vo.getIncrementSleepTimeLong();
	}

	private <T> Future<T> submit(RetryerBuilder<T> builder, WaitStrategy waitStrategy, StopStrategy stopStrategy,
			final Callable<T> callable) {
		// A fresh Retryer is built for each submission, so calls share no retry state.
		final Retryer<T> retryer = builder.withWaitStrategy(waitStrategy).withStopStrategy(stopStrategy).build();
		// When attempts run out, Future.get throws ExecutionException wrapping the library's
		// RetryException.
		return threadPool.submit(() -> retryer.call(callable));
	}
}
