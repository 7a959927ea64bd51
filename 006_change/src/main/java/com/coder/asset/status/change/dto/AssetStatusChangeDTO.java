/*
 * Carries one asset status change as a mutable data holder, with Lombok generating accessors and
 * both constructors, and optionally embeds related asset, call logging and allocation records.
 */
package com.coder.asset.status.change.dto;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok equals, hashCode and toString cover every field, nested objects included, so two changes
 * compare equal only if their embedded records match too.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AssetStatusChangeDTO {

    private String statusChangeId;
    private String changeNumber;
    private LocalDate changeDate;

    private String assetId;
    private String assetSerialNumber;

    private String oldStatus;
    private String newStatus;

    private String reasonForStatusChange;
    private String description;

    private String allocationId;

    private String callLoggingId;

    private String replacementId;

    private String changedBy;
    private String assetCondition;

    private String remarks;

    private String createdBy;
    private LocalDate createdDate;
    private String updatedBy;
    private LocalDate updatedDate;

    /**
     * Nothing here keeps these embedded objects in step with the matching ID fields above.
     */
    private AssetDTO assetInfo;

    private CallLoggingDTO callLoggingInfo;

    private AssetAllocationDTO assetAllocationInfo;
}
