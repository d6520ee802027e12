/*
 * Declares an asynchronous retry contract: each method takes a Callable and returns a Future for
 * the value it eventually produces. The methods form three families: retry until the call returns
 * a given result, retry when it throws a given exception type, or retry up to a set number of
 * attempts. Each family offers either a fixed wait between attempts or a wait that starts at one
 * duration and grows by another each time. The result and exception families also have overloads
 * that add an attemptNumber cap. Per the annotations, wait times are strings made of a number plus
 * ms, s, m, h or d, such as 1s or 2m.
 */
package com.brasanor.huieryun.retry.api;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Every method is generic in T, so the Future carries the same type as the Callable it wraps. The
 * result-based overloads take the value that ends retrying, and the exception-based ones take the
 * Throwable subclass that triggers a retry. Only the stop-after-attempt pair takes neither, so its
 * one stop rule is the attempt count. Overloads without attemptNumber set no attempt limit in
 * their signature. The Swagger annotations are metadata for API documentation only and do not
 * change how a call behaves.
 */
public interface IRetryService {
	/**
	 * <T> Future<T> retrying 固定间隔重试
	 * 判断结果决定重试 
	 * @param result 结束重试结果
	 * @param sleepTime 等待时间:1s 、2m
	 * @param callable 重试调用方法
	 */
	@ApiOperation(value = "按返回结果判断是否重试", response = Object.class)
	@ApiImplicitParams(value = {
			@ApiImplicitParam(name = "result", value = "结束重试结果", required = true, dataType = "T"),
			@ApiImplicitParam(name = "sleepTime", value = "下次重试等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "String"),
			@ApiImplicitParam(name = "callable", value = "重试调用方法", required = true, dataType = "Callable<T>")
	})
	<T> Future<T> retryWithResult(final T result, final String sleepTime, final Callable<T> callable);
	
	/**
	 * <T> Future<T> retrying 固定间隔重试
	 * 判断结果决定重试 
	 * @param result 结束重试结果
	 * @param sleepTime 等待时间:1s
	 * @param attemptNumber 最大的重试次数
	 * @param callable 重试调用方法
	 */
	@ApiOperation(value = "按返回结果判断是否重试", response = Object.class)
	@ApiImplicitParams(value = {
			@ApiImplicitParam(name = "result", value = "结束重试结果", required = true, dataType = "T"),
			@ApiImplicitParam(name = "sleepTime", value = "下次重试等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "String"),
			@ApiImplicitParam(name = "attemptNumber", value = "最大的重试次数", required = true, dataType = "int"),
			@ApiImplicitParam(name = "callable", value = "重试调用方法", required = true, dataType = "Callable<T>")
	})
	<T> Future<T> retryWithResult(final T result, final String sleepTime, final int attemptNumber,
			final Callable<T> callable);
	
	/**
	 * <T> Future<T> retrying 自增长间隔重试
	 * 判断结果决定重试 
	 * @param result 结束重试结果
	 * @param initialSleepTime 初次等待时间:1s、1m
	 * @param incrementSleepTime 每次增加等待时间，格式：1s、1m
	 * @param callable 重试调用方法
	 */
	@ApiOperation(value = "按返回结果判断是否重试", response = Object.class)
	@ApiImplicitParams(value = {
			@ApiImplicitParam(name = "result", value = "结束重试结果", required = true, dataType = "T"),
			@ApiImplicitParam(name = "initialSleepTime", value = "首次重试等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "String"),
			@ApiImplicitParam(name = "incrementSleepTime", value = "每次增加等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "String"),
			@ApiImplicitParam(name = "callable", value = "重试调用方法", required = true, dataType = "Callable<T>")
	})
	<T> Future<T> retryWithResultAndIncreaseStrategy(final T result,final String initialSleepTime,final String incrementSleepTime, final Callable<T> callable);
	
	/**
	 * <T> Future<T> retrying 自增长间隔重试
	 * 判断结果决定重试 
	 * @param result 结束重试结果
	 * @param initialSleepTime 初次等待时间:1s、1m
	 * @param incrementSleepTime 每次等待时间，格式：1s、1h
	 * @param attemptNumber 最大的重试次数
	 * @param callable 重试调用方法
	 */
	@ApiOperation(value = "按返回结果判断是否重试", response = Object.class)
	@ApiImplicitParams(value = {
			@ApiImplicitParam(name = "result", value = "结束重试结果", required = true, dataType = "T"),
			@ApiImplicitParam(name = "initialSleepTime", value = "下次重试等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "String"),
			@ApiImplicitParam(name = "incrementSleepTime", value = "固定增长等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "String"),
			@ApiImplicitParam(name = "attemptNumber", value = "最大的重试次数", required = true, dataType = "int"),
			@ApiImplicitParam(name = "callable", value = "重试调用方法", required = true, dataType = "Callable<T>")
	})
	<T> Future<T> retryWithResultAndIncreaseStrategy(final T result,final String initialSleepTime,final String incrementSleepTime,final int attemptNumber,final Callable<T> callable);
	
	/**
	 * <T> Future<T> retrying 固定间隔重试
	 * 判断异常决定重试 
	 * @param exceptionClass 重试异常类型
	 * @param sleepTime 等待时间:1s 、2m
	 * @param callable 重试调用方法
	 */
	@ApiOperation(value = "按异常判断是否重试", response = Object.class)
	@ApiImplicitParams(value = {
			@ApiImplicitParam(name = "exceptionClass", value = "重试异常类型", required = true, dataType = "Class"),
			@ApiImplicitParam(name = "sleepTime", value = "下次重试等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "String"),
			@ApiImplicitParam(name = "callable", value = "重试调用方法", required = true, dataType = "Callable<T>")
	})
	<T> Future<T> retryWithException(final Class<? extends Throwable> exceptionClass,final String sleepTime, final Callable<T> callable);
	
	/**
	 * <T> Future<T> retrying 固定间隔重试
	 * 判断异常决定重试 
	 * @param exceptionClass 重试异常类型
	 * @param sleepTime 等待时间:1s 、2m
	 * @param attemptNumber 最大的重试次数
	 * @param callable 重试调用方法
	 */
	@ApiOperation(value = "按异常判断是否重试", response = Object.class)
	@ApiImplicitParams(value = {
			@ApiImplicitParam(name = "exceptionClass", value = "重试异常类型", required = true, dataType = "Class"),
			@ApiImplicitParam(name = "sleepTime", value = "下次重试等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "String"),
			@ApiImplicitParam(name = "attemptNumber", value = "最大的重试次数", required = true, dataType = "int"),
			@ApiImplicitParam(name = "callable", value = "重试调用方法", required = true, dataType = "Callable<T>")
	})
	<T> Future<T> retryWithException(final Class<? extends Throwable> exceptionClass,final String sleepTime,
			final int attemptNumber,final Callable<T> callable);
	
	/**
	 * <T> Future<T> retrying 自增长间隔重试
	 * 判断异常决定重试 
	 * @param exceptionClass 重试异常类型
	 * @param initialSleepTime 初次等待时间，初次或者固定等待时长 格式：1s、1m
	 * @param incrementSleepTime 每次增加等待时间，格式：1s、1m
	 * @param callable 重试调用方法
	 */
	@ApiOperation(value = "按异常判断是否重试", response = Object.class)
	@ApiImplicitParams(value = {
			@ApiImplicitParam(name = "exceptionClass", value = "重试异常类型", required = true, dataType = "Class"),
			@ApiImplicitParam(name = "initialSleepTime", value = "首次重试等待时间，初次或者固定等待时长，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "long"),
			@ApiImplicitParam(name = "incrementSleepTime", value = "每次增加等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "long"),
			@ApiImplicitParam(name = "callable", value = "重试调用方法", required = true, dataType = "Callable<T>")
	})
	<T> Future<T> retryWithExceptionAndIncreaseStrategy(final Class<? extends Throwable> exceptionClass, final String initialSleepTime,
			final String incrementSleepTime, final Callable<T> callable);
	
	/**
	 * <T> Future<T> retrying 自增长间隔重试
	 * 判断异常决定重试 
	 * @param exceptionClass 重试异常类型
	 * @param initialSleepTime 下次重试等待时间
	 * @param incrementSleepTime 固定增长等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天
	 * @param attemptNumber 最大尝试次数
	 * @param callable 重试调用方法
	 */
	@ApiOperation(value = "按异常判断是否重试", response = Object.class)
	@ApiImplicitParams(value = {
			@ApiImplicitParam(name = "exceptionClass", value = "重试异常类型", required = true, dataType = "Class"),
			@ApiImplicitParam(name = "initialSleepTime", value = "下次重试等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "String"),
			@ApiImplicitParam(name = "incrementSleepTime", value = "固定增长等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "String"),
			@ApiImplicitParam(name = "attemptNumber", value = "最大的重试次数", required = true, dataType = "int"),
			@ApiImplicitParam(name = "callable", value = "重试调用方法", required = true, dataType = "Callable<T>")
	})
	<T> Future<T> retryWithExceptionAndIncreaseStrategy(final Class<? extends Throwable> exceptionClass, final String initialSleepTime,
			final String incrementSleepTime, final int attemptNumber, final Callable<T> callable);
	
	/**
	 * <T> Future<T> retrying 固定尝试次数和固定间隔重试
	 * @param attemptNumber 最大的重试次数
	 * @param sleepTime 下次重试等待时间:1s 、2m
	 * @param callable 重试调用方法
	 */
	@ApiOperation(value = "最大的重试次数和固定时间进行重试", response = Object.class)
	@ApiImplicitParams(value = {
			@ApiImplicitParam(name = "attemptNumber", value = "最大的重试次数", required = true, dataType = "int"),
			@ApiImplicitParam(name = "sleepTime", value = "下次重试等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "String"),
			@ApiImplicitParam(name = "callable", value = "重试调用方法", required = true, dataType = "Callable<T>")
	})
	<T> Future<T> retryStopAfterAttempt(final int attemptNumber,final String sleepTime,final Callable<T> callable);
	
	/**
	 * 固定尝试次数和自增长间隔重试
	 * @param attemptNumber 最大的重试次数
	 * @param initialSleepTime 首次等待时间
	 * @param incrementSleepTime 增长时间
	 * @param callable 重试调用方法
	 */
	@ApiOperation(value = "最大的重试次数和固定时间进行重试", response = Object.class)
	@ApiImplicitParams(value = {
			@ApiImplicitParam(name = "attemptNumber", value = "最大的重试次数", required = true, dataType = "int"),
			@ApiImplicitParam(name = "initialSleepTime", value = "下次重试等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "long"),
			@ApiImplicitParam(name = "incrementSleepTime", value = "固定增长等待时间，格式为：1ms / 1s / 1m / 1h / 1d，时间单位支持：ms、s、m、h、d，分别表示毫秒，秒、分、时、天", required = true, dataType = "long"),
			@ApiImplicitParam(name = "callable", value = "重试调用方法", required = true, dataType = "Callable<T>")
	})
	<T> Future<T> retryStopAfterAttemptAndIncreaseStrategy(final int attemptNumber,final String initialSleepTime,
			final String incrementSleepTime,final Callable<T> callable);

}
