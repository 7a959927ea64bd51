/*
 * Spring Boot entry point that also runs two scheduled jobs: process metric collection and the
 * batch sends through GrpcClient. Both jobs use a fixed delay, so a run starts only after the
 * previous one has finished. The first run of each job also waits one full interval after startup.
 */
package io.arenadata.adcc;

import io.arenadata.adcc.agent.grpc.GrpcClient;
import io.arenadata.adcc.agent.metrics.executor.ProcessMetricExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationPropertiesScan;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * Starts the agent: the utility gRPC service, process metric collection and the batch sends to
 * the collectors.
 */
@SpringBootApplication
@EnableScheduling
@ConfigurationPropertiesScan
public class AdccAgentApplication {
    private final ProcessMetricExecutor processMetricExecutor;
    private final GrpcClient grpcClient;

    public AdccAgentApplication(final ProcessMetricExecutor processMetricExecutor, final GrpcClient grpcClient) {
        this.processMetricExecutor = processMetricExecutor;
        this.grpcClient = grpcClient;
    }

    public static void main(String[] args) {
        SpringApplication.run(AdccAgentApplication.class, args);
    }

    /**
     * Declared static so Spring can create the pool without first building this class, whose
     * constructor needs other beans. The pool has a fixed size of 4 threads.
     */
    @Bean("grpcExecutorService")
    public static ExecutorService grpcExecutorService() {
        return Executors.newFixedThreadPool(4);
    }

    /**
     * The same property sets both the delay and the initial delay, which default to 10000 ms.
     */
    @Scheduled(fixedDelayString = "${adcc-agent.process-metric.interval-ms:10000}",
            initialDelayString = "${adcc-agent.process-metric.interval-ms:10000}")
    public void collectProcessMetrics() {
        processMetricExecutor.execute();
    }

    /**
     * Sends are spaced 1000 ms apart by default, measured from the end of the previous send.
     */
    @Scheduled(fixedDelayString = "${adcc-agent.grpc.send-interval-ms:1000}",
            initialDelayString = "${adcc-agent.grpc.send-interval-ms:1000}")
    public void sendBatches() {
        grpcClient.send();
    }
}
