/*
 * Checks only that the full application context starts without errors.
 */
package com.coder.asset.status.change;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class AssetStatusChageApplicationTests {

	@Test
	void contextLoads() {
	}

}
