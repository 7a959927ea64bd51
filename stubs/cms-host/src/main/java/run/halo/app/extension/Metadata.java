// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension;

import java.time.Instant;
import java.util.Map;
import java.util.Set;

/**
 * Holds only name, annotations, deletion timestamp, finalizers and version, while the host's
 * Metadata also carries labels, a generated name and a creation timestamp.
 */
public class Metadata implements MetadataOperator {

    private String name;
    private Map<String, String> annotations;
    private Instant deletionTimestamp;
    private Set<String> finalizers;
    private Long version;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Map<String, String> getAnnotations() {
        return annotations;
    }

    @Override
    public void setAnnotations(Map<String, String> annotations) {
        this.annotations = annotations;
    }

    @Override
    public Instant getDeletionTimestamp() {
        return deletionTimestamp;
    }

    @Override
    public void setDeletionTimestamp(Instant deletionTimestamp) {
        this.deletionTimestamp = deletionTimestamp;
    }

    @Override
    public Set<String> getFinalizers() {
        return finalizers;
    }

    public void setFinalizers(Set<String> finalizers) {
        this.finalizers = finalizers;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    @Override
    public void setVersion(Long version) {
        this.version = version;
    }
}
