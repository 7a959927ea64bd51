/*
 * Defines the operations on asset status change records, keyed by a string status change id:
 * single and full reads, reads by creator, batch save, full update, and single or bulk delete.
 */
package com.coder.asset.status.change.service;

import com.coder.asset.status.change.model.AssetStatusChange;
import com.coder.asset.status.change.model.SaveToAssetStatusChangeResponse;

import java.util.List;

public interface AssetStatusChangeService {

    AssetStatusChange getSingleStatusChange(String statusChangeId);

    List<AssetStatusChange> fetchAllStatusChanges();

    List<AssetStatusChange> getAllStatusChangesByCreatedBy(String loginId);

    SaveToAssetStatusChangeResponse saveAllStatusChanges(List<AssetStatusChange> change);

    AssetStatusChange update(String statusChangeId, AssetStatusChange change);

    boolean multipleDelete(List<String> ids);

    boolean deleteById(String statusChangeId);
}
