/*
 * Decides the deployment type by whether a Spring Cloud discovery class can be found through this
 * enum's class loader.
 */
package com.brasanor.app;

/**
 * 〈应用所在的分布式容器〉<br>
 * 类路径上有Spring Cloud时为Spring Cloud，否则为EDAS。
 */
public enum DeployEnv {
    DEPLOY_ENV_EDAS,
    DEPLOY_ENV_SPRINGCLOUD;

    public static DeployEnv getDeployEnv() {
        try {
            // Passing false avoids initializing the class; only whether it can be found matters.
            Class.forName("org.springframework.cloud.client.discovery.DiscoveryClient", false,
                    DeployEnv.class.getClassLoader());
            return DEPLOY_ENV_SPRINGCLOUD;
        } catch (ClassNotFoundException e) {
            return DEPLOY_ENV_EDAS;
        }
    }
}
