/*
 * Serves the HTML sign-in page from a classpath template. The constructor fills in the demo
 * usernames once. Each GET then fills in a notice chosen from the error or logout query
 * parameters, plus the request's CSRF parameter name and token, all HTML-escaped.
 */
package com.torneren.tdp.demoidentity;

import com.torneren.tdp.shared.security.TdpRoles;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.HtmlUtils;

@RestController
class DemoLoginPage {

    private final String page;

    DemoLoginPage(@Value("classpath:/login.html") Resource template) throws IOException {
        // Builds a comma-separated list of escaped usernames, one per role in TdpRoles.ALL; for
        // example, the Viewer role yields <code>reader</code>.
        var usernames = TdpRoles.ALL.stream()
                .map(DemoSecurity::usernameForRole)
                .map(username -> "<code>" + HtmlUtils.htmlEscape(username) + "</code>")
                .collect(Collectors.joining(", "));
        page = template.getContentAsString(StandardCharsets.UTF_8).replace("{{usernames}}", usernames);
    }

    @GetMapping(value = "/login", produces = "text/html")
    String show(
            @RequestAttribute("_csrf") CsrfToken csrf,
            @RequestParam(name = "error", required = false) String error,
            @RequestParam(name = "logout", required = false) String logout) {
        // An error parameter wins over logout; with neither, the placeholder becomes an empty
        // string.
        var notice = "";
        if (error != null) {
            notice = "<p class=\"notice notice--error\" role=\"alert\">Incorrect username or password.</p>";
        } else if (logout != null) {
            notice = "<p class=\"notice\" role=\"status\">You\u2019re signed out.</p>";
        }
        // The CSRF name and token are escaped because they are inserted into HTML.
        return page.replace("{{notice}}", notice)
                .replace("{{csrfName}}", HtmlUtils.htmlEscape(csrf.getParameterName()))
                .replace("{{csrfToken}}", HtmlUtils.htmlEscape(csrf.getToken()));
    }
}
