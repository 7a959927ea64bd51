/*
 * Serves GET test-api-example from a REST controller and returns the fixed text hello world as the
 * body.
 */
package smart.outlet.smartoutlet;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class APITest {

    @GetMapping("test-api-example")
    public String mGetAPI() {
        return "hello world";
    }
}
