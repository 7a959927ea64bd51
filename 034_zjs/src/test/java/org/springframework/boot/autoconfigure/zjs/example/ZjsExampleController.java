/*
 * Exposes two endpoints that reject bad input: POST /users checks its JSON body and GET /pages
 * checks its n query parameter, and each echoes what it was given when that input is valid.
 */
package org.springframework.boot.autoconfigure.zjs.example;

import javax.validation.Valid;
import javax.validation.constraints.Min;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Validated
public class ZjsExampleController {

    @PostMapping("/users")
    public User create(@Valid @RequestBody User user) {
        return user;
    }

    @GetMapping("/pages")
    public String page(@RequestParam @Min(value = 1, message = "n must be at least 1") int n) {
        return "page " + n;
    }

    public static class User {

        /**
         * A null, empty or whitespace-only name fails when the body is validated.
         */
        @NotBlank(message = "name is required")
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
