package com.coder.asset.status.change.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Logged call as the call logging service returns it; the status change service keeps its status
 * in step.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CallLoggingDTO {

    private String callLoggingId;

    private String callStatus;
}
