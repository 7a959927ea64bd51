/*
 * Sample controller that the scanner tests read. It has three mappings under /orders: a path
 * variable, a body with a header, and an optional query parameter with a default value and a list
 * result. The bodies only return null; only the signatures matter.
 */
package sample;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/orders")
public class OrderController {

    @GetMapping("/{orderId}")
    public Order get(@PathVariable Long id) {
        return null;
    }

    /**
     * Has no path of its own, so the endpoint is /orders itself.
     */
    @PostMapping
    public ResponseEntity<Order> create(@RequestBody Order order, @RequestHeader("X-Token") String token) {
        return null;
    }

    @GetMapping("/search")
    public List<Order> search(@RequestParam(value = "q", required = false, defaultValue = "all") String q) {
        return null;
    }
}
