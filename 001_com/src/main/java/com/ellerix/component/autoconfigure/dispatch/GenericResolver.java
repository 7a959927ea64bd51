/*
 * Resolves the type arguments that an implementation class binds for a generic base type, using
 * Spring's ResolvableType. The resulting Type array is cached for each pair of class names.
 * makeType rebuilds nested generics recursively as ParameterizedType instances and falls back to
 * Object for variables it cannot resolve.
 */
package com.ellerix.component.autoconfigure.dispatch;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.springframework.core.ResolvableType;

import sun.reflect.generics.reflectiveObjects.ParameterizedTypeImpl;

public class GenericResolver {
	
	private final static String MAP_KEY_SEPARATOR = "&";
	
	/**
	 * 泛型解析
	 * <p>
	 * User extends BaseUSer[User extends Comparable[User]]
	 * 
	 * @param baseType -- BaseUser
	 * @param implementationClass -- User
	 * @return 泛型参数类型，无泛型时为空数组
	 */
	public static <T> Type[] resolveGeneric(Class<? extends T> baseType, Class<? extends T> implementationClass) {
		// The key joins the two fully qualified names, for example com.a.BaseUser&com.a.User.
		// Entries are never removed from the cache.
		String cacheKey = baseType.getName() + MAP_KEY_SEPARATOR + implementationClass.getName();

		// computeIfAbsent runs the resolution once per key and hands every caller the same cached
		// array.
		return RESOLVE_GENERIC_CACHE.computeIfAbsent(cacheKey, key -> {
			ResolvableType resolvableType = ResolvableType.forClass(baseType, implementationClass);
			if (resolvableType.hasGenerics()) {
				return Stream.of(resolvableType.getGenerics()).map(GenericResolver::makeType).toArray(Type[]::new);
			}
			return new Type[0];
		});
	}
	
	private static Type makeType(ResolvableType resolvableType) {
		Class<?> resolve = resolvableType.resolve();
		if (resolve == null) {
			return Object.class;
		}
		if (resolvableType.hasGenerics()) {
			Type[] types = Stream.of(resolvableType.getGenerics()).map(GenericResolver::makeType).toArray(Type[]::new);
			// The owner type is passed as null, so nested member types are built without an owner.
			return ParameterizedTypeImpl.make(resolve, types, null);
		}
		return resolve;
	}
	
	private final static Map<String, Type[]> RESOLVE_GENERIC_CACHE = new ConcurrentHashMap<>(64);
	
}
