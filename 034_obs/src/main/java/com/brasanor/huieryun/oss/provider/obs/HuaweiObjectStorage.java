/*
 * Implements the storage service contract on Huawei OBS. init must run first: it stores the
 * registry settings and builds the one ObsClient that the upload, delete, existence, bucket-read
 * and signing methods use. Methods that take a bucket name use the registry's bucket when it is
 * blank. Downloads are read whole into a ByteArrayOutputStream, either from the bucket by key or,
 * for a huaweicloud.com URL, over plain HTTP. createSts bypasses the client and posts the caller's
 * token to the IAM endpoint for temporary credentials.
 */
package com.brasanor.huieryun.oss.provider.obs;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.brasanor.huieryun.oss.api.AbstractObjectStorageService;
import com.brasanor.huieryun.oss.api.IObjectInputStreamProcessor;
import com.brasanor.huieryun.oss.provider.domain.TempSignCreateParam;
import com.brasanor.huieryun.oss.provider.domain.HuaweiStsResponse;
import com.brasanor.huieryun.oss.util.HttpUtils;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.AccessControlList;
import com.obs.services.model.HttpMethodEnum;
import com.obs.services.model.ObsObject;
import com.obs.services.model.PostSignatureRequest;
import com.obs.services.model.PostSignatureResponse;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;
import com.obs.services.model.TemporarySignatureRequest;
import com.obs.services.model.TemporarySignatureResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class HuaweiObjectStorage extends AbstractObjectStorageService {
	private static final Logger logger = LoggerFactory.getLogger(HuaweiObjectStorage.class);
	
	/**
	 * Chunk size for copying bucket object content in getOutputStreamByKey.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 8192;
	
	/**
	 * Created in init from the registry's access key, secret and endpoint, and null until then.
	 */
	private ObsClient obsClient;
	
	/**
	 * Maps the registry ACL text to an OBS canned ACL, and any unrecognised value gets
	 * public-read. A null ACL throws NullPointerException, because a String switch dereferences
	 * its argument.
	 */
	protected AccessControlList getAccessControlList() {
		switch(ossRegistryVo.getAcl()) {
			case "private":
				return AccessControlList.REST_CANNED_PRIVATE;
			case "public-read-write":
				return AccessControlList.REST_CANNED_PUBLIC_READ_WRITE;
			case "public-read":
			default:
				return AccessControlList.REST_CANNED_PUBLIC_READ;
		}
	}

	@Override
	public String put(String bucketName, String objectName, InputStream inputstream) {
		if(StringUtils.isBlank(bucketName)){
			bucketName = ossRegistryVo.getBucketName();
		}
		// Save to bucket
		String fileUri = getSaveFileUri(objectName);
		PutObjectRequest request = new PutObjectRequest();
		request.setBucketName(bucketName);
		request.setObjectKey(fileUri);
		request.setInput(inputstream);
		request.setAcl(this.getAccessControlList());
		// The canned ACL is sent with each upload, so the object's visibility follows the registry
		// setting at the time of the call.
		PutObjectResult result = obsClient.putObject(request);
		return result.getObjectUrl();
	}

	@Override
	public void delete(String bucketName, String objectName) {
		if(StringUtils.isBlank(bucketName)){
			bucketName = ossRegistryVo.getBucketName();
		}
		obsClient.deleteObject(bucketName, objectName);
	}

	@Override
	public boolean exists(String bucketName, String objectName) {
		if(StringUtils.isBlank(bucketName)){
			bucketName = ossRegistryVo.getBucketName();
		}
		return obsClient.doesObjectExist(bucketName, objectName);
	}

	/**
	 * 获取文件流数据.
	 */
	@Override
	public OutputStream get(String fileURI) {
		OutputStream outputStream = null;
		// Any argument containing the text huaweicloud.com is fetched as a URL. Anything else is
		// treated as an object key in the registry's bucket.
		if(fileURI.indexOf("huaweicloud.com")!=-1){ //如果是从外网传进来的url
			outputStream = getOutputStreamByUrl(fileURI);
		}else{ //只传过来key
			outputStream = get(fileURI, ossRegistryVo.getBucketName());
		}

		return outputStream;
	}
	
	/**
	 *
	 * @param fileUrl http://bucketName.endpoint/key
	 * @return
	 */
	private OutputStream getOutputStreamByUrl(String fileUrl){
		OutputStream outputStream = null;
		HttpURLConnection connection = null;
		try {
			URL endpointUrl = new URL(fileUrl);
			if (!isHuaweiCloudUrl(endpointUrl)) {
				logger.error("error getOutputStreamByUrl : host not in huaweicloud.com, url={}", fileUrl);
				return null;
			}
			connection = HttpUtils.createHttpConnection(endpointUrl, "GET", null);
			InputStream is = connection.getInputStream();
			outputStream = getByteArrayOutputStream(is);
		}catch (Exception e){
			logger.error("error getOutputStreamByUrl : ",e);
		}finally {
			if (connection != null){
				connection.disconnect();
			}
		}
		return outputStream;
	}

	/**
	 * Accepts only http or https, compared case-insensitively, and a host that is exactly
	 * huaweicloud.com or ends in .huaweicloud.com. A host such as xhuaweicloud.com fails, because
	 * the suffix check includes the dot.
	 */
	private static boolean isHuaweiCloudUrl(URL url) {
		String protocol = url.getProtocol();
		String host = url.getHost();
		if (protocol == null || host == null) {
			return false;
		}
		protocol = protocol.toLowerCase(Locale.ROOT);
		if (!"http".equals(protocol) && !"https".equals(protocol)) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		return host.equals("huaweicloud.com") || host.endsWith(".huaweicloud.com");
	}

	/**
	 * Copies the stream to its end in 1024-byte chunks and always closes the input. A read failure
	 * becomes a RuntimeException, while a close failure is only logged.
	 */
	private ByteArrayOutputStream getByteArrayOutputStream(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int lenght = 0;
		try {
			while ((lenght = is.read(buffer)) != -1) {
				out.write(buffer, 0, lenght);
			}
			out.flush();
		} catch (IOException e) {
			logger.error("Unable to read filename: ",e);
			throw new RuntimeException("Unable to read filename", e);
		}finally {
			try {
				if(is!=null){
					is.close();
				}
			} catch (IOException e) {
				logger.warn("Unable to close InputStream :",e);
			}
		}
		return out;
	}

	@Override
	public Map<String,String> createGetFileSignerHeader(String fileURI) {
		// expireHour is in hours and the SDK takes seconds, so an expireHour of 2 gives 7200
		// seconds. The bucket always comes from the registry.
		TemporarySignatureRequest req = new TemporarySignatureRequest(HttpMethodEnum.GET, ossRegistryVo.getExpireHour() * 3600);
		req.setBucketName(ossRegistryVo.getBucketName());
		req.setObjectKey(fileURI);

		TemporarySignatureResponse res = obsClient.createTemporarySignature(req);

		// The caller must send these headers on the GET for the signature to match.
		return res.getActualSignedRequestHeaders();
	}

	@Override
	public String getFileUrlWithQureyParamter(String fileURI, int expiresIn) {
		// expiresIn is multiplied by 3600, so it is read as hours. A value of 1 signs the URL for
		// 3600 seconds.
		TemporarySignatureRequest req = new TemporarySignatureRequest(HttpMethodEnum.GET,  expiresIn * 3600);
		req.setBucketName(ossRegistryVo.getBucketName());
		req.setObjectKey(fileURI);

		TemporarySignatureResponse res = obsClient.createTemporarySignature(req);
		return res.getSignedUrl();
	}

	@Override
	public OutputStream get(String key, String bucketName) {
		if(StrUtil.isBlank(bucketName)){
			bucketName = ossRegistryVo.getBucketName();
		}
		ObsObject obsObject = obsClient.getObject(bucketName, key);
		return getOutputStreamByKey(obsObject);
	}

	/**
	 * The output stream is closed before it is returned. Closing a ByteArrayOutputStream has no
	 * effect, so the buffered bytes can still be read.
	 */
	private OutputStream getOutputStreamByKey(ObsObject ossObject) {
		OutputStream outputStream = null;
		try {
			outputStream = new ByteArrayOutputStream();
			int n;
			byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
			while ((n = ossObject.getObjectContent().read(buf)) != -1) {
				outputStream.write(buf, 0, n);
			}
		} catch (IOException ex) {
			logger.error("Cannot read object content stream: ", ex);
			throw new RuntimeException("CannotReadContentStream", ex);
		} finally {
			safeClose(outputStream);
			safeClose(ossObject.getObjectContent());
		}
		return outputStream;
	}

	@Override
	public void get(String objectName, String bucketName, IObjectInputStreamProcessor processor) {
		if(StrUtil.isBlank(bucketName)){
			bucketName = ossRegistryVo.getBucketName();
		}

		// For an argument containing huaweicloud.com the method returns without reading anything
		// or calling the processor.
		if(objectName.indexOf("huaweicloud.com") == -1){
			ObsObject obsObject = null;
			try {
				obsObject = obsClient.getObject(bucketName, objectName);
				// The content is closed in the finally block as soon as process returns, so the
				// processor must finish reading within that call. Any failure other than
				// ObsException, including one thrown by the processor, is rethrown as a
				// RuntimeException.
				processor.process(obsObject.getObjectContent());
			} catch (ObsException e) {
				// OBS errors are ignored here
			} catch (Throwable ex) {
				logger.error("Cannot read object content stream: ", ex);
				throw new RuntimeException("CannotReadContentStream", ex);
			} finally {
				if(obsObject!=null){
					safeClose(obsObject.getObjectContent());
				}
			}
		}
	}

	/**
	 * Helper method to close an InputStream.
	 * If an exception happens it is swallowed.
	 *
	 * @param inputStream
	 *            the InputStream to close
	 */
	public static void safeClose(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				// ignore errors
			}
		}
	}

	/**
	 * Helper method to close an OutputStream.
	 * If an exception happens it is swallowed.
	 *
	 * @param outputStream
	 *            the OutputStream to close
	 */
	public static void safeClose(OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				// ignore errors
			}
		}
	}


	@Override
	public Map<String, String> createPolicy(OssRegistryVo ossRegistryVo, String fileType) {
		PostSignatureRequest request = new PostSignatureRequest();

		Map<String, Object> formParams = new HashMap<String, Object>();
		// These form fields are covered by the signed policy, so a browser upload must send the
		// same x-obs-acl and content-type values. That is why they are repeated in the returned
		// map.
		formParams.put("x-obs-acl", ossRegistryVo.getAcl());
		if (StringUtils.isNoneBlank(fileType)) {
			formParams.put("content-type", fileType);
		}
		request.setFormParams(formParams);
		/**obs sdk 此处只能按秒设置过期时间*/
		request.setExpires(ossRegistryVo.getExpireHour() * 3600);

		// A LinkedHashMap keeps entries in insertion order, with form-action first and signature
		// last.
		Map<String,String> respMap = new LinkedHashMap<String, String>();
		String formAction = getFormAction(ossRegistryVo);

		respMap.put("form-action", formAction);

		PostSignatureResponse response = null;
		try {
			response = obsClient.createPostSignature(request);
			respMap.put("x-obs-acl", ossRegistryVo.getAcl());
			if (StringUtils.isNoneBlank(fileType)) {
				respMap.put("content-type", fileType);
			}

			if (StringUtils.isNoneBlank(ossRegistryVo.getDir())) {
				// The registry dir is returned as the form key field.
				respMap.put("key", ossRegistryVo.getDir());
			}
			respMap.put("policy", response.getPolicy());
			respMap.put("AccessKeyId", ossRegistryVo.getAccessKeyId());
			respMap.put("signature", response.getSignature());

		} catch (ObsException e1) {
			logger.error("Compute Signature Failure:", e1);
			throw new RuntimeException("Compute Signature Failure:", e1);
		}
		return respMap;
	}

	protected String getFormAction(OssRegistryVo ossRegistryVo) {
		String formAction = ossRegistryVo.getEndpoint();
		if (formAction.startsWith("https://")) {
			return formAction;
		}
		return String.format("https://%s.%s", ossRegistryVo.getBucketName(), formAction);
	}

	@Override
	public void init(OssRegistryVo ossRegistryVo, ThreadPoolTaskExecutor threadPool) {
		this.threadPool = threadPool;
		this.ossRegistryVo = ossRegistryVo;
		/**
		 * 判断endpoint是否带有bucketName, 如果带了，则要把bucketName 部分去掉.
		 */
		if(ossRegistryVo.getEndpoint().startsWith("https://"+ossRegistryVo.getBucketName())){
			String endpoint = ossRegistryVo.getEndpoint().replace("https://"+ossRegistryVo.getBucketName()+".","https://");
			obsClient = new ObsClient(ossRegistryVo.getAccessKeyId(),ossRegistryVo.getAccessKeySecret(),endpoint);
		}else{
			obsClient = new ObsClient(ossRegistryVo.getAccessKeyId(),ossRegistryVo.getAccessKeySecret(),ossRegistryVo.getEndpoint());
		}
	}


	/**
	 * Token endpoint that createSts posts its request to. A non-200 answer from it is turned into
	 * an exception naming this URL.
	 */
	private static String STS_URL = "https://iam.myhuaweicloud.com/v3.0/OS-CREDENTIAL/securitytokens";
	/**
	 * The token placeholder is quoted and the duration placeholder is not, so the duration is
	 * written into the JSON as a bare number.
	 */
	private static String STS_REQ = "{\n" +
			"    \"auth\": {\n" +
			"        \"identity\": {\n" +
			"            \"methods\": [\n" +
			"                \"token\"\n" +
			"            ],\n" +
			"            \"token\": {\n" +
			"                \"id\": \"{{token}}\",\n" +
			"                \"duration-seconds\": {{duration}}\n" +
			"            }\n" +
			"        }\n" +
			"    }\n" +
			"}";

	@Override
	public Map<String, String> createSts(OssRegistryVo registryVo, TempSignCreateParam tempSignCreateParam) {
		Long durationSecond;
		// A missing parameter or a duration of zero or less falls back to 60 seconds. A missing
		// parameter still fails the token check just below.
		if(tempSignCreateParam == null || tempSignCreateParam.getDurationSecond() <= 0L){
			durationSecond = 60L;
		}else {
			durationSecond = tempSignCreateParam.getDurationSecond();
		}

		String srcToken = tempSignCreateParam == null ? null : tempSignCreateParam.getToken();
		if(StringUtils.isBlank(srcToken)){
			throw new RuntimeException("tempSignCreateParam.token could not be blank");
		}
		// the token is written as an escaped JSON string literal
		String reqBody = STS_REQ.replace("\"{{token}}\"", JSON.toJSONString(srcToken)).replace("{{duration}}", durationSecond.toString());
		//逻辑走到这里说明必须要发请求
		CloseableHttpClient client = HttpClients.createDefault();
		HttpPost httpPost = new HttpPost(STS_URL);
		StringEntity entity = null;
		try {
			entity = new StringEntity(reqBody);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		httpPost.setEntity(entity);
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json");
		CloseableHttpResponse response = null;
		try {
			try {
				response = client.execute(httpPost);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// Only status 200 is read. A 200 without a body returns null, and any other status
			// throws.
			if (response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 200) {
				HttpEntity respEntity = response.getEntity();
				if (respEntity != null) {
					try {
						String responseBody = EntityUtils.toString(respEntity);
						HuaweiStsResponse parse = JSON.parseObject(responseBody, HuaweiStsResponse.class);
						// Only the credential part of the parsed response is returned to the
						// caller.
						return parse.getCredential();
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
				return null;
			}
			throw new RuntimeException("http req fail, url=" + STS_URL);
		} finally {
			// The response and the client are closed on every path, including thrown exceptions.
			HttpClientUtils.closeQuietly(response);
			HttpClientUtils.closeQuietly(client);
		}
	}

	@Override
	public Logger getLogger() {
		return logger;
	}
}
