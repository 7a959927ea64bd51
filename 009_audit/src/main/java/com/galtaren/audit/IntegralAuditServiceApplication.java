/*
 * Starts the audit service as a Spring Boot application, with component scanning and
 * auto-configuration rooted at this package and its subpackages.
 */
package com.galtaren.audit;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class IntegralAuditServiceApplication {

    public static void main(String[] args) {
        SpringApplication.run(IntegralAuditServiceApplication.class, args);
    }

}
