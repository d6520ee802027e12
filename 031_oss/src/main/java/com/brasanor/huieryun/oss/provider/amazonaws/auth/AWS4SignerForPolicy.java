/*
 * Builds the parts of a browser POST upload signed with AWS Signature Version 4: the credential
 * scope, the Base64 policy document and its hex signature. Callers should pass the same
 * currentTime to all three methods, and the credential from getXAmzCredential to getPolicy. That
 * way the credential, the policy's x-amz-date and the derived signing key all use the same date.
 */
package com.brasanor.huieryun.oss.provider.amazonaws.auth;

import com.brasanor.huieryun.oss.provider.amazonaws.util.BinaryUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.TimeZone;

/**
 * AWS4 签名：生成 POST 上传策略及其签名
 */
public class AWS4SignerForPolicy extends AWS4SignerBase {
    private static final String X_AMZ_ALGORITHM = "AWS4-HMAC-SHA256";
    private static final String HMAC_SHA256 = "HmacSHA256";
    private static final String WHITE_SPACE = "";
    private static final String CR = "\r";
    private static final String LF = "\n";
    private static final String UTF_8 = "UTF-8";
    private static final String BACKSLASH = "/";
    /**
     * This static formatter is shared by all threads, so getPolicy formats under a lock on it. The
     * static block pins it to UTC to match the literal Z.
     */
    private static final SimpleDateFormat SF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final Base64.Encoder BASE64_ENCODER = Base64.getEncoder();

    static {
        SF.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private static final String POLICY_DOCUMENT_TEMPLET = "{ \"expiration\": \"%s\",\n" +
            "  \"conditions\": [\n" +
            "    {\"bucket\": \"%s\"},\n" +
            "    [\"starts-with\", \"$key\", \"%s\"],\n" +
            "    {\"acl\": \"%s\"},\n\n" +
            "    {\"x-amz-credential\": \"%s\"},\n" +
            "    {\"x-amz-algorithm\": \"%s\"},\n" +
            "    {\"x-amz-date\": \"%s\"}\n" +
            "  ]\n" +
            "}";

    public AWS4SignerForPolicy(String serviceName, String regionName) {
        super(null, null, serviceName, regionName);
    }

    public String getXAmzCredential(long currentTime, String awsAccessKey) {
        // Yields accessKey/date/region/service/aws4_request, with the date taken from currentTime
        // through the base class's date-stamp format.
        return new StringBuilder().append(awsAccessKey)
                .append(BACKSLASH).append(dateStampFormat.format(currentTime))
                .append(BACKSLASH).append(regionName)
                .append(BACKSLASH).append(serviceName)
                .append(BACKSLASH).append("aws4_request")
                .toString();
    }

    public String getPolicy(String bucketName, String dir, String acl, String xAmzCredential, long currentTime) {
        String expiration;
        synchronized (SF) {
            // The expiration is the supplied time itself, and that same value also fills
            // x-amz-date.
            expiration = SF.format(currentTime);
        }
        String policyDocument = String.format(POLICY_DOCUMENT_TEMPLET, expiration,
                bucketName, dir, acl, xAmzCredential, X_AMZ_ALGORITHM, dateTimeFormat.format(currentTime));
        try {
            String policy = BASE64_ENCODER.encodeToString(policyDocument.getBytes(UTF_8));
            // Strips any line breaks so the policy stays one unbroken Base64 string.
            policy = policy.replaceAll(LF, WHITE_SPACE);
            policy = policy.replaceAll(CR, WHITE_SPACE);
            return policy;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public String computeSignature(String awsSecretKey, String policy, long currentTime) {
        // Turns the time into the same date stamp the credential uses, so key derivation and
        // credential scope agree.
        return computeSignature(awsSecretKey, policy, dateStampFormat.format(currentTime));
    }

    private String computeSignature(String awsSecretKey, String stringToSign, String currentDate) {
        // Step 1. derive signing key：
        byte[] kSecret = ("AWS4" + awsSecretKey).getBytes();
        // Each step uses the previous result as the HMAC key and the next scope part as data,
        // chaining from the secret through date, region and service to aws4_request.
        byte[] kDate = sign(currentDate, kSecret, HMAC_SHA256);
        byte[] kRegion = sign(regionName, kDate, HMAC_SHA256);
        byte[] kService = sign(serviceName, kRegion, HMAC_SHA256);
        byte[] kSigning = sign("aws4_request", kService, HMAC_SHA256);

        // Step 2. calculate signature
        byte[] signature = sign(stringToSign, kSigning, HMAC_SHA256);
        // Step 3. convert to Hex
        return BinaryUtils.toHex(signature);
    }
}
