/*
 * Checks that, with rich text enabled, the XSS filter keeps allowed markup such as <b> but removes
 * the script element and its content, rather than escaping the whole value.
 */
package io.github.velvolix.web;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"xss.enabled=true", "xss.is-include-rich-text=true"})
class RichTextXssTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void richTextKeepsSafeMarkupAndLosesScript() {
        assertThat(this.rest.getForObject("/echo?q={q}", String.class, "<b>hi</b><script>alert(1)</script>"))
                .isEqualTo("<b>hi</b>");
    }
}
