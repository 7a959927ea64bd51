// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension.controller;

import java.time.Duration;

/** Brings one extension, named in the request, to the state its spec asks for. */
public interface Reconciler<R> {

    Result reconcile(R request);

    Controller setupWith(ControllerBuilder builder);

    record Request(String name) {
    }

    /** reEnqueue asks for another run of the same request after retryAfter. */
    record Result(boolean reEnqueue, Duration retryAfter) {

        public static Result doNotRetry() {
            return new Result(false, null);
        }
    }
}
