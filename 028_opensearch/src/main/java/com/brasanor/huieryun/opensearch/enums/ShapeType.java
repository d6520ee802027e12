/*
 * Shape kinds; POINT is the only value defined.
 */
package com.brasanor.huieryun.opensearch.enums;

public enum ShapeType {
	
	POINT;
}
