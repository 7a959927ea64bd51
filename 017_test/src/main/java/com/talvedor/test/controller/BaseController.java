/*
 * Serves one GET endpoint at /api/testapi that returns a fixed confirmation string.
 */
package com.talvedor.test.controller;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api")
public class BaseController {

    @GetMapping(value = "/testapi")
    public String getMethodName() {
        // Returned as the raw response body because @RestController implies @ResponseBody.
        return "test api successfully";
    }

}
