/*
 * Declares the sorted-set operations of the cache API, each in two forms: an abstract method that
 * takes an explicit group, and default overloads that fill in missing arguments and delegate to
 * it. The defaults take the group from getDefaultGroup(), pass an expire of 0, or pass the full 0
 * to -1 index range. Implementations only have to supply the group-taking methods, because every
 * default method here is a one-line forward with no logic of its own. Scores are Long in zadd,
 * zcount, zscore and the WithScores result keys, but double in zincrby and the score-range
 * queries.
 */
package com.brasanor.huieryun.cache.api;

import com.brasanor.huieryun.cache.api.model.ScanResult;
import com.brasanor.huieryun.cache.api.model.Tuple;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * zset操作
 *
 */
public interface IZSetOperations extends IBaseOperations {

	/**
	 * Adds to the default group with expire 0; what an expire of 0 means is decided by the
	 * implementation of the five-argument zadd.
	 */
	default Long zadd(String key, Long score, String member) {
		return zadd(getDefaultGroup(), key, score, member, 0);
	}

	default Long zadd(String key, Long score, String member, int expire) {
		return zadd(getDefaultGroup(), key, score, member, expire);
	}

	/**
	 * The map form adds several members in one call, with each map key a member and its value that
	 * member's score.
	 */
	default Long zadd(String key, Map<String, Long> scoreMembers) {
		return zadd(getDefaultGroup(), key, scoreMembers, 0);
	}

	default Long zadd(String key, Map<String, Long> scoreMembers, int expire) {
		return zadd(getDefaultGroup(), key, scoreMembers, expire);
	}

	default Long zadd(String group, String key, Long score, String member) {
		return zadd(group, key, score, member, 0);
	}

	/**
	 * Every single-member zadd overload ends in this core add; expire comes straight from the
	 * caller, or is 0 when an overload fills it in.
	 */
	Long zadd(String group, String key, Long score, String member, int expire);

	default Long zadd(String group, String key, Map<String, Long> scoreMembers) {
		return zadd(group, key, scoreMembers, 0);
	}

	/**
	 * Every Map-based zadd overload ends in this core batch add.
	 */
	Long zadd(String group, String key, Map<String, Long> scoreMembers, int expire);

	/**
	 * With no bounds given, the range calls pass start 0 and end -1, which under Redis index rules
	 * spans the first through the last member.
	 */
	default Set<String> zrange(String key) {
		return zrange(getDefaultGroup(), key, 0L, -1L);
	}

	default Set<String> zrange(String group, String key) {
		return zrange(group, key, 0L, -1L);
	}

	default Set<String> zrange(String key, Long start, Long end) {
		return zrange(getDefaultGroup(), key, start, end);
	}

	/**
	 * Core index-range read behind all zrange overloads; start and end are boxed Longs here, while
	 * zremrangeByRank takes primitive longs.
	 */
	Set<String> zrange(String group, String key, Long start, Long end);

	/**
	 * Uses the same defaults as zrange, but the result maps each score to its member.
	 */
	default Map<Long, String> zrangeWithScores(String key) {
		return zrangeWithScores(getDefaultGroup(), key, 0L, -1L);
	}

	default Map<Long, String> zrangeWithScores(String group, String key) {
		return zrangeWithScores(group, key, 0L, -1L);
	}

	default Map<Long, String> zrangeWithScores(String key, Long start, Long end) {
		return zrangeWithScores(getDefaultGroup(), key, start, end);
	}

	Map<Long, String> zrangeWithScores(String group, String key, Long start, Long end);

	/**
	 * Descending-order counterpart of zrange, with the same 0 and -1 defaults.
	 */
	default Set<String> zrevrange(String key) {
		return zrevrange(getDefaultGroup(), key, 0L, -1L);
	}

	default Set<String> zrevrange(String group, String key) {
		return zrevrange(group, key, 0L, -1L);
	}

