/*
 * Carries a product's content text and a list of image strings.
 */
package run.halo.app.ecommerce.model;

import java.util.List;

public record ProductContentRequest(String content, List<String> images) {

}
