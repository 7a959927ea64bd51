// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension;

/** Base of the host's extensions: carries the metadata. */
public abstract class AbstractExtension implements Extension {

    private Metadata metadata = new Metadata();

    @Override
    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }
}
