package com.coder.asset.status.change.serviceImpl;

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

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AssetStatusChangeServiceImpl implements AssetStatusChangeService {

	@Autowired
	private final AssetStatusChangeRepository repository;

	@Override
	public List<AssetStatusChange> fetchAllStatusChanges() {
		return repository.findAll();
	}

	@Override
	public AssetStatusChange getSingleStatusChange(String statusChangeId) {
		return repository.findById(statusChangeId).orElseThrow(() -> new NoSuchElementException(
		        "Status Change record does not exist!"));
	}
	@Override
	public List<AssetStatusChange> getAllStatusChangesByCreatedBy(String createdBy) {
		return repository.findAllByCreatedBy(createdBy);
	}
	@Override
	public synchronized SaveToAssetStatusChangeResponse saveAllStatusChanges(List<AssetStatusChange> statusList) {

		String prefix = "STATUS";
		int currentYear = Year.now().getValue();

		String idPrefix = prefix + "/" + currentYear + "/";

		List<AssetStatusChange> savedList = new ArrayList<>();
		List<String> duplicateMessages = new ArrayList<>();

		List<String> existingIds = repository.findTopByPrefix(idPrefix, PageRequest.of(0, 1));

		int nextNumber = 1;

		if (!existingIds.isEmpty()) {
			String latestId = existingIds.get(0);
			String[] parts = latestId.split("/");
			if (parts.length == 3) {
				try {
					nextNumber = Integer.parseInt(parts[2]) + 1;
				} catch (Exception e) {
					nextNumber = 1;
				}
			}
		}

		for (AssetStatusChange s : statusList) {

			Optional<AssetStatusChange> exists = repository.checkDuplicateRecords(
	                s.getAssetId(),
	                s.getAssetSerialNumber(),
	                s.getChangeDate(),
	                s.getCreatedBy());

			if (exists.isPresent()) {
				duplicateMessages.add("Duplicate record for Asset ID: " + s.getAssetId());
				continue;
			}

			// 🔢 Generate formatted ID
			String formattedNumber = String.format("%03d", nextNumber++);
			s.setStatusChangeId(idPrefix + formattedNumber);
			s.setChangeNumber(idPrefix + formattedNumber);
			s.setCreatedDate(LocalDate.now());
			s.setUpdatedDate(null);

			savedList.add(s);
		}

		List<AssetStatusChange> saved = repository.saveAll(savedList);

		SaveToAssetStatusChangeResponse response = new SaveToAssetStatusChangeResponse();
		response.setSavedStatusChanges(saved);
		response.setDuplicateMessages(duplicateMessages);

		return response;
	}

	@Override
	public AssetStatusChange update(String statusChangeId, AssetStatusChange statusChange) {
		AssetStatusChange db = repository.findById(statusChangeId).orElseThrow(() -> new NoSuchElementException(
	            "Status Change record does not exist!"));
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

		db.setUpdatedDate(LocalDate.now());
		return repository.saveAndFlush(db);
	}

	@Override
	public boolean multipleDelete(List<String> statusChangeIds) {
		repository.deleteAllById(statusChangeIds);
		return true;
	}

	@Override
	public boolean deleteById(String statusChangeId) {
		AssetStatusChange existing = repository.findById(statusChangeId).orElseThrow(() -> new NoSuchElementException(
		        "Status Change record does not exist!"));

		repository.delete(existing);
		return true;
	}
}
