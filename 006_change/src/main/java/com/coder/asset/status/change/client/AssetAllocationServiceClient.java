/*
 * Declares a Feign client that reads asset allocation records and changes their status on a remote
 * service. The service's base URL comes from the asset.services.url property.
 */
package com.coder.asset.status.change.client;

import com.coder.asset.status.change.dto.AssetAllocationDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "asset-allocation-microservice", url = "${asset.services.url}")
public interface AssetAllocationServiceClient {
    /**
     * The three strings fill the path in code, year, number order, and the JSON response is mapped
     * into AssetAllocationDTO.
     */
    @GetMapping(value = "/asset_allocation_service/single/{code}/{year}/{number}")
    AssetAllocationDTO getSingleAssetAllocationById(@PathVariable String code, @PathVariable String year, @PathVariable String number);

    /**
     * Status is sent as a query parameter next to the three path segments, and the void return
     * discards any response body.
     */
    @PutMapping(value = "/asset_allocation_service/update-status/{prefix}/{year}/{code}")
    void updateAllocationStatus(@PathVariable String prefix, @PathVariable String year, @PathVariable String code, @RequestParam String status);
}
