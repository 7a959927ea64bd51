/*
 * Checks that UrlEncoder leaves path-safe characters alone and percent-encodes the rest as
 * lowercase hex UTF-8 bytes.
 */
package org.springframework.boot.loader.net.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UrlEncoderTest {

    @Test
    void encodesOnlyWhatAPathNeeds() {
        String plain = "/a-b_c.d~e/f:g@h!$&'()*+,;=";
        // isSameAs: when nothing needs encoding, the very same String comes back.
        assertThat(UrlEncoder.encode(plain)).isSameAs(plain);
        assertThat(UrlEncoder.encode("a b/é/€")).isEqualTo("a%20b/%c3%a9/%e2%82%ac");
    }

    @Test
    void longPathsGrowTheBufferAndDecodeBack() {
        // Each "é " encodes to 9 characters (%c3%a9%20), so 500 copies give 4500, plus "x/".
        String path = "x/" + "é ".repeat(500);
        assertThat(URLDecoder.decode(UrlEncoder.encode(path), StandardCharsets.UTF_8)).isEqualTo(path);
    }
}
