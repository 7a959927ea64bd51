/*
 * Boots the whole Spring application on a random port and checks over real HTTP that GET
 * /api/testapi answers exactly the text "test api successfully".
 */
package com.talvedor.test;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TestApiTest {

    /**
     * Bound to the random port, so a relative URL such as /api/testapi reaches the running server.
     */
    @Autowired
    private TestRestTemplate rest;

    @Test
    void testApiAnswers() {
        assertThat(rest.getForObject("/api/testapi", String.class)).isEqualTo("test api successfully");
    }
}
