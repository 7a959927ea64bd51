/*
 * buildParameters documents the page, size and sort query parameters on a springdoc operation, and
 * resolvePageable reads the same names into a Spring Data page request. The page number in the
 * request counts from one and is shifted to the zero-based index that PageRequest expects.
 */
package run.halo.app.ecommerce.util;

import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import org.springdoc.core.fn.builders.operation.Builder;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.web.server.ServerWebExchange;

import run.halo.app.infra.utils.SortUtils;

/**
 * Paging query parameters: page (from 1), size and sort ("property,asc|desc", repeatable).
 */
public final class PageableUtils {

    private static final int DEFAULT_SIZE = 10;

    private static final int MAX_SIZE = 1000;

    private PageableUtils() {
    }

    public static void buildParameters(Builder builder) {
        builder.parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("page")
                .description("Page number, starting from 1")
                .required(false)
                .implementation(Integer.class))
            .parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("size")
                .description("Page size")
                .required(false)
                .implementation(Integer.class))
            .parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("sort")
                .description("Sort as property,asc|desc")
                .required(false)
                .implementationArray(String.class));
    }

    /**
     * Reads the paging parameters of the request; the default sort applies when none is given.
     */
    public static Pageable resolvePageable(ServerWebExchange exchange, Sort defaultSort) {
        var params = exchange.getRequest().getQueryParams();
        int page = parseInt(params.getFirst("page"), 1);
        int size = parseInt(params.getFirst("size"), DEFAULT_SIZE);
        // An out-of-range size falls back to the default instead of being clamped: size=5000 gives
        // 10, not 1000.
        if (size < 1 || size > MAX_SIZE) {
            size = DEFAULT_SIZE;
        }
        // SortUtils parses the sort values; if the result is unsorted, the caller's default sort
        // is used instead.
        var sort = SortUtils.resolve(params.get("sort"));
        // A page of 0 or less becomes the first page; e.g. page=3 gives index 2, and page=-4 gives
        // index 0.
        return PageRequest.of(Math.max(page, 1) - 1, size, sort.isSorted() ? sort : defaultSort);
    }

    private static int parseInt(String value, int fallback) {
        try {
            // Blank or non-numeric values, such as size=abc, use the fallback; surrounding spaces
            // are trimmed before parsing.
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
