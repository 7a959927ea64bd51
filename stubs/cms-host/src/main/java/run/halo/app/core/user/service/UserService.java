// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.core.user.service;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.User;

public interface UserService {

    Mono<User> getUser(String username);
}
