// Stand-in: a collector server of the monitoring system, which 025_arenadata's agent sends to.
// It keeps every batch it receives in memory and prints it; it does no storage or analysis.
package io.arenadata.adcc.collector;

import ADBCC.adccService.AdccServiceGrpc;
import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.SpillSnapshot;

import com.google.protobuf.Empty;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollectorServer extends AdccServiceGrpc.AdccServiceImplBase {
    private final List<Message> received = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9095;
        Server server = ServerBuilder.forPort(port).addService(new CollectorServer()).build().start();
        System.out.println("Collector stand-in listening on port " + server.getPort());
        server.awaitTermination();
    }

    public List<Message> getReceived() {
        return received;
    }

    private void keep(String rpc, Message batch, StreamObserver<Empty> observer) {
        received.add(batch);
        System.out.println("[" + received.size() + "] " + rpc + ": " + batch.getDescriptorForType().getName()
                + "\n" + TextFormat.printer().printToString(batch));
        System.out.flush();
        observer.onNext(Empty.getDefaultInstance());
        observer.onCompleted();
    }

    @Override
    public void createQueries(AdccServiceModel.Queries request, StreamObserver<Empty> observer) {
        keep("createQueries", request, observer);
    }

    @Override
    public void updateQueries(AdccServiceModel.QueryStatuses request, StreamObserver<Empty> observer) {
        keep("updateQueries", request, observer);
    }

    @Override
    public void createNodeMetrics(AdccServiceModel.NodeMetrics request, StreamObserver<Empty> observer) {
        keep("createNodeMetrics", request, observer);
    }

    @Override
    public void createPlans(AdccServiceModel.Plans request, StreamObserver<Empty> observer) {
        keep("createPlans", request, observer);
    }

    @Override
    public void updatePlans(AdccServiceModel.NodeStatuses request, StreamObserver<Empty> observer) {
        keep("updatePlans", request, observer);
    }

    @Override
    public void updateResourceGroups(AdccServiceModel.TransactionResourceGroups request, StreamObserver<Empty> observer) {
        keep("updateResourceGroups", request, observer);
    }

    @Override
    public void createOrUpdateTxns(AdccServiceModel.TransactionStatuses request, StreamObserver<Empty> observer) {
        keep("createOrUpdateTxns", request, observer);
    }

    @Override
    public void createProcessMetric(ProcessMetricSnapshot request, StreamObserver<Empty> observer) {
        keep("createProcessMetric", request, observer);
    }

    @Override
    public void processSpills(SpillSnapshot request, StreamObserver<Empty> observer) {
        keep("processSpills", request, observer);
    }

    @Override
    public void addMetricCounters(AdccServiceModel.MetricCounters request, StreamObserver<Empty> observer) {
        keep("addMetricCounters", request, observer);
    }

    @Override
    public void saveShortQueryGroup(AdccServiceModel.ShortQueryGroup request, StreamObserver<Empty> observer) {
        keep("saveShortQueryGroup", request, observer);
    }
}
