/*
 * Registers the four dubbo property classes as beans, binds them from the environment, prints each
 * one's toString and then closes the context. The property tests use this class as their only
 * configuration.
 */
package org.springframework.boot.dubbo;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.dubbo.autoconfigure.DubboConsumer;
import org.springframework.boot.dubbo.autoconfigure.DubboProtocol;
import org.springframework.boot.dubbo.autoconfigure.DubboProvider;
import org.springframework.boot.dubbo.autoconfigure.DubboRegistry;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Example host app of the README: binds the dubbo.* properties and prints them.
 */
@SpringBootApplication
@EnableConfigurationProperties({DubboConsumer.class, DubboProvider.class, DubboProtocol.class, DubboRegistry.class})
public class DubboExampleApplication {

    public static void main(String[] args) {
        // Try-with-resources closes the context right after printing, so the app does not stay
        // running.
        try (ConfigurableApplicationContext ctx = SpringApplication.run(DubboExampleApplication.class, args)) {
            System.out.println(ctx.getBean(DubboConsumer.class));
            System.out.println(ctx.getBean(DubboProvider.class));
            System.out.println(ctx.getBean(DubboProtocol.class));
            System.out.println(ctx.getBean(DubboRegistry.class));
        }
    }
}
