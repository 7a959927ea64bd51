/*
 * Spring configuration active only under the "fat" profile. It scans the server services and
 * aspects packages and imports the SQL, cache, application-context, cache-key and SSE publisher
 * beans into the same context.
 */
package de.ixnovo.Kai.utils.sapExport;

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
@Profile("fat")
@ComponentScan(value = { "de.ixnovo.Kai.server.services", "de.ixnovo.Kai.server.aspects" })
@Import({
        KaiSQLBean.class,
        KaiCache.class,
        KaiAppCtx.class,
        KaiCacheKeyGenerator.class,
        KaiSSEPublisher.class,
})

public class FatConfig {
}
