/*
 * Exercises the product flow end to end through the console API, the storefront pages,
 * `ProductFinder` and the search document provider, using the `admin` and anonymous clients and
 * the `CONSOLE` prefix from `ShopIntegrationTest`. Several tests first post the `SHIRT` fixture
 * through `createShirt`, which also checks the price range returned on creation, and then look at
 * that same product from another side. The other checks cover the validation messages for a
 * missing title, a duplicate handle and duplicate spec values, access rules on the console,
 * archiving of variants left out of an update, and the system `ConfigMap` switch that hides the
 * storefront.
 */
package run.halo.app.ecommerce;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

import run.halo.app.core.extension.ConfigMap;
import run.halo.app.ecommerce.finder.ProductFinder;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.search.HaloDocument;
import run.halo.app.search.product.ProductHaloDocumentsProvider;

class ProductJobTest extends ShopIntegrationTest {

    /**
     * Two published variants priced 19.90 and 21.50, each tied to one Size value, plus a draft
     * variant `RS-DRAFT` at 1.00 with no spec values. The draft must stay out of the price range,
     * the storefront page and the finder, while the console still lists all three variants.
     */
    static final String SHIRT = """
        {"handle":"red-shirt","title":"Red shirt","description":"A red shirt",
         "productType":"PHYSICAL","status":"PUBLISHED","content":"<p>Soft cotton</p>",
         "specDefinition":[{"id":"size","name":"Size","usedForSku":true,
           "values":[{"id":"s","value":"S"},{"id":"m","value":"M"}]}],
         "productVariants":[
           {"specValues":[{"specId":"size","valueId":"s","value":"S"}],"price":19.90,
            "skuCode":"RS-S","stock":5,"status":"PUBLISHED"},
           {"specValues":[{"specId":"size","valueId":"m","value":"M"}],"price":21.50,
            "skuCode":"RS-M","stock":3,"status":"PUBLISHED"},
           {"price":1.00,"skuCode":"RS-DRAFT","status":"DRAFT"}]}
        """;

    @Autowired
    ProductFinder productFinder;

    @Autowired
    ProductHaloDocumentsProvider documentsProvider;

    @Autowired
    ReactiveExtensionClient extensionClient;

    /**
     * Posts the fixture as admin and expects 201. The id is read through `Number` because the
     * untyped response map holds whatever numeric type the JSON reader chose.
     */
    long createShirt() {
        var body = admin.post().uri(CONSOLE + "/products")
            .contentType(MediaType.APPLICATION_JSON).bodyValue(SHIRT)
            .exchange()
            .expectStatus().isCreated()
            .expectBody(Map.class).returnResult().getResponseBody();
        // The price range covers the published variants only.
        assertThat(body).containsEntry("minPrice", 19.90).containsEntry("maxPrice", 21.50);
        return ((Number) body.get("id")).longValue();
    }

    @Test
    void productWithVariantsShowsInConsoleStorefrontFinderAndSearch() {
        long id = createShirt();

        // The console keyword search finds the single product and returns all three variants,
        // draft included.
        admin.get().uri(CONSOLE + "/products?keyword=shirt").exchange()
            .expectStatus().isOk()
            .expectBody()
            .jsonPath("$.totalElements").isEqualTo(1)
            .jsonPath("$.content[0].productVariants.length()").isEqualTo(3);

        // The storefront page is served by handle. It renders only published variants, so `19.90`
        // and both published SKUs appear and `RS-DRAFT` does not.
        var page = client.get().uri("/shop/products/red-shirt").exchange()
            .expectStatus().isOk()
            .expectBody(String.class).returnResult().getResponseBody();
        assertThat(page).contains("Red shirt", "<p>Soft cotton</p>", "RS-S", "RS-M", "19.90")
            .doesNotContain("RS-DRAFT");
        // The id-based storefront URL answers with a 302 redirect to the handle path.
        client.get().uri("/shop/product/" + id).exchange()
            .expectStatus().isFound()
            .expectHeader().location("/shop/products/red-shirt");

        var list = productFinder.list(Map.of("keyword", "Red")).block();
        assertThat(list.getTotal()).isEqualTo(1);
        assertThat(list.getItems().getFirst().title()).isEqualTo("Red shirt");
        // The finder also drops the draft variant: two of the three variants remain.
        assertThat(productFinder.getByHandle("red-shirt").block().productVariants()).hasSize(2);

        var documents = documentsProvider.fetchAll().collectList().block();
        // The HTML tags are stripped from the content, so `<p>Soft cotton</p>` is indexed as `Soft
        // cotton`; `containsExactly` also requires that exactly one document exists.
        assertThat(documents).extracting(HaloDocument::getContent).containsExactly("Soft cotton");
    }

