package io.minio;

import java.time.ZonedDateTime;

/**
 * 浏览器表单直传（POST）的策略，按AWS签名V4由minio客户端签名
 */
public class AwsPostPolicy extends PostPolicy {

    public AwsPostPolicy(String bucketName, ZonedDateTime expiration) {
        super(bucketName, expiration);
    }
}
