/*
 * Declares the six ManBuckrMode values, from ALL to ANLBU, without behaviour.
 */
package de.ixnovo.Kai.shared.enumeration;

public enum ManBuckrMode {

    ALL,
    OFFLINE,
    SYNC,
    ADMIN,
    ADMIN_MIT_EREIGNISPROTOKOLL,
    ANLBU

}
