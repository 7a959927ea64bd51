/*
 * Test that passes only when the full Spring application context loads without error.
 */
package com.ixrinor.xingmallorder;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class XingmallOrderApplicationTests {

    @Test
    void contextLoads() {
    }

}
