/*
 * Supplies deprecated default metadata for extensions, worked out by reflection on the
 * implementing class.
 */
package com.brasanor.huieryun.yira;

import javax.annotation.Priority;

public interface ICubeExtension {
	/**
	 * 扩展优先级
	 *
	 * {@link javax.annotation.Priority}
	 * @return
	 */
	@Deprecated
	default  int getPriority(){
		// A class without @Priority gets priority 0.
		boolean hasAnnotation = this.getClass().isAnnotationPresent(Priority.class);
		if(hasAnnotation){
			Priority annotation = this.getClass().getAnnotation(Priority.class);
			return annotation.value();
		}
		return 0;
	};

	/**
	 * 扩展CODE
	 * @return
	 */
	@Deprecated
	default String getCode(){
		// getCanonicalName returns null for anonymous or local classes, so such implementations
		// get a null code.
		return this.getClass().getCanonicalName();
	};

	@Deprecated
	default String getName(){
		return "";
	};

	@Deprecated
	default String getDesc(){
		return "";
	};

}
