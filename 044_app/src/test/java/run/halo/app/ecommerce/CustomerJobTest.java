/*
 * Drives the customer service and the console customer endpoints against a freshly emptied
 * database. One test follows a user-backed customer through lookup, keyword search, a patch that
 * blocks it, and the checks that follow. The other shows how guest emails are normalised and
 * refused when they clash with an account's email.
 */
package run.halo.app.ecommerce;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

import run.halo.app.ecommerce.entity.Customer;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.service.CustomerService;

class CustomerJobTest extends ShopIntegrationTest {

    @Autowired
    CustomerService customerService;

    @Test
    void customerFromUserIsListedUpdatedAndBlocked() {
        // Creates the customer for user "user" on first call, and the assertions below show that a
        // repeat call returns the same row.
        var customer = customerService.ensureCustomerByUserId("user").block();
        assertThat(customer.getType()).isEqualTo(Customer.CustomerType.USER);
        // A second call finds the same row instead of creating another.
        assertThat(customerService.ensureCustomerByUserId("user").block().getId())
            .isEqualTo(customer.getId());

        // The uppercase, partial keyword still finds user@localhost, so the search matches email
        // case-insensitively and by substring.
        admin.get().uri(CONSOLE + "/customers?keyword=USER@LOCAL").exchange()
            .expectStatus().isOk()
            .expectBody().jsonPath("$.totalElements").isEqualTo(1)
            .jsonPath("$.content[0].email").isEqualTo("user@localhost");

        // The note "  vip  " is stored trimmed as "vip", and the status moves to BLOCKED in the
        // same request.
        admin.patch().uri(CONSOLE + "/customers/" + customer.getId())
            .contentType(MediaType.APPLICATION_JSON)
            .bodyValue("{\"note\":\"  vip  \",\"status\":\"BLOCKED\"}")
            .exchange().expectStatus().isOk()
            .expectBody().jsonPath("$.note").isEqualTo("vip")
            .jsonPath("$.status").isEqualTo("BLOCKED");

        // Once the customer is BLOCKED, requireActive fails with BadRequestException, while the
        // address list still answers with an empty array.
        assertThatThrownBy(() -> customerService.requireActive(customer.getId()).block())
            .isInstanceOf(BadRequestException.class);
        admin.get().uri(CONSOLE + "/customers/" + customer.getId() + "/addresses").exchange()
            .expectStatus().isOk().expectBody().json("[]");
        admin.get().uri(CONSOLE + "/customers/999").exchange().expectStatus().isNotFound();
    }

    @Test
    void guestEmailOfAnAccountIsRefused() {
        customerService.ensureCustomerByUserId("user").block();
        // "User@Localhost" differs only in case from the account email user@localhost, yet it is
        // refused, so the clash check ignores case.
        assertThatThrownBy(() -> customerService.ensureGuestByEmail("User@Localhost", null).block())
            .isInstanceOf(BadRequestException.class)
            .hasMessageContaining("belongs to an account");
        // Surrounding spaces and capitals are dropped, and asking again with the normalised
        // address returns the same guest id.
        var guest = customerService.ensureGuestByEmail(" Guest@Example.org ", null).block();
        assertThat(guest.getEmail()).isEqualTo("guest@example.org");
        assertThat(customerService.ensureGuestByEmail("guest@example.org", null).block().getId())
            .isEqualTo(guest.getId());
    }
}
