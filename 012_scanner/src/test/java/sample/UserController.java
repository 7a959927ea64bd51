/*
 * Sample plain controller whose one mapping allows both GET and POST, which the tests expect as
 * two endpoints.
 */
package sample;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/users")
public class UserController {

    @RequestMapping(value = "/list", method = {RequestMethod.GET, RequestMethod.POST})
    public String list() {
        return null;
    }
}
