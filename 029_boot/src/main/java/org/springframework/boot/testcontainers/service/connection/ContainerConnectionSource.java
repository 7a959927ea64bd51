/*
 * Empty final class, generic over a Testcontainers container type C.
 */
package org.springframework.boot.testcontainers.service.connection;

import org.testcontainers.containers.Container;

public final class ContainerConnectionSource<C extends Container<?>> {
}
