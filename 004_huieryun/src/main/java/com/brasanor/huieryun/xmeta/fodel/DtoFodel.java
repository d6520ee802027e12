package com.brasanor.huieryun.xmeta.fodel;

public class DtoFodel extends AbstractTypeFodel {
}
