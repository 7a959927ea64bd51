/*
 * Starts the whole agent under Spring Boot with a random gRPC port and the metric and send timers
 * set to an hour, so the tests trigger the work themselves. A static in-process collector puts
 * each ProcessMetricSnapshot it receives into a queue. Its address and the tools path are
 * registered before the context starts. The tests check three things: one metric run reaches the
 * collector and is counted, startup has set an SSL system property, and the utility RPCs run the
 * external tools and report their output.
 */
package io.arenadata.adcc.agent;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import ADBCC.AdbUtilityServiceGrpc;
import ADBCC.adbUtilityService.AdbUtilityServiceModel;
import ADBCC.adccService.AdccServiceGrpc;
import ADBCC.agent.ProcessMetricSnapshot;

import com.google.protobuf.Empty;

import io.arenadata.adcc.agent.metrics.executor.ProcessMetricExecutor;
import io.arenadata.adcc.agent.provider.CounterServiceProvider;
import io.arenadata.adcc.agent.provider.LoadRatioProvider;
import io.arenadata.adcc.common.dto.LoadRatioInfo;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.nio.file.Paths;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.lognet.springboot.grpc.context.LocalRunningGrpcPort;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The agent as its start joins it, against a collector on a random port and the stand-in tools.
 */
@SpringBootTest(properties = {
        "grpc.port=0",
        "adcc-agent.process-metric.command-pattern=java",
        "adcc-agent.process-metric.interval-ms=3600000",
        "adcc-agent.grpc.send-interval-ms=3600000",
        "ssl.props.key-store-type=PKCS12"
})
class AgentApplicationTest {
    // This is static because the collector is built in a static method before the context exists.
    // The blocking queue lets the test wait for the asynchronous send.
    static final LinkedBlockingQueue<ProcessMetricSnapshot> RECEIVED = new LinkedBlockingQueue<>();
    static Server collector;

    @LocalRunningGrpcPort
    int agentPort;
    @Autowired
    ProcessMetricExecutor processMetricExecutor;
    @Autowired
    LoadRatioProvider loadRatioProvider;
    @Autowired
    CounterServiceProvider counters;

    @DynamicPropertySource
    static void collectorAndTools(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 picks a free port. The server is started here so its real port is known when the
        // property below is read.
        collector = ServerBuilder.forPort(0).addService(new AdccServiceGrpc.AdccServiceImplBase() {
            @Override
            public void createProcessMetric(ProcessMetricSnapshot request, StreamObserver<Empty> observer) {
                RECEIVED.add(request);
                observer.onNext(Empty.getDefaultInstance());
                observer.onCompleted();
            }
        }).build().start();
        registry.add("adcc-agent.grpc.servers.system", () -> "localhost:" + collector.getPort());
        registry.add("adcc-agent.utility.service.tools-path",
                () -> Paths.get("../stubs/adb-tools/bin").toAbsolutePath().normalize().toString());
    }

    @AfterAll
    static void stopCollector() throws Exception {
        collector.shutdownNow();
        // Startup writes this JVM-wide property, so it is cleared here to keep later test classes
        // in the same JVM from inheriting it.
        System.clearProperty("javax.net.ssl.keyStoreType");
    }

    @Test
    void shipsProcessMetricsOfThisMachineAndCountsThem() throws Exception {
        // Triggers one collection directly instead of waiting for the hour-long interval
        // configured above.
        processMetricExecutor.execute();

        ProcessMetricSnapshot snapshot = RECEIVED.poll(10, TimeUnit.SECONDS);
        assertThat(snapshot).isNotNull();
        assertThat(snapshot.getMetricsList()).isNotEmpty();
        // usec holds only the sub-second part of the stamp, so it must stay below one million.
        assertThat(snapshot.getStamp().getUsec()).isBetween(0, 999_999);
        ProcessMetricSnapshot.ProcessMetric metric = snapshot.getMetrics(0);
        assertThat(metric.getProcCount()).isPositive();
        assertThat(metric.getRss()).isPositive();
        assertThat(metric.getUptime()).isPositive();

        // The send is counted once the collector answers.
        for (int i = 0; i < 50 && counters.getOut().get("ProcessMetricSnapshot") == 0; i++) {
            Thread.sleep(100);
        }
        // Reading the load ratio resets the processed count, which is why the second get below
        // returns zero. Any earlier call to get would break the expected 1.
        LoadRatioInfo ratio = loadRatioProvider.get();
        // in is keyed by the collected object's name, AdccMetrics, while out is keyed by the sent
        // message's name.
        assertThat(ratio.in()).containsKey("AdccMetrics");
        assertThat(ratio.out()).containsEntry("ProcessMetricSnapshot", 1L);
        assertThat(ratio.processedMessages()).isEqualTo(1);
        assertThat(ratio.lastProcessedTime()).isNotNull();
        assertThat(loadRatioProvider.get().processedMessages()).isZero();
    }

    @Test
    void startAppliesTheSslSettings() {
        // The value comes from ssl.props.key-store-type in the test properties, which shows the
        // SSL settings reach system properties at startup.
        assertThat(System.getProperty("javax.net.ssl.keyStoreType")).isEqualTo("PKCS12");
    }

    @Test
    void utilityRpcsRunTheToolsAndReturnTheirOutput() {
        ManagedChannel channel = ManagedChannelBuilder.forAddress("localhost", agentPort).usePlaintext().build();
        try {
            AdbUtilityServiceGrpc.AdbUtilityServiceBlockingStub stub = AdbUtilityServiceGrpc.newBlockingStub(channel);
            // The write must come first, because the read below expects the value it stored,
            // apostrophe included.
            stub.gucWrite(AdbUtilityServiceModel.GUCWriteRequest.newBuilder()
                    .setName("agent_test_guc").setValue("it's 64MB").build());

            String response = stub.gucRead(AdbUtilityServiceModel.GUCReadRequest.newBuilder()
                    .setName("agent_test_guc").build()).getResponse();
            assertThat(response).contains("Coordinator value: it's 64MB");

            stub.adbReload(Empty.getDefaultInstance());

            // A failing tool ends the call with an error.
            assertThatThrownBy(() -> stub.gucRead(AdbUtilityServiceModel.GUCReadRequest.newBuilder()
                    .setName("agent_test_missing").build()))
                    .isInstanceOf(StatusRuntimeException.class);
        } finally {
            // Closing the channel in finally releases it even when an assertion fails.
            channel.shutdownNow();
        }
    }
}
