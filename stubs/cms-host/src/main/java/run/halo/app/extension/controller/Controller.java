// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension.controller;

/** Runs a reconciler for the extensions of one type until disposed. */
public interface Controller {

    void start();

    void dispose();
}
