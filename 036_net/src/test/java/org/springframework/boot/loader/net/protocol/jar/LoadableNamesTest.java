package org.springframework.boot.loader.net.protocol.jar;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class LoadableNamesTest {

    @Test
    void acceptsClassNamesWithDotsSlashesAndEscapes() {
        assertThat(LoadableNames.isValidClassName("com.example.Foo$Bar")).isTrue();
        assertThat(LoadableNames.isValidClassName("com/example/Foo")).isTrue();
        assertThat(LoadableNames.isValidClassName("com.ex\\:ample.Foo")).isTrue();
    }

    @Test
    void rejectsEmptyRestrictedAndMalformedNames() {
        assertThat(LoadableNames.isValidClassName(null)).isFalse();
        assertThat(LoadableNames.isValidClassName("")).isFalse();
        assertThat(LoadableNames.isValidClassName("com.Foo;")).isFalse();
        assertThat(LoadableNames.isValidClassName("[Lcom.Foo")).isFalse();
        assertThat(LoadableNames.isValidClassName(".com.Foo")).isFalse();
        assertThat(LoadableNames.isValidClassName("com.Foo.")).isFalse();
        assertThat(LoadableNames.isValidClassName("com..Foo")).isFalse();
        assertThat(LoadableNames.isValidClassName("com:x.Foo")).isFalse();
        assertThat(LoadableNames.isValidClassName("com\\x.Foo")).isFalse();
        assertThat(LoadableNames.isValidClassName("com\u0001.Foo")).isFalse();
    }
}
