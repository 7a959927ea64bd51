/*
 * Holds one allocation record as returned by the allocation client. Lombok generates the
 * accessors, equals, hashCode, toString, an empty constructor and an all-fields constructor.
 */
package com.coder.asset.status.change.dto;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AssetAllocationDTO {

    private String allocationId;
    private String allocationNumber;
    private String employeeId;
    private String departmentId;
    private String location;
    private String assetId;

    /**
     * Dates are LocalDate values, so no time of day is carried.
     */
    private LocalDate allocationDate;

    private LocalDate expectedReturnDate;

    private LocalDate actualReturnDate;

    private String conditionAtIssue;

    private String conditionAtReturn;

    private String purpose;

    private String approvalBy;

    private LocalDate approvalDate;

    private String remarks;

    private String createdBy;
    private LocalDate createdDate;

    private String updatedBy;
    private LocalDate updatedDate;

    /**
     * This is a plain String, so no set of allowed status values is enforced here.
     */
    private String allocationStatus;
}
