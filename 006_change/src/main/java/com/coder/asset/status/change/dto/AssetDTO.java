package com.coder.asset.status.change.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Asset as the asset service returns it; the status change service keeps its status in step.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AssetDTO {

    private String assetId;

    private String assetStatus;
}
