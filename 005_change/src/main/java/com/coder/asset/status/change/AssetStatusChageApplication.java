/*
 * Starts the Spring Boot application, whose component scanning picks up the controller, service
 * and repository packages beneath this one.
 */
package com.coder.asset.status.change;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class AssetStatusChageApplication {

	public static void main(String[] args) {
		SpringApplication.run(AssetStatusChageApplication.class, args);
	}

}
