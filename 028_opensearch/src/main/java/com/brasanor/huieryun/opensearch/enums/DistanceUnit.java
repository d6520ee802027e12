/*
 * Units for a distance value, either kilometers or meters.
 */
package com.brasanor.huieryun.opensearch.enums;

public enum DistanceUnit {
	/** 千米 */
	KILOMETERS,
	/** 米 */
	METERS
}
