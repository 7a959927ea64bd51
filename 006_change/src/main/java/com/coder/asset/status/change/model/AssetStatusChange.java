/*
 * JPA entity mapped to the asset_status_change table, with one row per status transition of an
 * asset. Each row records the old and new status, the reason, and string ids of related
 * allocation, call-logging or replacement records. Lombok generates accessors, all-field
 * equals/hashCode/toString, and the no-arg constructor JPA requires.
 */
package com.coder.asset.status.change.model;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "asset_status_change")
public class AssetStatusChange {

/**
 * No generation strategy is declared, so callers must set statusChangeId before persisting.
 */
@Id
   private  String statusChangeId;
    private  String changeNumber;
    private  LocalDate changeDate;
  private  String assetId;
    private  String assetSerialNumber;
    private  String oldStatus;
    private  String newStatus;
    private  String reasonForStatusChange;
    private  String description;
    private  String allocationId;
    private  String callLoggingId;
    private  String replacementId;
    private  String changedBy;
    private  String assetCondition;
    private  String remarks;
    private  String createdBy;
    private  LocalDate createdDate;
    private  String updatedBy;
    private  LocalDate updatedDate;


}
