/*
 * Service contract for status change records, covering lookups that return DTOs, a batch save that
 * reports duplicates, update, single and multiple delete, and the entity-to-DTO conversion the
 * lookups rely on.
 */
package com.coder.asset.status.change.service;

import com.coder.asset.status.change.dto.AssetStatusChangeDTO;
import com.coder.asset.status.change.model.AssetStatusChange;
import com.coder.asset.status.change.model.SaveToAssetStatusChangeResponse;

import java.util.List;

public interface AssetStatusChangeService {

    AssetStatusChangeDTO getSingleStatusChange(String statusChangeId);

    List<AssetStatusChangeDTO> fetchAllStatusChanges();
    
    List<AssetStatusChangeDTO> getAllStatusChangesByCreatedBy(String createdBy);

    /**
     * Takes entities rather than DTOs and returns both the saved records and a message for each
     * record skipped as a duplicate.
     */
    SaveToAssetStatusChangeResponse saveAllStatusChanges(List<AssetStatusChange> statusList);

    AssetStatusChange update(String statusChangeId, AssetStatusChange statusChange);

    boolean multipleDelete(List<String> statusChangeIds);

    boolean deleteById(String statusChangeId);
    
    AssetStatusChangeDTO convertAssetStatusChangeIntoAssetStatusChangeDTO(AssetStatusChange asc);
}
