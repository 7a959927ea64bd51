/*
 * Wraps the embedded Netty server's start so that, after the wrapped start returns, the agent
 * records the server's port and Spring Boot version; any error while reporting is logged at debug
 * level instead of failing startup.
 */
package org.springframework.boot.web.embedded.netty;

import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;

import org.springframework.boot.SpringBootVersion;
import org.springframework.boot.web.server.WebServerException;

@Inspect
public abstract class NettyWebServer {
    public void start() throws WebServerException {
        // Run the instrumented server's own start() first, then report its port.
        Inspecter.callOriginal();
        try {
            AgentProxy.publicApi.setAppFrameworkPort(this.getPort());
            AgentProxy.publicApi.setFrameworkInfo("NettyWebServer", SpringBootVersion.getVersion());
        } catch (Throwable e) {
            AgentProxy.getAgent().getLogger().debug("NettyWebServer failed to set framework port, {}", new Object[]{e});
        }

    }

    /**
     * Read only after the wrapped start has run.
     */
    public abstract int getPort();
}
