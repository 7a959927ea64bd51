/*
 * Declares a Scalecube service named greeting whose single method answers a name with a Mono of
 * String.
 */
package org.springframework.boot.scalecube.example;

import io.scalecube.services.annotations.Service;
import io.scalecube.services.annotations.ServiceMethod;

import reactor.core.publisher.Mono;

@Service("greeting")
public interface GreetingService {

    @ServiceMethod
    Mono<String> hello(String name);
}
