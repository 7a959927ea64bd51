package run.halo.appstore.license;

import run.halo.app.extension.AbstractExtension;

/**
 * A license as the license server returns it; a generated code is in the annotation
 * store.halo.run/license-code.
 */
public class License extends AbstractExtension {
}
