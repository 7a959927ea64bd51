// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.search;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import lombok.Data;

/** One entry of the host's search index. */
@Data
public class HaloDocument {
    private String id;
    private String metadataName;
    private String title;
    private String description;
    private String content;
    private List<String> categories;
    private Map<String, String> annotations;
    private String ownerName;
    private String permalink;
    private String type;
    private boolean published;
    private boolean exposed;
    private boolean recycled;
    private Instant creationTimestamp;
    private Instant updateTimestamp;
}
