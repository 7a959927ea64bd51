/*
 * Keeps asset status change records, gives each new record a yearly running ID, pushes its new
 * status to the asset, call logging and allocation services, and returns records as DTOs filled in
 * with data fetched from those same services. Each read goes through the repository and then
 * through the conversion method, which can make up to three remote lookups for each record. A save
 * reads the highest stored ID for the current year once, numbers the non-duplicate records in list
 * order, syncs each one, and then writes them all in one batch. Remote failures in syncing and
 * lookups are logged and do not stop the operation.
 */
package com.coder.asset.status.change.serviceImpl;

import com.coder.asset.status.change.client.AssetAllocationServiceClient;
import com.coder.asset.status.change.client.AssetServiceClient;
import com.coder.asset.status.change.client.CallLoggingServiceClient;
import com.coder.asset.status.change.dto.AssetAllocationDTO;
import com.coder.asset.status.change.dto.AssetDTO;
import com.coder.asset.status.change.dto.AssetStatusChangeDTO;
import com.coder.asset.status.change.dto.CallLoggingDTO;
import com.coder.asset.status.change.model.AssetStatusChange;
import com.coder.asset.status.change.model.SaveToAssetStatusChangeResponse;
import com.coder.asset.status.change.repository.AssetStatusChangeRepository;
import com.coder.asset.status.change.service.AssetStatusChangeService;