	default Set<String> zrevrange(String key, Long start, Long end) {
		return zrevrange(getDefaultGroup(), key, start, end);
	}

	Set<String> zrevrange(String group, String key, Long start, Long end);

	default Map<Long, String> zrevrangeWithScores(String key) {
		return zrevrangeWithScores(getDefaultGroup(), key, 0L, -1L);
	}

	default Map<Long, String> zrevrangeWithScores(String group, String key) {
		return zrevrangeWithScores(group, key, 0L, -1L);
	}

	default Map<Long, String> zrevrangeWithScores(String key, Long start, Long end) {
		return zrevrangeWithScores(getDefaultGroup(), key, start, end);
	}

	Map<Long, String> zrevrangeWithScores(String group, String key, Long start, Long end);

	/**
	 * The single-member and List forms both resolve to a group-taking zrem.
	 */
	default Long zrem(String key, String member) {
		return zrem(getDefaultGroup(), key, member);
	}

	default Long zrem(String key, List<String> members) {
		return zrem(getDefaultGroup(), key, members);
	}

	Long zrem(String group, String key, String member);

	Long zrem(String group, String key, List<String> members);

	default Long zcard(String key) {
		return zcard(getDefaultGroup(), key);
	}

	Long zcard(String group, String key);

	/**
	 * The parameter named members carries the one member whose score is looked up.
	 */
	default Long zscore(String key, String members) {
		return zscore(getDefaultGroup(), key, members);
	}

	Long zscore(String group, String key, String members);

	/**
	 * zcount accepts bounds either as Long scores or as String text, and each form has its own
	 * group-taking method.
	 */
	default Long zcount(String key, Long min, Long max) {
		return zcount(getDefaultGroup(), key, min, max);
	}

	default Long zcount(String key, String min, String max) {
		return zcount(getDefaultGroup(), key, min, max);
	}

	Long zcount(String group, String key, Long min, Long max);

	Long zcount(String group, String key, String min, String max);

	/**
	 * Scanning is cursor-driven, so each call reads one step from the given cursor, and walking a
	 * whole set takes repeated calls.
	 */
	default ScanResult<Tuple> zscan(String key, String cursor) {
		return zscan(getDefaultGroup(), key, cursor);
	}

	ScanResult<Tuple> zscan(String group, String key, String cursor);

	/**
	 * The increment is a double and the result is a Double, unlike the Long scores that zadd
	 * takes.
	 */
	default Double zincrby(String key, double score, String member) {
		return zincrby(getDefaultGroup(), key, score, member);
	}

	Double zincrby(String group, String key, double score, String member);

	default Long zrank(String key, String member) {
		return zrank(getDefaultGroup(), key, member);
	}

	Long zrank(String group, String key, String member);

	default Long zrevrank(String key, String member) {
		return zrevrank(getDefaultGroup(), key, member);
	}

	Long zrevrank(String group, String key, String member);

	default Long zlexcount(String key, String min, String max) {
		return zlexcount(getDefaultGroup(), key, min, max);
	}

	Long zlexcount(String group, String key, String min, String max);

	/**
	 * Writes the union of the keys listed in sets into dstkey, using the default group.
	 */
	default Long zunionstore(String dstkey, String[] sets) {
		return zunionstore(getDefaultGroup(), dstkey, sets);
	}

	Long zunionstore(String group, String dstkey, String[] sets);

	/**
	 * Removes members by index range, with primitive long bounds.
	 */
	default Long zremrangeByRank(String key, long start, long end) {
		return zremrangeByRank(getDefaultGroup(), key, start, end);
	}

	Long zremrangeByRank(String group, String key, long start, long end);

	/**
	 * Writes the intersection of the keys listed in sets into dstkey, using the default group.
	 */
	default Long zinterstore(String dstkey, String[] sets) {
		return zinterstore(getDefaultGroup(), dstkey, sets);
	}

