package org.springframework.boot.autoconfigure.zjs.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.zjs.ZjsSpringBootStarterApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.web.client.RestTemplate;

/**
 * Example host app of the README: imports the starter; its controller validates what it gets, and
 * its RestTemplate calls are logged by the aspect.
 */
@SpringBootApplication
@Import(ZjsSpringBootStarterApplication.class)
public class ZjsExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ZjsExampleApplication.class, args);
    }

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }
}
