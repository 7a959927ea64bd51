/*
 * Under the "laptop" profile the same server beans run locally as in the fat setup. In addition, a
 * bean named remoteServiceProvider reaches the central server through ClientConfig's Hessian proxy
 * factory. The local services and the remote server's services therefore exist side by side in one
 * context.
 */
package de.ixnovo.Kai.client;

import de.ixnovo.Kai.server.KaiAppCtx;
import de.ixnovo.Kai.server.KaiCache;
import de.ixnovo.Kai.server.KaiCacheKeyGenerator;
import de.ixnovo.Kai.server.KaiSQLBean;
import de.ixnovo.Kai.server.KaiSSEPublisher;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.server.services.ServiceProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("laptop")
@ComponentScan({
        "de.ixnovo.Kai.server.services",
        "de.ixnovo.Kai.server.batch",
        "de.ixnovo.Kai.server.converter",
        "de.ixnovo.Kai.server.aspects"
})
@Import({
    KaiSQLBean.class,
    KaiCache.class,
    KaiAppCtx.class,
    KaiCacheKeyGenerator.class,
    KaiSSEPublisher.class
})
public class LaptopConfig {

    /** The central server the laptop synchronises with (server.* set from the sync settings). */
    @Bean("remoteServiceProvider")
    public ServiceProvider remoteServiceProvider() {
        // Each call builds a new proxy with its own cache, but Spring's default singleton scope
        // calls this method only once.
        return ClientConfig.remoteServiceProvider(Methods.getConnectionString());
    }
}
