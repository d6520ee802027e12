/*
 * Attribute model for DTO types, adding nothing to its base class.
 */
package com.brasanor.huieryun.xmeta.fodel;

public class DtoAttrFodel extends AbstractAttrFodel {
}
