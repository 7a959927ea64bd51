/*
 * Hosts the filters for the tests. One GET handler returns the q parameter, and one POST handler
 * returns the JSON body it received.
 */
package io.github.velvolix.web;

import io.github.velvolix.web.configuration.FilterConfiguration;

import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example host app of the README: imports the filters and echoes what it receives.
 */
@SpringBootApplication
@Import(FilterConfiguration.class)
@RestController
public class WebExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(WebExampleApplication.class, args);
    }

    /**
     * Both paths share one handler, so tests can compare a cleaned path with an excluded one. q is
     * required, so a request without it fails.
     */
    @GetMapping({"/echo", "/raw/echo"})
    public String echo(@RequestParam String q) {
        return q;
    }

    /**
     * The body is read from the request stream and bound as a JSON object, so a body that is not
     * an object is rejected.
     */
    @PostMapping("/echo")
    public Map<String, Object> echoBody(@RequestBody Map<String, Object> body) {
        return body;
    }
}
