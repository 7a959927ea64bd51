// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension;

/** An object kept in the host's extension store, named by its metadata. */
public interface Extension {

    MetadataOperator getMetadata();
}
