/*
 * Provides JPA persistence for Audit entities keyed by Long ids; Spring Data generates the
 * implementation at runtime.
 */
package com.galtaren.audit.repository;

import com.galtaren.audit.domain.Audit;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AuditRepository extends JpaRepository<Audit, Long> {
}
