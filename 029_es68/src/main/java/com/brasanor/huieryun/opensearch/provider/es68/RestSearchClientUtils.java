/*
 * Builds RestHighLevelClient instances from connection settings and caches each one under the
 * settings object's hashCode, so a later call whose settings give the same hash gets the same
 * client back. A new client is made by parsing every address into an HttpHost, adding basic
 * credentials, plus an SSL setup when the first address uses https, and then running the caller's
 * customizers on the builder.
 */
package com.brasanor.huieryun.opensearch.provider.es68;

import com.brasanor.huieryun.opensearch.api.BuilderCustomizer;
import com.brasanor.huieryun.opensearch.vo.OpenSearchVo;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.nio.conn.ssl.SSLIOSessionStrategy;
import org.apache.http.ssl.SSLContextBuilder;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 客户端
 * 
 */
public final class RestSearchClientUtils {

	/**
	 * Keyed by OpenSearchVo.hashCode(), so any two settings objects with equal hash codes share
	 * one client.
	 */
	private static Map<Integer, RestHighLevelClient> clientMap = new ConcurrentHashMap<>(1);

	/**
	 * 创建Client
	 */
	public static RestHighLevelClient createClient(OpenSearchVo openSearchVo) {
		// The emptiness test only skips the lookup on the first call; get alone would also return
		// null.
		if (!clientMap.isEmpty()) {
			RestHighLevelClient c = clientMap.get(openSearchVo.hashCode());
			if (c != null) {
				return c;
			}
		}
		String[] addresses = openSearchVo.getAddresses();
		if (addresses == null || addresses.length == 0) {
			throw new RuntimeException("连接地址[addresses]不能为空");
		}
		HttpHost[] httpHost = Arrays.stream(addresses).map(HttpHost::create).toArray(HttpHost[]::new);
		RestClientBuilder restClientBuilder = RestClient.builder(httpHost);
		setHttpClientConfigCallback(openSearchVo, addresses, restClientBuilder);
		List<BuilderCustomizer> customizers = openSearchVo.getCustomizers();
		// Customizers run after the credentials callback has been set, so a customizer that sets
		// its own HttpClientConfigCallback replaces that one.
		if (!CollectionUtils.isEmpty(customizers)) {
			customizers.forEach(customizer -> customizer.customize(restClientBuilder));
		}
		RestHighLevelClient restHighLevelClient = new RestHighLevelClient(restClientBuilder);
		clientMap.put(openSearchVo.hashCode(), restHighLevelClient);
		return restHighLevelClient;
	}

	private static void setHttpClientConfigCallback(OpenSearchVo openSearchVo, String[] addresses,
			RestClientBuilder restClientBuilder) {
		// With no access key, no callback is set and the client connects without credentials.
		if (StringUtils.hasText(openSearchVo.getAccessKey())) {
			final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			credentialsProvider.setCredentials(AuthScope.ANY,
					new UsernamePasswordCredentials(openSearchVo.getAccessKey(), openSearchVo.getSecret()));
			// Only the first address's scheme decides whether the SSL setup is applied, and it is
			// applied to all hosts.
			if (addresses[0].startsWith("https://")) {
				SSLContext sslContext;
				try {
					SSLContextBuilder builder = new SSLContextBuilder();
					// The context is built with the "SSL" protocol name and a fresh SecureRandom;
					// either checked failure becomes a RuntimeException.
					builder.setProtocol("SSL");
					builder.setSecureRandom(new SecureRandom());
					sslContext = builder.build();
				} catch (NoSuchAlgorithmException | KeyManagementException e) {
					throw new RuntimeException("Get SSLContext failed", e);
				}

				SSLIOSessionStrategy sslStrategy = new SSLIOSessionStrategy(sslContext);

				// The callback installs the credentials, the SSL context and the matching session
				// strategy on the async HTTP client builder.
				restClientBuilder.setHttpClientConfigCallback(b -> {
					b.setDefaultCredentialsProvider(credentialsProvider);
					b.setSSLContext(sslContext);
					b.setSSLStrategy(sslStrategy);
					return b;
				});
			} else {
				restClientBuilder
						.setHttpClientConfigCallback(b -> b.setDefaultCredentialsProvider(credentialsProvider));
			}
		}
	}

}
