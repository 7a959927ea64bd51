/*
 * The possible results of a licence check, turned into text by LicenseService.describe.
 */
package com.welleria.creator.license;

public enum LicenseResponse {
    VALID, INVALID, EXPIRED, DISABLED, IN_USE, NO_CONNECTION, UNDEFINED
}
