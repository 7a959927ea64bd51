/*
 * Declares a Feign client that reads a logged call and changes its status. It uses the same
 * asset.services.url base as the other clients.
 */
package com.coder.asset.status.change.client;

import com.coder.asset.status.change.dto.CallLoggingDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "call-logging-microservice", url = "${asset.services.url}")
public interface CallLoggingServiceClient {
    /**
     * The arguments fill the path in code, year, number order, and the response is mapped into
     * CallLoggingDTO.
     */
    @GetMapping(value = "/call_logging_service/single/{code}/{year}/{number}")
    CallLoggingDTO getSingleCallLoggingInfo(@PathVariable String code, @PathVariable String year, @PathVariable String number);

    /**
     * Status is sent as a query parameter.
     */
    @PutMapping(value = "/call_logging_service/update-status/{prefix}/{year}/{code}")
    void updateCallStatus(@PathVariable String prefix, @PathVariable String year, @PathVariable String code, @RequestParam String status);
}
