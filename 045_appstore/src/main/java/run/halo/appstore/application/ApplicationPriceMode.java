/*
 * Price modes an application listing can be filtered by.
 */
package run.halo.appstore.application;

public enum ApplicationPriceMode {
    FREE,
    ONE_TIME
}
