package com.brasanor.huieryun.identity.api;

import com.brasanor.huieryun.identity.dto.AntFaceVerifyResponseDto;
import com.brasanor.huieryun.identity.dto.FaceVerifyResponseDto;

/**
 * 人脸识别
 *
 */
public interface IFaceVerifyQueryService {
	
	/**
	 *  支付宝人脸识别初始化接口
	 * @param appId
	 * @return
	 */
	FaceVerifyResponseDto init(String appId, String tenantId, String requestParams);
	
	/**
	 *  支付宝人脸识别结果查询接口
	 * @param appId
	 * @return
	 */
	FaceVerifyResponseDto query(String appId, String tenantId, String certifyId);
	
	/**
	 *  支付宝人脸识别重试token校验接口
	 * @param retryToken
	 * @return
	 */
	String validate(String retryToken);
	
	/**
	 *  蚂蚁人脸识别初始化接口
	 * @param appId
	 * @return
	 */
	AntFaceVerifyResponseDto initialize(String appId, String tenantId, String requestParams);
	
	/**
	 *  蚂蚁人脸识别结果查询接口
	 * @param appId
	 * @return
	 */
	AntFaceVerifyResponseDto faceQuery(String appId, String tenantId, String CertifyId, String CertifyUrlToken);
}
