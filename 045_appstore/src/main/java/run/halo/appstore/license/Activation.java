package run.halo.appstore.license;

import java.time.Instant;

import lombok.Data;

import run.halo.app.extension.AbstractExtension;

/**
 * The license activation of one Store application on this instance. The spec says where the
 * activation code comes from; the status is what the reconciler made of it.
 */
public class Activation extends AbstractExtension {

    private Spec spec = new Spec();

    private Status status = new Status();

    public Spec getSpec() {
        return spec;
    }

    public void setSpec(Spec spec) {
        this.spec = spec;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Data
    public static class Spec {
        private String appName;
        private Source source;
        /** The code itself, for source raw. */
        private String rawCode;
        /** The Store license to generate the code from, for source account. */
        private String licenseName;
        /** The Pro activation, for source pro_activation. */
        private String proActivationName;
    }

    @Data
    public static class Status {
        private State state;
        private String activationCode;
        private Instant synchronizesAt;
        private Instant expiresAt;
        private String failureReason;
        private String failureMessage;
        private int retries;
    }

    public enum Source {
        raw,
        account,
        pro_activation
    }

    public enum State {
        active,
        expired,
        unknown
    }
}
