/*
 * Maps the root path to the view named home, with no model data.
 */
package com.selsaren.renttrackeriknsa.Controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class HomeController {
    @RequestMapping("/")
    public String home(){
        return "home";
    }
}
