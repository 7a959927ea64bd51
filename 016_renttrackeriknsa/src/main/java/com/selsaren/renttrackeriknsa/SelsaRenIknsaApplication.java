/*
 * Starts the Spring Boot application; the annotation turns on auto-configuration and component
 * scanning of this package and its subpackages, which picks up the controllers, services and
 * repositories.
 */
package com.selsaren.renttrackeriknsa;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SelsaRenIknsaApplication {

    public static void main(String[] args) {
        SpringApplication.run(SelsaRenIknsaApplication.class, args);
    }

}
