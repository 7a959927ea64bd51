// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.core.extension.attachment;

import run.halo.app.extension.AbstractExtension;

/** A file kept by the host; the stand-in knows only its permalink. */
public class Attachment extends AbstractExtension {

    private String permalink;

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }
}
