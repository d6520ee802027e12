/*
 * Starts the stand-ins for the object-storage providers' cloud services (see the other files of this package), on
 * 127.0.0.1 at fixed ports: Aliyun STS and Huawei IAM over TLS on 443 (names sts.aliyuncs.com and
 * iam.myhuaweicloud.com, resolved there by .ci/hosts), Aliyun Function Compute on 80, and the upload fronts of
 * S3Proxy: 9010 for Huawei OBS (S3Proxy 9000) and 9011 for Aliyun OSS (S3Proxy 9001).
 * Arguments: the PKCS12 key store holding the TLS key and its password (.ci/services makes both).
 */
package stubs.oss;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OssStandIns {
    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer cloud = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        cloud.setHttpsConfigurator(new HttpsConfigurator(tls));
        cloud.createContext("/v3.0/OS-CREDENTIAL/securitytokens", new HuaweiIamStandIn());
        cloud.createContext("/", new AliyunStsStandIn());
        start(cloud);

        HttpServer functions = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        functions.createContext("/2016-08-15/proxy/", new FunctionComputeStandIn());
        start(functions);

        HttpServer obs = HttpServer.create(new InetSocketAddress("127.0.0.1", 9010), 0);
        obs.createContext("/", new ObjectStoreFront(9000));
        start(obs);
        HttpServer oss = HttpServer.create(new InetSocketAddress("127.0.0.1", 9011), 0);
        oss.createContext("/", new ObjectStoreFront(9001));
        start(oss);
    }

    private static void start(HttpServer server) {
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }
}