    @Test
    void productWithoutNameIsRefused() {
        // The body has neither a title nor a handle, and the expected message shows that the
        // missing title is what gets reported.
        admin.post().uri(CONSOLE + "/products")
            .contentType(MediaType.APPLICATION_JSON)
            .bodyValue("{\"productType\":\"PHYSICAL\",\"status\":\"PUBLISHED\"}")
            .exchange()
            .expectStatus().isBadRequest()
            .expectBody().jsonPath("$.message").isEqualTo("Title is required");
    }

    @Test
    void consoleNeedsAnAdmin() {
        // Without credentials the console answers 401. The `user` credentials authenticate but are
        // refused with 403.
        client.get().uri(CONSOLE + "/products").exchange().expectStatus().isUnauthorized();
        client.get().uri(CONSOLE + "/products")
            .headers(headers -> headers.setBasicAuth("user", "user"))
            .exchange().expectStatus().isForbidden();
    }

    @Test
    void duplicateHandleAndSpecValuesAreRefused() {
        createShirt();
        // Posting `SHIRT` a second time reuses the handle `red-shirt`.
        admin.post().uri(CONSOLE + "/products")
            .contentType(MediaType.APPLICATION_JSON).bodyValue(SHIRT)
            .exchange().expectStatus().isBadRequest()
            .expectBody().jsonPath("$.message").isEqualTo("Product handle already exists");
        // The handle becomes `blue` so the handle check passes. The second replace matches only
        // the spec definition's last value and turns `M` into ` S`, with a leading space. The
        // server then rejects `S` and ` S` as duplicates, so values are compared after the space
        // is ignored.
        admin.post().uri(CONSOLE + "/products")
            .contentType(MediaType.APPLICATION_JSON)
            .bodyValue(SHIRT.replace("red-shirt", "blue").replace("\"value\":\"M\"}]}",
                "\"value\":\" S\"}]}"))
            .exchange().expectStatus().isBadRequest()
            .expectBody().jsonPath("$.message").isEqualTo("Duplicate values in attribute Size");
    }

    @Test
    void updateArchivesLeftOutVariantsAndRejectsForeignOnes() {
        long id = createShirt();
        // The update names only variant id 1, which this test takes to be `RS-S` from
        // `createShirt`. minPrice becomes 30 because that is the only published variant left. The
        // left-out variant with id 2 is kept but set to ARCHIVED, not removed.
        var update = """
            {"handle":"red-shirt","title":"Red shirt 2","productType":"PHYSICAL",
             "status":"PUBLISHED","productVariants":[{"id":1,"price":30,"status":"PUBLISHED"}]}
            """;
        admin.put().uri(CONSOLE + "/products/" + id)
            .contentType(MediaType.APPLICATION_JSON).bodyValue(update)
            .exchange().expectStatus().isOk()
            .expectBody()
            .jsonPath("$.title").isEqualTo("Red shirt 2")
            .jsonPath("$.minPrice").isEqualTo(30.0)
            .jsonPath("$.productVariants[?(@.id == 2)].status").isEqualTo("ARCHIVED");
        // Id 99 is not a variant of this product, so the same update is refused with 400.
        admin.put().uri(CONSOLE + "/products/" + id)
            .contentType(MediaType.APPLICATION_JSON).bodyValue(update.replace("\"id\":1", "\"id\":99"))
            .exchange().expectStatus().isBadRequest()
            .expectBody().jsonPath("$.message").isEqualTo("Variant not belong to product");
    }

    @Test
    void disabledShopHidesStorefront() {
        createShirt();
        // A `ConfigMap` named `system` whose `shop` entry is `{"disabled":true}`. While it exists,
        // the storefront list answers 404.
        var system = new ConfigMap();
        system.getMetadata().setName("system");
        system.getData().put("shop", "{\"disabled\":true}");
        extensionClient.create(system).block();
        try {
            client.get().uri("/shop/products").exchange().expectStatus().isEqualTo(HttpStatus.NOT_FOUND);
        } finally {
            // The delete runs in `finally`, so the shop is enabled again even if the assertion
            // fails. The last request confirms the storefront answers 200 once the map is gone.
            extensionClient.delete(system).block();
        }
        client.get().uri("/shop/products").exchange().expectStatus().isOk();
    }
}