import java.time.LocalDate;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class AssetStatusChangeServiceImpl implements AssetStatusChangeService {

	/**
	 * Final fields are filled through the constructor that Lombok generates from them.
	 */
	@Autowired
    private final AssetStatusChangeRepository repository;
	
	/**
	 * This field is not final, so the Lombok constructor leaves it out and Spring sets it by field
	 * injection after construction.
	 */
	@Autowired
	private AssetServiceClient assetServiceClient;
	
	@Autowired
    private final CallLoggingServiceClient callLoggingServiceClient;

    @Autowired
    private final AssetAllocationServiceClient assetAllocationServiceClient;
    
    /**
     * Every record is converted, so a list of n records can lead to as many as 3n remote lookups.
     */
    @Override
    public List<AssetStatusChangeDTO> fetchAllStatusChanges() {

        List<AssetStatusChange> list = repository.findAll();

        return list.stream()
                .map(this::convertAssetStatusChangeIntoAssetStatusChangeDTO)
                .collect(Collectors.toList());
    }
    
    /**
     * Throws NoSuchElementException when no record has this ID.
     */
    @Override
    public AssetStatusChangeDTO getSingleStatusChange(String statusChangeId) {

        return repository.findById(statusChangeId)
                .map(this::convertAssetStatusChangeIntoAssetStatusChangeDTO)
                .orElseThrow(() -> new NoSuchElementException("Status Change record does not exist!"));
    }

    @Override
    public List<AssetStatusChangeDTO> getAllStatusChangesByCreatedBy(String createdBy) {

        List<AssetStatusChange> list = repository.findAllByCreatedBy(createdBy);

        return list.stream()
                .map(this::convertAssetStatusChangeIntoAssetStatusChangeDTO)
                .collect(Collectors.toList());
    }
    
    /**
     * Synchronized so that, within this one object, two saves cannot read the same latest ID and
     * hand out the same numbers.
     */
    @Override
    public synchronized SaveToAssetStatusChangeResponse saveAllStatusChanges(List<AssetStatusChange> statusList) {

        String prefix = "STATUS";
        // The year comes from the system clock, so IDs take the form "STATUS/<year>/NNN" and
        // numbering starts again with each new year.
        int currentYear = Year.now().getValue();

        // Generate prefix for current year
        String idPrefix = prefix + "/" + currentYear + "/";

        List<AssetStatusChange> savedList = new ArrayList<>();
        List<String> duplicateMessages = new ArrayList<>();

        // Find latest ID for current year using LIMIT 1
        List<String> existingIds = repository.findTopByPrefix(
                idPrefix,
                PageRequest.of(0, 1)
        );

        int nextNumber = 1;

        // With no stored ID for the year, numbering starts at 1.
        if (!existingIds.isEmpty()) {
            String latestId = existingIds.get(0);
            String[] parts = latestId.split("/");

            // For example, a latest ID of "STATUS/<year>/041" splits into three parts, "041"
            // parses to 41, and the next number is 42; any other shape leaves nextNumber at 1.
            if (parts.length == 3) {
                try {
                    nextNumber = Integer.parseInt(parts[2]) + 1;
                } catch (Exception e) {
                    // A last part that is not a number also restarts numbering at 1.
                    nextNumber = 1;
                }
            }
        }

        // Records are handled in list order, and each one that is not a duplicate takes the next
        // number.
        for (AssetStatusChange s : statusList) {

            // Check duplicate record
            Optional<AssetStatusChange> exists =
                    repository.checkDuplicateRecords(
                            s.getAssetId(),
                            s.getAssetSerialNumber(),
                            s.getChangeDate(),
                            s.getCreatedBy()
                    );

            if (exists.isPresent()) {
                duplicateMessages.add(
                        "Duplicate record for Asset ID: " + s.getAssetId()
                );
                // Skipped records use no number, so the saved IDs stay consecutive.
                continue;
            }

            // Generate status change ID
            String formattedNumber = String.format("%03d", nextNumber++);
            // The ID and the change number get the same generated value, and any values the caller
            // sent are overwritten.
            s.setStatusChangeId(idPrefix + formattedNumber);
            s.setChangeNumber(idPrefix + formattedNumber);
            s.setCreatedDate(LocalDate.now());
            // A new record starts with no update date.
            s.setUpdatedDate(null);

            // Sync status with related services
            try {

                // Asset Service
                if (s.getAssetId() != null) {
                    // Each linked ID must have exactly three slash-separated parts, which are
                    // passed to the client as three separate arguments.
                    String[] parts = s.getAssetId().split("/");
                    if (parts.length == 3) {
                        assetServiceClient.updateAssetStatus(
                                parts[0], parts[1], parts[2], s.getNewStatus()
                        );
                    } else {
                        log.warn("Invalid Asset ID format: {}", s.getAssetId());
                    }
                }

                // Call Logging Service
                if (s.getCallLoggingId() != null) {
                    String[] parts = s.getCallLoggingId().split("/");
                    if (parts.length == 3) {
                        callLoggingServiceClient.updateCallStatus(
                                parts[0], parts[1], parts[2], s.getNewStatus()
                        );
                    } else {
                        log.warn("Invalid Call Logging ID format: {}", s.getCallLoggingId());
                    }
                }

                // Asset Allocation Service
                if (s.getAllocationId() != null) {
                    String[] parts = s.getAllocationId().split("/");
                    if (parts.length == 3) {
                        assetAllocationServiceClient.updateAllocationStatus(
                                parts[0], parts[1], parts[2], s.getNewStatus()
                        );
                    } else {
                        log.warn("Invalid Allocation ID format: {}", s.getAllocationId());
                    }
                }

            } catch (Exception e) {
                // The failure is only logged, and the record is still saved below.
                log.error("Status Sync Failed for Asset: {}", s.getAssetId(), e);
            }

            // Remote status updates run before the batch below is written to the repository.
            savedList.add(s);
        }

        // The returned list holds what saveAll returned for the non-duplicate records.
        List<AssetStatusChange> saved = repository.saveAll(savedList);

        SaveToAssetStatusChangeResponse response = new SaveToAssetStatusChangeResponse();
        response.setSavedStatusChanges(saved);
        response.setDuplicateMessages(duplicateMessages);

        // The response holds the saved records and one message for each record skipped as a
        // duplicate.
        return response;
    }
    
    /**
     * Copies the listed fields from the input onto the stored record, so a null in the input
     * replaces the stored value. The ID, creator and created date are not copied and keep their
     * stored values. Throws NoSuchElementException when the ID does not exist.
     */
    @Override
    public AssetStatusChange update(String statusChangeId, AssetStatusChange statusChange) {

        AssetStatusChange db = repository.findById(statusChangeId)
                .orElseThrow(() -> new NoSuchElementException("Status Change record does not exist!"));

        db.setChangeNumber(statusChange.getChangeNumber());
        db.setChangeDate(statusChange.getChangeDate());
        db.setAssetId(statusChange.getAssetId());
        db.setAssetSerialNumber(statusChange.getAssetSerialNumber());
        db.setOldStatus(statusChange.getOldStatus());
        db.setNewStatus(statusChange.getNewStatus());
        db.setReasonForStatusChange(statusChange.getReasonForStatusChange());
        db.setDescription(statusChange.getDescription());
        db.setAllocationId(statusChange.getAllocationId());
        db.setCallLoggingId(statusChange.getCallLoggingId());
        db.setReplacementId(statusChange.getReplacementId());
        db.setChangedBy(statusChange.getChangedBy());
        db.setAssetCondition(statusChange.getAssetCondition());
        db.setRemarks(statusChange.getRemarks());

        db.setUpdatedBy(statusChange.getUpdatedBy());
        // The update date comes from the server clock, not from the input.
        db.setUpdatedDate(LocalDate.now());

        // saveAndFlush writes the change at once instead of waiting for the end of the
        // transaction.
        return repository.saveAndFlush(db);
    }

    @Override
    public boolean multipleDelete(List<String> statusChangeIds) {
        repository.deleteAllById(statusChangeIds);
        return true;
    }

    @Override
    public boolean deleteById(String statusChangeId) {

        // Looks the record up first, so a missing ID throws NoSuchElementException before any
        // delete runs.
        AssetStatusChange existing = repository.findById(statusChangeId)
                .orElseThrow(() -> new NoSuchElementException("Status Change record does not exist!"));

        repository.delete(existing);
        return true;
    }
    
    @Override
    public AssetStatusChangeDTO convertAssetStatusChangeIntoAssetStatusChangeDTO(AssetStatusChange asc) {

        AssetStatusChangeDTO dto = new AssetStatusChangeDTO();

        dto.setStatusChangeId(asc.getStatusChangeId());
        dto.setChangeNumber(asc.getChangeNumber());
        dto.setChangeDate(asc.getChangeDate());
        dto.setAssetId(asc.getAssetId());
        dto.setAssetSerialNumber(asc.getAssetSerialNumber());
        dto.setOldStatus(asc.getOldStatus());
        dto.setNewStatus(asc.getNewStatus());
        dto.setReasonForStatusChange(asc.getReasonForStatusChange());
        dto.setDescription(asc.getDescription());
        dto.setAllocationId(asc.getAllocationId());
        dto.setCallLoggingId(asc.getCallLoggingId());
        dto.setReplacementId(asc.getReplacementId());
        dto.setChangedBy(asc.getChangedBy());
        dto.setAssetCondition(asc.getAssetCondition());
        dto.setRemarks(asc.getRemarks());
        dto.setCreatedBy(asc.getCreatedBy());
        dto.setCreatedDate(asc.getCreatedDate());
        dto.setUpdatedBy(asc.getUpdatedBy());
        dto.setUpdatedDate(asc.getUpdatedDate());

        // Fetch Asset and set in DTO
        try {
            // IDs are split the same way as in the save path, into three slash-separated parts.
            if (asc.getAssetId() != null) {
                String[] parts = asc.getAssetId().split("/");
                if (parts.length == 3) {
                    AssetDTO asset = assetServiceClient.getSingleAsset(parts[0], parts[1], parts[2]);
                    if (asset != null) {
                        dto.setAssetInfo(asset);
                    } else {
                        log.warn("Asset not found: {}", asc.getAssetId());
                    }
                } else {
                    log.warn("Invalid asset format: {}", asc.getAssetId());
                }
            }
        } catch (Exception e) {
            log.error("Error fetching asset for id: {}", asc.getAssetId(), e);
        }

        // Fetch Allocation and set in DTO
        try {
            if (asc.getAllocationId() != null) {
                String[] parts = asc.getAllocationId().split("/");
                if (parts.length == 3) {
                    AssetAllocationDTO allocation = assetAllocationServiceClient
                            .getSingleAssetAllocationById(parts[0], parts[1], parts[2]);
                    if (allocation != null) {
                        dto.setAssetAllocationInfo(allocation);
                    } else {
                        log.warn("Allocation not found: {}", asc.getAllocationId());
                    }
                } else {
                    log.warn("Invalid allocation format: {}", asc.getAllocationId());
                }
            }
        } catch (Exception e) {
            log.error("Error fetching allocation: {}", asc.getAllocationId(), e);
        }

        // Fetch Call Logging and set in DTO
        try {
            if (asc.getCallLoggingId() != null) {
                String[] parts = asc.getCallLoggingId().split("/");
                if (parts.length == 3) {
                    CallLoggingDTO call = callLoggingServiceClient
                            .getSingleCallLoggingInfo(parts[0], parts[1], parts[2]);
                    if (call != null) {
                        dto.setCallLoggingInfo(call);
                    } else {
                        log.warn("Call logging not found: {}", asc.getCallLoggingId());
                    }
                } else {
                    log.warn("Invalid call logging format: {}", asc.getCallLoggingId());
                }
            }
        } catch (Exception e) {
            log.error("Error fetching call logging: {}", asc.getCallLoggingId(), e);
        }

        // The DTO is returned even when every lookup failed, with only the stored fields set.
        return dto;
    }
}
