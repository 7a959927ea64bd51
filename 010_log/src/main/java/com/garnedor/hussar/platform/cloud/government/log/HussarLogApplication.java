/*
 * Starts the log service as a Spring Boot application with service discovery enabled.
 */
package com.garnedor.hussar.platform.cloud.government.log;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;

/**
 * @Title: 日志启动
 **/
@SpringBootApplication
@EnableDiscoveryClient
public class HussarLogApplication {
    public static void main(String[] args) {
        // Using this class as the source makes component scanning start from its package; args can
        // override properties from the command line.
        SpringApplication.run(HussarLogApplication.class, args);
    }
}
