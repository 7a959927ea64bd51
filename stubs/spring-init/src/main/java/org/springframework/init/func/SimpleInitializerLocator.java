// Stand-in for the experimental functional-initializer runtime (not on Maven Central); written from its callers.
package org.springframework.init.func;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Maps configuration class names to the initializers that register them functionally.
 */
public class SimpleInitializerLocator {

	private final Map<String, Supplier<ApplicationContextInitializer<GenericApplicationContext>>> initializers = new HashMap<>();

	public void register(String name, Supplier<ApplicationContextInitializer<GenericApplicationContext>> initializer) {
		initializers.put(name, initializer);
	}

	/** A new initializer for the named configuration class, or null when none is registered. */
	public ApplicationContextInitializer<GenericApplicationContext> getInitializer(String name) {
		Supplier<ApplicationContextInitializer<GenericApplicationContext>> initializer = initializers.get(name);
		return initializer == null ? null : initializer.get();
	}
}
