package com.brasanor.huieryun.app;

import com.brasanor.huieryun.oss.config.root.RootContextConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * 〈程序入口〉<br>
 * 启动后各starter经自动配置接入本机的服务。
 */
@SpringBootApplication
@Import(RootContextConfig.class)
public class Application {
    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
