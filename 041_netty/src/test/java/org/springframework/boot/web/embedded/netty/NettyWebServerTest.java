/*
 * Starting a server whose port is overridden to 45123 must publish that port, the name
 * NettyWebServer and the Spring Boot version through the agent's public API. After that info is
 * cleared, a start whose getPort throws must neither propagate the exception nor report anything.
 */
package org.springframework.boot.web.embedded.netty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.tingyun.agent.proxy.AgentProxy;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootVersion;

class NettyWebServerTest {

    @Test
    void startReportsPortAndFrameworkToAgentAndSurvivesAFailingReport() {
        new NettyWebServer() {
            @Override
            public int getPort() {
                return 45123;
            }
        }.start();
        assertEquals(45123, AgentProxy.publicApi.getAppFrameworkPort());
        assertEquals("NettyWebServer", AgentProxy.publicApi.getFrameworkName());
        assertEquals(SpringBootVersion.getVersion(), AgentProxy.publicApi.getFrameworkVersion());

        // Clears the name, so the later null check shows that the second start reported nothing.
        AgentProxy.publicApi.setFrameworkInfo(null, null);
        new NettyWebServer() {
            @Override
            public int getPort() {
                throw new IllegalStateException("no port yet");
            }
        }.start();
        assertNull(AgentProxy.publicApi.getFrameworkName());
    }
}
