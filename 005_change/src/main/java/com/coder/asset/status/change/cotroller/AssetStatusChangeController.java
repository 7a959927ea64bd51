/*
 * Exposes asset status change records over HTTP under /asset_status_change_service, with each
 * endpoint passing its body or path values straight to AssetStatusChangeService and wrapping the
 * result in a 200 response. Records can be listed by creator login, saved in a batch that reports
 * duplicates, updated by their three-part id, or deleted in bulk. Only the update endpoint catches
 * exceptions here, turning them into a 500 whose body is the exception message.
 */
package com.coder.asset.status.change.cotroller;

import com.coder.asset.status.change.model.AssetStatusChange;
import com.coder.asset.status.change.service.AssetStatusChangeService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/asset_status_change_service")
@RequiredArgsConstructor
public class AssetStatusChangeController {

	private final AssetStatusChangeService service;
	@GetMapping("/getAllAssetStatusChangeByLoginId/{loginId}")
	public ResponseEntity<?> getAllByLogin(@PathVariable String loginId){
		return ResponseEntity.ok(service.getAllStatusChangesByCreatedBy(loginId));
	}
	@PostMapping("/saveAll")
	public ResponseEntity<?> saveAll(@RequestBody List<AssetStatusChange> list){
		return ResponseEntity.ok(service.saveAllStatusChanges(list));
	}

	@PutMapping("/update/{prefix}/{year}/{code}")
	public ResponseEntity<?> update(
	        @PathVariable String prefix,
	        @PathVariable String year,
	        @PathVariable String code,
	        @RequestBody AssetStatusChange data) {

	    try {
	        // Record ids contain slashes, so they arrive as three path segments and are rejoined:
	        // prefix STATUS, a year and code 007 give STATUS/<year>/007.
	        String id = prefix + "/" + year + "/" + code;
	        AssetStatusChange updated = service.update(id, data);
	        return new ResponseEntity<>(updated, HttpStatus.OK);
	    } catch (Exception e) {
	        return ResponseEntity
	                .status(HttpStatus.INTERNAL_SERVER_ERROR)
	                .body(e.getMessage());
	    }
	}

	@PostMapping("/delete-multiple")
	public ResponseEntity<?> deleteMultiple(@RequestBody List<String> ids) {
	    return ResponseEntity.ok(service.multipleDelete(ids));
	}
}
