/*
 * Repository type combining JPA CRUD with specification-based queries.
 */
package org.springframework.data.jpa.repository;

import java.io.Serializable;

public interface CustomJpaRepository<T, I extends Serializable> extends JpaRepository<T, I>, JpaSpecificationExecutor<T> {
}
