package io.arenadata.tools.ssl_props_starter;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import lombok.Setter;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

/**
 * props: Пытаемся определить значения ssl-props до инициализации Spring-контекста
 * Что делает:
 * <p>
 * * Читает значения из Environment.
 * * Выставляет значения javax.net.ssl.* через System.setProperty(...), если ещё не выставлено.
 */
@Setter
public class SslPropsEnvironmentPostProcessor implements EnvironmentPostProcessor, Ordered {
    /**
     * Can be changed through the Lombok setter on order.
     */
    private static final int DEFAULT_ORDER = Ordered.HIGHEST_PRECEDENCE + 11;
    private static final String PREFIX = "ssl.props";

    private int order = DEFAULT_ORDER;

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment env, SpringApplication app) {
        // ====== общий тумблер ======
        boolean enabled = env.getProperty(PREFIX + ".enabled", Boolean.class, true);
        if (!enabled) {
            return;
        }

        boolean override = env.getProperty(PREFIX + ".override", Boolean.class, false);
        // With override on, existing javax.net.ssl values, -D flags included, are cleared first.
        // Keys not found below then stay unset instead of keeping their old value.
        if (override) {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
            System.clearProperty("javax.net.ssl.keyStore");
            System.clearProperty("javax.net.ssl.keyStorePassword");
            System.clearProperty("javax.net.ssl.keyStoreType");
            System.clearProperty("javax.net.ssl.keyPassword");
        }

        Map<String, String> toSet = new HashMap<>();

        // ====== явные бандлы ssl.props.* ======
        bindBlock(env, toSet, "javax.net.ssl.trustStore",
                "javax.net.ssl.trustStorePassword",
                "javax.net.ssl.trustStoreType");

        bindBlock(env, toSet, "javax.net.ssl.keyStore",
                "javax.net.ssl.keyStorePassword",
                "javax.net.ssl.keyStoreType",
                "javax.net.ssl.keyPassword");

        // ====== дефолтный бандл spring.ssl.bundle.jks.<name>.* ======
        String bundle = env.getProperty(PREFIX + ".bundle");
        if (StringUtils.hasText(bundle)) {
            String base = "spring.ssl.bundle.jks." + bundle + ".";
            putDefaultIfPresent(env, toSet, base + "truststore.location", "javax.net.ssl.trustStore");
            putDefaultIfPresent(env, toSet, base + "truststore.password", "javax.net.ssl.trustStorePassword");
            putDefaultIfPresent(env, toSet, base + "truststore.type", "javax.net.ssl.trustStoreType");

            putDefaultIfPresent(env, toSet, base + "keystore.location", "javax.net.ssl.keyStore");
            putDefaultIfPresent(env, toSet, base + "keystore.password", "javax.net.ssl.keyStorePassword");
            putDefaultIfPresent(env, toSet, base + "keystore.type", "javax.net.ssl.keyStoreType");
            putDefaultIfPresent(env, toSet, base + "key.password", "javax.net.ssl.keyPassword");

            putDefaultIfPresent(env, toSet, base + "trustStore", "javax.net.ssl.trustStore");
            putDefaultIfPresent(env, toSet, base + "trustStorePassword", "javax.net.ssl.trustStorePassword");
            putDefaultIfPresent(env, toSet, base + "trustStoreType", "javax.net.ssl.trustStoreType");

            putDefaultIfPresent(env, toSet, base + "keyStore", "javax.net.ssl.keyStore");
            putDefaultIfPresent(env, toSet, base + "keyStorePassword", "javax.net.ssl.keyStorePassword");
            putDefaultIfPresent(env, toSet, base + "keyStoreType", "javax.net.ssl.keyStoreType");
            putDefaultIfPresent(env, toSet, base + "keyPassword", "javax.net.ssl.keyPassword");
        }

        // ====== применяем в System.properties ======
        toSet.forEach((k, v) -> {
            if (!StringUtils.hasText(v)) return;
            if (!override && System.getProperty(k) != null) return; // уважаем ручные -D, если override=false
            String propertyValue = resolveLocation(v);
            System.setProperty(k, propertyValue);
        });
    }

    /**
     * Для каждого системного имени читает ключ из ssl.props.* по его последнему сегменту и пишет значение в outMap под тем же системным именем.
     */
    private void bindBlock(Environment env, Map<String, String> outMap,
                           String... systemNames) {
        // Unlike the class-level PREFIX, this key prefix ends with a dot.
        String keyPrefix = "ssl.props.";
        for (String sysName : systemNames) {
            // The leaf is the text after the last dot, e.g. javax.net.ssl.trustStoreType gives
            // trustStoreType.
            String leaf = sysName.substring(sysName.lastIndexOf('.') + 1);
            // допускаем два варианта ключей в yaml: camelCase и kebab-case
            Stream.of(leaf, toKebabCase(leaf))
                    .forEach(l -> putIfPresent(env, outMap, keyPrefix + l, sysName));
        }
    }

    /**
     * Puts a dash before each uppercase letter except at index 0 and lowercases it: trustStoreType
     * becomes trust-store-type.
     */
    private String toKebabCase(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (Character.isUpperCase(ch)) {
                if (i > 0) sb.append('-');
                sb.append(Character.toLowerCase(ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }


    /**
     * Если присутствует значение для propertyKey, то значение последнего пишется в outMap по ключу systemKey
     */
    private void putIfPresent(Environment env, Map<String, String> outMap, String propertyKey, String systemKey) {
        String val = env.getProperty(propertyKey);
        if (StringUtils.hasText(val)) {
            outMap.put(systemKey, val);
        }
    }

    private void putDefaultIfPresent(Environment env, Map<String, String> outMap, String propertyKey, String systemKey) {
        if (!outMap.containsKey(systemKey)) {
            putIfPresent(env, outMap, propertyKey, systemKey);
        }
    }

    // "file:" — убираем префикс;
    // "classpath:" — ищем ресурс и возвращаем путь к нему;
    // иначе (или если путь не определить) — возвращаем строку "как есть".
    private String resolveLocation(String loc) {
        // file:/etc/ks.jks becomes /etc/ks.jks.
        if (loc.startsWith("file:")) {
            return loc.substring("file:".length());
        }
        if (loc.startsWith("classpath:")) {
            String path = loc.substring("classpath:".length());
            // The lookup uses the context class loader, so the result depends on the thread
            // running post-processing.
            URL url = Thread.currentThread().getContextClassLoader().getResource(path);
            if (url == null) {
                // если не нашли, возвращаем исходное значение
                return loc;
            }
            try {
                // A jar: URI is opaque, so getPath returns null for it.
                String resolved = url.toURI().getPath();
                // у ресурса внутри jar путь не определяется
                return resolved != null ? resolved : loc;
            } catch (Exception ex) {
                // A URL that is not a valid URI also falls back to the original string.
                return loc;
            }
        }
        return loc;
    }
}
