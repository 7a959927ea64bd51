package run.halo.appstore.installation;

import java.util.List;

import org.springframework.lang.Nullable;

public record InstallationTargetPreparationRequest(InstallationTargetIntent intent,
                                                   @Nullable Selection selection,
                                                   List<Confirmation> confirmations) {

    /**
     * The asset chosen from a NeedsSelection answer with that answer's revision.
     */
    public record Selection(String assetName, String selectionRevision) {
    }

    /**
     * A reason confirmed for the target revision of a NeedsConfirmation answer.
     */
    public record Confirmation(InstallationConfirmationReason reason, String targetRevision) {
    }
}
