/*
 * Starts the order service on a random port and expects a GET on /queryOrder to answer with the
 * exact text Query Success.
 */
package com.ixrinor.xingmallorder;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class QueryOrderTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void queryOrderAnswers() {
        assertThat(rest.getForObject("/queryOrder", String.class)).isEqualTo("Query Success");
    }
}
