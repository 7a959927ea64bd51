/*
 * Starts the Spring Boot service, registers it with service discovery, and scans for Feign
 * interfaces so that the remote clients below become injectable beans.
 */
package com.coder.asset.status.change;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;

@SpringBootApplication
@EnableDiscoveryClient
@EnableFeignClients
public class AssetStatusChageApplication {

	public static void main(String[] args) {
		SpringApplication.run(AssetStatusChageApplication.class, args);
	}

}
