/*
 * Serves a GET endpoint that logs each call to standard output and returns fixed text.
 */
package com.ixrinor.xingmallorder.contrller;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OrderContrller {

    @GetMapping("/queryOrder")
    public String queryOrder(){
        System.out.println("成功请求到该接口");
        // Sent as the plain response body, because @RestController skips view resolution.
        return "Query Success";
    }
}
