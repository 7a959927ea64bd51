// Stand-in for the experimental functional-initializer runtime (not on Maven Central); written from its callers.
package org.springframework.init.func;

import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.util.ClassUtils;

/**
 * Resolves classes named by string, for types that generated code cannot name directly.
 */
public class TypeService implements BeanClassLoaderAware {

	private ClassLoader classLoader = ClassUtils.getDefaultClassLoader();

	@Override
	public void setBeanClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public Class<?> getType(String name) {
		return ClassUtils.resolveClassName(name, classLoader);
	}
}
