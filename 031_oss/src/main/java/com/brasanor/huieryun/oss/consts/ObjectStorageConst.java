/*
 * Shared string constants: keys for source directory, file URI list, endpoint and bucket name,
 * plus a JSON content-type header pair.
 */
package com.brasanor.huieryun.oss.consts;

public interface ObjectStorageConst {
    /**
     * The values of these two keys match the field names in BatchDownloadParam.
     */
    String KEY_SOURCE_DIR="sourceFileDir";
    String KEY_SOURCE_FILE_URI_LIST="sourceFileUriList";
    String KEY_ENDPOINT="endpoint";
    String KEY_BUCKET_NAME="bucketName";

    String KEY_CONTENT_TYPE = "Content-Type";
    String VALUE_APPLICATION_JSON = "application/json";

}
