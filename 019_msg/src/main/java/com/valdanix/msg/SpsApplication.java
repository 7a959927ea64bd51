/*
 * Starts the Spring Boot context, which scans this package and its subpackages for the publisher
 * and subscriber beans.
 */
package com.valdanix.msg;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SpsApplication {
	public static void main(String[] args) {
		SpringApplication.run(SpsApplication.class, args);
	}
	
}
