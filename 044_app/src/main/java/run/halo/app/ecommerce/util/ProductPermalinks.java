package run.halo.app.ecommerce.util;

import java.nio.charset.StandardCharsets;

import org.springframework.util.StringUtils;
import org.springframework.web.util.UriUtils;

import run.halo.app.ecommerce.entity.Product;

/**
 * Builds public URLs for storefront products.
 */
public enum ProductPermalinks {
    /**
     * An enum with no constants cannot be instantiated, so this type only holds static helpers.
     */
    ;

    /**
     * Build the public storefront URL for a product.
     *
     * @param product product
     * @return permalink
     */
    public static String of(Product product) {
        return of(product.getId(), product.getHandle());
    }

    /**
     * Build the public storefront URL from stable identifiers.
     *
     * @param id product id fallback
     * @param handle product handle
     * @return permalink
     */
    public static String of(Long id, String handle) {
        // A null, empty or whitespace-only handle falls back to the id form.
        if (StringUtils.hasText(handle)) {
            // The handle is trimmed and then percent-encoded as one path segment, so " red shoe "
            // becomes "/shop/products/red%20shoe".
            return "/shop/products/" + UriUtils.encodePathSegment(handle.trim(), StandardCharsets.UTF_8);
        }
        return "/shop/product/" + id;
    }

    /**
     * Normalize an incoming handle value.
     *
     * @param handle handle
     * @return normalized handle or null
     */
    public static String normalize(String handle) {
        // Blank input maps to null, so callers never keep a whitespace-only handle.
        return StringUtils.hasText(handle) ? handle.trim() : null;
    }
}
