/*
 * Starts the Spring Boot application, which picks up components from this package and the packages
 * below it.
 */
package com.mirario.romaapi;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class RomaapiApplication {

    public static void main(String[] args) {
        SpringApplication.run(RomaapiApplication.class, args);
    }
}
