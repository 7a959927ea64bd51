package io.github.velvolix.web;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "context.enabled=true", "context.ignores=/raw/**",
        "xss.enabled=true", "xss.excludes=/raw/**",
        "cors.enabled=true", "cors.allowed-origin=http://a.test"})
class FiltersTest {

    private static final String SCRIPT = "<b>hi</b><script>alert(1)</script>";

    @Autowired
    private TestRestTemplate rest;

    @Test
    void contextFilterLogsJsonBodyThatStaysReadable(CapturedOutput output) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The echoed body must equal what was sent, which shows that the controller can still read
        // the body after it was logged.
        ResponseEntity<String> res = this.rest.postForEntity("/echo?b=2", new HttpEntity<>("{\"a\":\"1\"}", headers), String.class);
        assertThat(res.getBody()).isEqualTo("{\"a\":\"1\"}");
        // The log merges the body's fields with the query parameter b into one params object.
        assertThat(output).contains("method:POST").contains("uri:/echo").contains("\"a\":\"1\"")
                .contains("\"b\":\"2\"").contains("status:200");
        // A JSON array cannot bind to the controller's Map parameter, so the request fails with
        // 400. The log shows the non-object body under an empty key.
        this.rest.postForEntity("/echo", new HttpEntity<>("[1,2]", headers), String.class);
        assertThat(output).contains("params:{\"\":\"[1,2]\"}").contains("status:400");
    }

    @Test
    void xssEscapesParametersButNotOnExcludedOrIgnoredPaths(CapturedOutput output) {
        // RestTemplate URL-encodes the template variable, so the filter sees the raw script text
        // and escapes every angle bracket.
        assertThat(this.rest.getForObject("/echo?q={q}", String.class, SCRIPT))
                .isEqualTo("&lt;b&gt;hi&lt;/b&gt;&lt;script&gt;alert(1)&lt;/script&gt;");
        assertThat(this.rest.getForObject("/raw/echo?q={q}", String.class, SCRIPT)).isEqualTo(SCRIPT);
        // The log holds the cleaned path but not the ignored one.
        assertThat(output).contains("uri:/echo").doesNotContain("uri:/raw/echo");
    }

    @Test
    void corsAnswersPreflightForTheAllowedOriginOnly() {
        HttpHeaders headers = new HttpHeaders();
        headers.setOrigin("http://a.test");
        headers.setAccessControlRequestMethod(HttpMethod.GET);
        ResponseEntity<String> ok = this.rest.exchange("/echo", HttpMethod.OPTIONS, new HttpEntity<>(headers), String.class);
        // A preflight from the allowed origin gets that origin echoed back in the allow-origin
        // header.
        assertThat(ok.getHeaders().getAccessControlAllowOrigin()).isEqualTo("http://a.test");
        headers.setOrigin("http://b.test");
        ResponseEntity<String> denied = this.rest.exchange("/echo", HttpMethod.OPTIONS, new HttpEntity<>(headers), String.class);
        // Any other origin is refused with 403 and gets no allow-origin header.
        assertThat(denied.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(denied.getHeaders().getAccessControlAllowOrigin()).isNull();
    }
}
