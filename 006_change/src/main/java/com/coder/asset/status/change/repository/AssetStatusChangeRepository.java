/*
 * Spring Data JPA repository for status change records keyed by a String ID. It offers derived
 * lookups by creator and two JPQL queries: one lists IDs sharing a prefix so a numbering sequence
 * can be continued, the other finds a record by asset, serial number, change date and creator.
 */
package com.coder.asset.status.change.repository;

import com.coder.asset.status.change.model.AssetStatusChange;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AssetStatusChangeRepository extends JpaRepository<AssetStatusChange, String> {

    Optional<AssetStatusChange> findByStatusChangeIdAndCreatedBy(String statusChangeId, String createdBy);

    /**
     * Returns IDs that start with the given prefix, highest first by string order; the caller's
     * Pageable sets how many come back, so PageRequest.of(0, 1) yields at most the single latest
     * ID.
     */
    @Query("""
        SELECT s.statusChangeId
        FROM AssetStatusChange s
        WHERE s.statusChangeId LIKE CONCAT(:prefix, '%')
        ORDER BY s.statusChangeId DESC
    """)
    List<String> findTopByPrefix(
            @Param("prefix") String prefix,
            Pageable pageable
    );

    List<AssetStatusChange> findAllByCreatedBy(String createdBy);

    /**
     * All four fields must match exactly; an empty Optional means no stored record has that
     * combination.
     */
    @Query("""
        SELECT s FROM AssetStatusChange s
        WHERE s.assetId = :assetId
        AND s.assetSerialNumber = :assetSerialNumber
        AND s.changeDate = :changeDate
        AND s.createdBy = :createdBy
    """)
    Optional<AssetStatusChange> checkDuplicateRecords(
            @Param("assetId") String assetId,
            @Param("assetSerialNumber") String assetSerialNumber,
            @Param("changeDate") LocalDate changeDate,
            @Param("createdBy") String createdBy
    );
}
