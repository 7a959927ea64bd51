/*
 * Orders an application listing can use; StoreApplicationQuery requires one.
 */
package run.halo.appstore.application;

public enum ApplicationSort {
    RECENTLY_UPDATED,
    NEWLY_CREATED
}
