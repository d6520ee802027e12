/*
 * Lombok data holder for a result code and a result message.
 */
package com.brasanor.huieryun.apihub.sdkclient.base;

import lombok.Data;

/**
 * 〈apihub响应〉<br>
 * resultCode为0表示成功。
 */
@Data
public class SdkResponse {
    private Integer resultCode;

    private String resultMsg;
}
