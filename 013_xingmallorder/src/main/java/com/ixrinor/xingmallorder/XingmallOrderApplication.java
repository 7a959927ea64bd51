/*
 * Starts the Spring Boot application whose context holds the query controller.
 */
package com.ixrinor.xingmallorder;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Component scanning starts from this package and its subpackages, which picks up the controller.
 */
@SpringBootApplication
public class XingmallOrderApplication {

    public static void main(String[] args) {
        SpringApplication.run(XingmallOrderApplication.class, args);
    }

}
