/*
 * Under the "fat" profile the server side runs inside the client process. The server's service,
 * aspect, batch and converter packages are scanned, and the SQL, cache, application-context,
 * key-generator and SSE classes are imported, so services are local beans rather than
 * ClientConfig's Hessian proxies.
 */
package de.ixnovo.Kai.client;

import de.ixnovo.Kai.server.KaiAppCtx;
import de.ixnovo.Kai.server.KaiCache;
import de.ixnovo.Kai.server.KaiCacheKeyGenerator;
import de.ixnovo.Kai.server.KaiSQLBean;
import de.ixnovo.Kai.server.KaiSSEPublisher;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile({"fat"})
@ComponentScan({
    "de.ixnovo.Kai.server.services",
    "de.ixnovo.Kai.server.aspects",
    "de.ixnovo.Kai.server.batch",
    "de.ixnovo.Kai.server.converter"
})
@Import({
    KaiSQLBean.class,
    KaiCache.class,
    KaiAppCtx.class,
    KaiCacheKeyGenerator.class,
    KaiSSEPublisher.class
})
public class FatConfig {
}
