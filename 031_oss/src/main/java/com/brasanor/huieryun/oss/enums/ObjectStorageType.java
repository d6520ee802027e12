/*
 * Enumerates seven object storage back-end kinds, from cloud services to local file storage.
 */
package com.brasanor.huieryun.oss.enums;

public enum ObjectStorageType {
	ALIYUNOSS,
	AMAZONS3,
	HUAWEIOBS,
	MINIO,
	LOCALFILESTORAGE,
	SIMPLEFILESTORAGE,
	JDCLOUDS3;
}
