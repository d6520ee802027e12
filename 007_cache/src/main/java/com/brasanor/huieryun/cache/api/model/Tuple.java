/*
 * Immutable, serializable pair of a member value and its Double score, either of which may be
 * null.
 */
package com.brasanor.huieryun.cache.api.model;

import java.io.Serializable;

import org.springframework.lang.Nullable;

public class Tuple implements Serializable {

	/**
	 * A fixed id keeps serialized Tuples readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -8642981099355886559L;

	@Nullable
	private final Double score;

	@Nullable
	private final String value;

	/**
	 * Takes the value first and the score second, the reverse of the field declaration order.
	 */
	public Tuple(String value, Double score) {
		this.value = value;
		this.score = score;
	}

	@Nullable
	public Double getScore() {
		return score;
	}

	@Nullable
	public String getValue() {
		return value;
	}

}