	Long zinterstore(String group, String dstkey, String[] sets);

	/**
	 * Score-range reads come with double or String bounds, and each has a variant that adds offset
	 * and count to page through matches.
	 */
	default Set<String> zrangeByScore(String key, double min, double max) {
		return zrangeByScore(getDefaultGroup(), key, min, max);
	}

	Set<String> zrangeByScore(String group, String key, double min, double max);

	default Set<String> zrangeByScore(String key, String min, String max) {
		return zrangeByScore(getDefaultGroup(), key, min, max);
	}

	Set<String> zrangeByScore(String group, String key, String min, String max);

	default Set<String> zrangeByScore(String key, double min, double max, int offset, int count) {
		return zrangeByScore(getDefaultGroup(), key, min, max, offset, count);
	}

	Set<String> zrangeByScore(String group, String key, double min, double max, int offset, int count);

	default Set<String> zrangeByScore(String key, String min, String max, int offset, int count) {
		return zrangeByScore(getDefaultGroup(), key, min, max, offset, count);
	}

	Set<String> zrangeByScore(String group, String key, String min, String max, int offset, int count);

	/**
	 * These variants return score-to-member maps, with the same bound types and paging options as
	 * zrangeByScore.
	 */
	default Map<Long, String> zrangeByScoreWithScores(String key, double min, double max) {
		return zrangeByScoreWithScores(getDefaultGroup(), key, min, max);
	}

	Map<Long, String> zrangeByScoreWithScores(String group, String key, double min, double max);

	default Map<Long, String> zrangeByScoreWithScores(String key, String min, String max) {
		return zrangeByScoreWithScores(getDefaultGroup(), key, min, max);
	}

	Map<Long, String> zrangeByScoreWithScores(String group, String key, String min, String max);

	default Map<Long, String> zrangeByScoreWithScores(String key, double min, double max, int offset, int count) {
		return zrangeByScoreWithScores(getDefaultGroup(), key, min, max, offset, count);
	}

	Map<Long, String> zrangeByScoreWithScores(String group, String key, double min, double max, int offset, int count);

	default Map<Long, String> zrangeByScoreWithScores(String key, String min, String max, int offset, int count) {
		return zrangeByScoreWithScores(getDefaultGroup(), key, min, max, offset, count);
	}

	Map<Long, String> zrangeByScoreWithScores(String group, String key, String min, String max, int offset, int count);

	/**
	 * Core remove-by-score for double bounds; the String-bound form is declared separately further
	 * down.
	 */
	Long zremrangeByScore(String group, String key, double start, double end);

	default Long zremrangeByScore(String key, double start, double end) {
		return zremrangeByScore(getDefaultGroup(), key, start, end);
	}

	default Long zremrangeByScore(String key, String start, String end) {
		return zremrangeByScore(getDefaultGroup(), key, start, end);
	}

	Long zremrangeByScore(String group, String key, String start, String end);

	/**
	 * Lexical range reads take String min and max, with an optional offset and count for paging.
	 */
	default Set<String> zrangeByLex(String key, String min, String max) {
		return zrangeByLex(getDefaultGroup(), key, min, max);
	}

	Set<String> zrangeByLex(String group, String key, String min, String max);

	default Set<String> zrangeByLex(String key, String min, String max, int offset, int count) {
		return zrangeByLex(getDefaultGroup(), key, min, max, offset, count);
	}

	Set<String> zrangeByLex(String group, String key, String min, String max, int offset, int count);

	default Long zremrangeByLex(String key, String min, String max) {
		return zremrangeByLex(getDefaultGroup(), key, min, max);
	}

	Long zremrangeByLex(String group, String key, String min, String max);

	/**
	 * Unlike the other operations, this has no group parameter and no default-group overload, and
	 * it returns a boolean instead of a count.
	 */
	boolean periodLimiting(String key, int limit, int timeout);

}
