package org.springframework.data.web;

/**
 * The pageable resolver of the Spring Data web customisation, sharing the given sort resolver.
 */
public class PageableHandlerMethodArgumentResolverCustom extends PageableHandlerMethodArgumentResolver {

	public PageableHandlerMethodArgumentResolverCustom(SortHandlerMethodArgumentResolver sortResolver) {
		super(sortResolver);
	}
}
