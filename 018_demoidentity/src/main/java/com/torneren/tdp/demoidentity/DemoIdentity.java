/*
 * Starts the Spring Boot application that runs the demo sign-in and OAuth 2.0 authorization
 * server.
 */
package com.torneren.tdp.demoidentity;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DemoIdentity {

    public static void main(String[] args) {
        SpringApplication.run(DemoIdentity.class, args);
    }
}
