// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension;

import java.time.Instant;
import java.util.Map;
import java.util.Set;

public interface MetadataOperator {

    String getName();

    void setName(String name);

    Map<String, String> getAnnotations();

    void setAnnotations(Map<String, String> annotations);

    Instant getDeletionTimestamp();

    void setDeletionTimestamp(Instant deletionTimestamp);

    Set<String> getFinalizers();

    Long getVersion();

    void setVersion(Long version);
}
