/*
 * Decides whether an installed app can move to the Store's latest release. evaluate takes the
 * Store application's latest release, compares versions using semver coercion, and checks the Halo
 * version against the release's requires range. blockers turns an Evaluation with an available
 * update into the reasons that update cannot be offered. Both rely on parse, and evaluate also
 * relies on isCompatible.
 */
package run.halo.appstore.update;

import java.util.ArrayList;
import java.util.List;

import org.semver4j.Semver;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import run.halo.appstore.application.ApplicationBlocker;
import run.halo.appstore.client.StoreApplication;

/**
 * Compares an installed app with the Store's latest release: whether it is newer, whether this
 * Halo version meets the release's requirement, and what keeps an upgrade from being offered.
 */
@Component
public class InstalledAppUpdatePolicy {

    public Evaluation evaluate(InstalledApp app, @Nullable StoreApplication store,
        String haloVersion) {
        // With no Store entry, compatibility is unknown (null) and nothing is downloadable or
        // upgradeable.
        if (store == null) {
            return new Evaluation(null, null, Status.NOT_IN_STORE, null, false, false, false);
        }
        var latest = store.latestRelease();
        // A Store entry with no release still reports whether the app is downloadable.
        if (latest == null) {
            return new Evaluation(null, null, Status.NO_RELEASE, null, store.downloadable(),
                false, false);
        }
        var compatible = isCompatible(haloVersion, latest.requires());
        var current = parse(app.currentVersion());
        var target = parse(latest.version());
        // An unparseable version on either side counts as not newer, so the status falls to
        // UP_TO_DATE. For example, current 1.0.0 and latest 1.1.0 give newer = true.
        var newer = current != null && target != null && target.isGreaterThan(current);
        // upgradeable needs newer, compatible, downloadable and not in development. The
        // inDevelopment field is true only when an update exists as well, which is why blockers
        // can report IN_DEVELOPMENT only for an available update.
        return new Evaluation(latest.version(), latest.requires(),
            newer ? Status.UPDATE_AVAILABLE : Status.UP_TO_DATE, compatible, store.downloadable(),
            newer && compatible && store.downloadable() && !app.inDevelopment(),
            newer && app.inDevelopment());
    }

    /**
     * Blockers only apply to an available update.
     */
    public List<ApplicationBlocker> blockers(Evaluation evaluation) {
        var blockers = new ArrayList<ApplicationBlocker>();
        // Any status other than UPDATE_AVAILABLE returns an empty list that is still mutable.
        if (evaluation.status() != Status.UPDATE_AVAILABLE) {
            return blockers;
        }
        // Boolean.TRUE.equals treats a null compatible as not compatible.
        if (!Boolean.TRUE.equals(evaluation.compatible())) {
            blockers.add(ApplicationBlocker.INCOMPATIBLE);
        }
        if (!evaluation.downloadable()) {
            blockers.add(ApplicationBlocker.NOT_DOWNLOADABLE);
        }
        if (evaluation.inDevelopment()) {
            blockers.add(ApplicationBlocker.IN_DEVELOPMENT);
        }
        return blockers;
    }

    /**
     * A release without a requirement fits every version; a version or requirement that does not
     * parse fits none.
     */
    public boolean isCompatible(String haloVersion, @Nullable String requires) {
        // hasText also treats a whitespace-only requires as absent, so "  " fits every Halo
        // version.
        if (!StringUtils.hasText(requires)) {
            return true;
        }
        var version = parse(haloVersion);
        // satisfies can throw on a requires string it can't read as a range; that throw becomes
        // false below.
        try {
            return version != null && version.satisfies(requires.trim());
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Nullable
    private Semver parse(@Nullable String version) {
        // coerce fills out partial versions, e.g. "1.2" becomes 1.2.0, and gives null when it
        // finds no version; blank input returns null before coerce is called.
        return StringUtils.hasText(version) ? Semver.coerce(version.trim()) : null;
    }

    public record Evaluation(@Nullable String latestVersion, @Nullable String requires,
                             Status status, @Nullable Boolean compatible, boolean downloadable,
                             boolean upgradeable, boolean inDevelopment) {
    }

    public enum Status {
        NOT_IN_STORE,
        NO_RELEASE,
        UP_TO_DATE,
        UPDATE_AVAILABLE
    }
}
