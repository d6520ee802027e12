/*
 * Marks whether a located file lives inside a jar archive or a plain directory.
 */
package com.brasanor.huieryun.xmeta.util;

public enum FileLocationType {

    JAR, DIR;
}
