/*
 * Wraps every gRPC call so that some calls fail on purpose. A call fails when the request
 * context's test stub is "UNAVAILABLE", or when a random draw falls under the chaos fraction. A
 * failing call first gets an UNAVAILABLE error sent to the client. A coin flip then decides
 * whether it returns at once or still runs the normal wrapped call. The chaos fraction is read
 * once from a system property, and useTestService tells whether this service should be used.
 */
package com.elverel.connect.util;

import com.elverel.connect.grpc.GrpcProtocolService;
import com.elverel.connect.grpc.ProtocolServerInterceptor;
import com.elverel.connect.service.ProtocolService;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;
import io.micrometer.core.instrument.Tags;

import java.security.SecureRandom;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GRPC service that does a few tests based on properties from the given request context.
 */
public class IntegrationTestGrpcProtocolService extends GrpcProtocolService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(IntegrationTestGrpcProtocolService.class);
    public static final String TESTSERVICE_ENABLED = "protocolserver.testService.enabled";
    public static final String PROTOCOLSERVER_TEST_CHAOS = "protocolserver.test.chaos";
    /**
     * Fraction from 0 to 1, compared with nextDouble in shouldCauseChaos. For example, 0.1 fails
     * about one call in ten, 0 never fails a call and 1 or more fails every call.
     */
    private static final double PERCENT_CHAOS;

    private SecureRandom m_random;

    static
    {
        // Parsed once at class load, defaulting to 0. A non-numeric value makes Double.parseDouble
        // throw during class initialization.
        PERCENT_CHAOS = Double.parseDouble(System.getProperty(PROTOCOLSERVER_TEST_CHAOS, "0"));
    }
    public IntegrationTestGrpcProtocolService(ProtocolService protocolService, Tags tags)
    {
        super(protocolService, tags);
        m_random = new SecureRandom();
    }

    public static boolean useTestService()
    {
        // Enabled when the test-service property is "true" in any case. It is also enabled when
        // the chaos property is merely present, even as "0".
        return Boolean.valueOf(System.getProperty(TESTSERVICE_ENABLED)) || System.getProperties().containsKey(PROTOCOLSERVER_TEST_CHAOS);
    }

    @Override
    protected <ReqT, RespT> void wrap(
        StreamObserver<RespT> responseObserver,
        String callName,
        long protocolId,
        boolean exclusive,
        IAction action)
    {
        // defaultString turns a null context value into an empty string, so the equals check and
        // the log lines never see null.
        String localRequest = StringUtils.defaultString(ProtocolServerInterceptor.CONTEXT_LOCAL_REQUEST.get());
        String testStub = StringUtils.defaultString(ProtocolServerInterceptor.CONTEXT_TEST_STUB.get());

        // Drawn on every call, before the failure check. It only matters for calls that fail.
        boolean processRequest = m_random.nextDouble() < 0.5;
        if (testStub.equals("UNAVAILABLE") || shouldCauseChaos())
        {
            responseObserver.onError(Status.UNAVAILABLE.withDescription("Return unavailable for test").asException());
            if (!processRequest)
            {
                LOGGER.warn("Return unavailable for local request {} /{} without processing request.",
                    localRequest, callName);
                return;
            }

            LOGGER.warn("Return unavailable for local request {} /{}, request will still be processed.",
                localRequest, callName);
        }

        // Run call afterward
        super.wrap(responseObserver, callName, protocolId, exclusive, action);
    }

    // True with the probability given by PERCENT_CHAOS.
    private boolean shouldCauseChaos()
    {
        // If PERCENT_CHAOS  is set, decide if we should return unavailable this request.
        if (m_random.nextDouble() < PERCENT_CHAOS)
        {
            return true;
        }

        return false;
    }
}
