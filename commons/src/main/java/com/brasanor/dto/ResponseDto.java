/*
 * Serializable wrapper around one result value with a mutable data field; VOID is a single shared
 * static instance, typed as Void, whose data is null.
 */
package com.brasanor.dto;

import java.io.Serializable;

/**
 * 〈服务调用的返回〉<br>
 * data为返回的数据，VOID表示无返回数据。
 */
public class ResponseDto<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final ResponseDto<Void> VOID = new ResponseDto<>(null);

    private T data;

    public ResponseDto() {
    }

    public ResponseDto(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
