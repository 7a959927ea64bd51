/*
 * Declares a Feign client that fetches a single asset and changes its status on the remote asset
 * service at asset.services.url.
 */
package com.coder.asset.status.change.client;

import com.coder.asset.status.change.dto.AssetDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "asset-microservice", url = "${asset.services.url}")
public interface AssetServiceClient {
    /**
     * The arguments fill the path in code, year, number order, and the response is mapped into
     * AssetDTO.
     */
    @GetMapping(value = "/asset_service/single/{code}/{year}/{number}")
    AssetDTO getSingleAsset(@PathVariable String code, @PathVariable String year, @PathVariable String number);


    /**
     * Status is sent as a query parameter, not as part of the path.
     */
    @PutMapping(value = "/asset_service/update-status/{prefix}/{year}/{code}")
    void updateAssetStatus(@PathVariable String prefix, @PathVariable String year, @PathVariable String code, @RequestParam String status);
}
