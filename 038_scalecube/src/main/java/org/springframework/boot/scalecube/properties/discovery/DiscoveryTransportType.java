/*
 * Choices for the discovery transport: LAN, WAN and LOCAL.
 */
package org.springframework.boot.scalecube.properties.discovery;

public enum DiscoveryTransportType {
    LAN, WAN, LOCAL
}
