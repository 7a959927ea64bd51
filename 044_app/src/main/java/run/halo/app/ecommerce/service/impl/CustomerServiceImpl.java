/*
 * Resolves and maintains shop customers, either linked to a user account or identified only by a
 * guest email, and serves console lookups, edits and paged searches. Account customers are created
 * on first use from the user's profile and get a last-seen stamp on each lookup. Guest checkout
 * normalizes the email, refuses emails tied to a non-guest customer, and reuses the lowest-id
 * guest row or creates one. Repository calls handle single-entity work, while the entity template
 * runs the dynamic filtered and paged queries.
 */
package run.halo.app.ecommerce.service.impl;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;
import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.Query;
import org.springframework.data.support.ReactivePageableExecutionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.reactive.TransactionalOperator;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.util.retry.Retry;

import run.halo.app.core.user.service.UserService;
import run.halo.app.ecommerce.entity.Customer;
import run.halo.app.ecommerce.entity.Customer.CustomerStatus;
import run.halo.app.ecommerce.entity.Customer.CustomerType;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.CustomerConsoleUpdateRequest;
import run.halo.app.ecommerce.model.CustomerQuery;
import run.halo.app.ecommerce.model.CustomerResponse;
import run.halo.app.ecommerce.model.UserAddressUpsertRequest;
import run.halo.app.ecommerce.repository.CustomerRepository;
import run.halo.app.ecommerce.service.CustomerService;
import run.halo.app.infra.exception.NotFoundException;

@Service
@RequiredArgsConstructor
class CustomerServiceImpl implements CustomerService {

  private final CustomerRepository customerRepository;
  private final UserService userService;
  /**
   * Used only by page for criteria-based select and count queries.
   */
  private final R2dbcEntityTemplate entityTemplate;
  /**
   * Wraps the last-seen update so its read and save share one transaction.
   */
  private final TransactionalOperator tx;

  @Override
  public Mono<Customer> ensureCustomerByUserId(String userId) {
    // createCustomerFromUser is deferred, so the user lookup and insert run only when no customer
    // exists. The returned customer is the instance read before the last-seen update, so its
    // lastSeenAt is not refreshed.
    return customerRepository.findByUserId(userId)
      .switchIfEmpty(createCustomerFromUser(userId))
      .flatMap(customer -> updateLastSeenAt(customer.getId())
        .thenReturn(customer));
  }

  @Override
  public Mono<Customer> ensureGuestByEmail(String email, @Nullable UserAddressUpsertRequest address) {
    var normalizedEmail = normalizeEmail(email);
    if (!StringUtils.hasText(normalizedEmail)) {
      return Mono.error(
        new BadRequestException("problemDetail.ecommerce.checkout.emailRequired", null,
          "An email address is required to check out as a guest."));
    }

    return customerRepository.findAllByEmailIgnoreCase(normalizedEmail)
      .collectList()
      .flatMap(customers -> {
        // A matching customer of any non-guest type blocks guest checkout, even when guest rows
        // also exist.
        if (customers.stream().anyMatch(
          customer -> customer.getType() != CustomerType.GUEST)) {
          return Mono.error(
            new BadRequestException(
              "problemDetail.ecommerce.checkout.emailBelongsToAccount", null,
              "This email already belongs to an account. Please log in to continue."));
        }

        // With several guest rows for the email, the lowest id wins, e.g. ids 7 and 3 give 3,
        // matching the recovery pick in createGuest.
        var guest = customers.stream()
          .filter(customer -> customer.getType() == CustomerType.GUEST)
          .min(Comparator.comparing(Customer::getId))
          .orElse(null);
        if (guest == null) {
          return createGuest(normalizedEmail, address);
        }

        if (guest.getStatus() == CustomerStatus.BLOCKED) {
          return Mono.error(
            new BadRequestException("problemDetail.ecommerce.checkout.customerBlocked", null,
              "This customer is blocked and cannot check out."));
        }

        // An existing guest keeps its stored names and phone; only blank ones are filled from the
        // address.
        return fillBlankGuestFields(guest, address);
      });
  }

  private Mono<Customer> createGuest(String email,
    @Nullable UserAddressUpsertRequest address) {
    // Deferred so the builder runs only on subscription. Missing or blank address parts are stored
    // as null.
    return Mono.defer(() -> customerRepository.save(Customer.builder()
        .email(email)
        .firstName(textOrNull(address == null ? null : address.firstName()))
        .lastName(textOrNull(address == null ? null : address.lastName()))
        .phone(textOrNull(address == null ? null : address.contactPhone()))
        .acceptsMarketing(false)
        .status(CustomerStatus.ACTIVE)
        .type(CustomerType.GUEST)
        .build()))
      .onErrorResume(DuplicateKeyException.class,
        error -> customerRepository.findAllByEmailIgnoreCase(email)
          .filter(customer -> customer.getType() == CustomerType.GUEST)
          .sort(Comparator.comparing(Customer::getId))
          .next()
          .switchIfEmpty(Mono.error(error)));
  }

  private Mono<Customer> fillBlankGuestFields(Customer guest,
    @Nullable UserAddressUpsertRequest address) {
    if (address == null) {
      return Mono.just(guest);
    }

    // Tracks whether any field was filled so the save is skipped when nothing changed.
    var changed = false;
    if (!StringUtils.hasText(guest.getFirstName())
      && StringUtils.hasText(address.firstName())) {
      guest.setFirstName(address.firstName().trim());
      changed = true;
    }
    if (!StringUtils.hasText(guest.getLastName())
      && StringUtils.hasText(address.lastName())) {
      guest.setLastName(address.lastName().trim());
      changed = true;
    }
    if (!StringUtils.hasText(guest.getPhone())
      && StringUtils.hasText(address.contactPhone())) {
      guest.setPhone(address.contactPhone().trim());
      changed = true;
    }

    return changed ? customerRepository.save(guest) : Mono.just(guest);
  }

  private static String normalizeEmail(String email) {
    if (!StringUtils.hasText(email)) {
      return "";
    }
    return email.trim().toLowerCase(Locale.ROOT);
  }

  /**
   * Blank or null becomes null, other text is trimmed, so "  Ann " gives "Ann".
   */
  private static String textOrNull(String value) {
    return StringUtils.hasText(value) ? value.trim() : null;
  }

  private Mono<Customer> createCustomerFromUser(String userId) {
    return Mono.defer(() -> userService.getUser(userId)
        .switchIfEmpty(Mono.error(() -> new NotFoundException(
          "problemDetail.ecommerce.customer.userNotFound", new Object[] {userId},
          "User not found: " + userId)))
        .flatMap(user -> customerRepository.findByUserId(userId)
          .switchIfEmpty(customerRepository.save(Customer.builder()
            .userId(user.getMetadata().getName())
            .firstName(user.getSpec().getDisplayName())
            .email(user.getSpec().getEmail())
            .phone(user.getSpec().getPhone())
            .avatar(user.getSpec().getAvatar())
            .status(CustomerStatus.ACTIVE)
            .type(CustomerType.USER)
            .build()))))
      // Handle potential duplicate key errors by retrying to find the existing customer
      .retryWhen(Retry.max(3)
        .filter(DuplicateKeyException.class::isInstance));
  }

  @Override
  public Mono<Customer> findById(Long id) {
    return customerRepository.findById(id)
      .switchIfEmpty(Mono.error(() -> new NotFoundException(
        "problemDetail.ecommerce.customer.notFound", new Object[] {id},
        "Customer not found: " + id)));
  }

  @Override
  public Flux<Customer> findAllByIds(Collection<Long> ids) {
    // Null or empty ids return an empty result without a repository call.
    return ids == null || ids.isEmpty()
      ? Flux.empty()
      : customerRepository.findAllById(ids);
  }

  @Override
  public Mono<Customer> updateConsole(Long id, CustomerConsoleUpdateRequest request) {
    return findById(id).flatMap(customer -> {
      var changed = false;
      // A null note leaves the note untouched, while blank text clears it to null and other text
      // is stored trimmed.
      if (request.note() != null) {
        var note = StringUtils.hasText(request.note()) ? request.note().trim() : null;
        if (!Objects.equals(note, customer.getNote())) {
          customer.setNote(note);
          changed = true;
        }
      }
      if (request.status() != null && request.status() != customer.getStatus()) {
        customer.setStatus(request.status());
        changed = true;
      }
      // Unchanged requests skip both the updatedAt stamp and the save.
      if (!changed) {
        return Mono.just(customer);
      }
      customer.setUpdatedAt(Instant.now());
      return customerRepository.save(customer);
    });
  }

  @Override
  public Mono<Customer> requireActive(Long id) {
    return findById(id).flatMap(customer -> {
      // Only BLOCKED fails; every other status passes.
      if (customer.getStatus() == CustomerStatus.BLOCKED) {
        return Mono.error(
          new BadRequestException("problemDetail.ecommerce.customer.blocked",
            new Object[] {id}, "Customer is blocked: " + id));
      }
      return Mono.just(customer);
    });
  }

  @Override
  public Mono<Page<CustomerResponse>> page(CustomerQuery query, Pageable pageable) {
    var baseQuery = buildQuery(query);
    // The paged select uses the page's offset, size and sort, while the count runs on the unpaged
    // query so the total covers all matches.
    return entityTemplate.select(baseQuery.with(pageable), Customer.class)
      .map(CustomerResponse::toResponse)
      .collectList()
      .flatMap(customers -> ReactivePageableExecutionUtils.getPage(
        customers, pageable,
        entityTemplate.count(baseQuery, Customer.class)));
  }

  private Query buildQuery(CustomerQuery query) {
    // Each entry is one filter; Criteria.from joins them with AND, and an empty list applies no
    // filter.
    var criteria = new ArrayList<Criteria>();
    if (query != null) {
      if (StringUtils.hasText(query.keyword())) {
        var keyword = query.keyword().trim();
        criteria.add(Criteria.where("firstName").like("%" + keyword + "%").ignoreCase(true)
          .or(Criteria.where("lastName").like("%" + keyword + "%").ignoreCase(true))
          .or(Criteria.where("email").like("%" + keyword + "%").ignoreCase(true))
          .or(Criteria.where("phone").like("%" + keyword + "%").ignoreCase(true)));
      }
      if (query.status() != null) {
        criteria.add(Criteria.where("status").is(query.status()));
      }
      if (query.type() != null) {
        criteria.add(Criteria.where("type").is(query.type()));
      }
    }
    return Query.query(Criteria.from(criteria));
  }

  private boolean matchesKeyword(Customer customer, String keyword) {
    return Stream.of(customer.getFirstName(), customer.getEmail(), customer.getPhone())
      .filter(StringUtils::hasText)
      .map(value -> value.toLowerCase(Locale.ENGLISH))
      .anyMatch(value -> value.contains(keyword));
  }

  private Mono<Void> updateLastSeenAt(Long customerId) {
    // Reloads the customer rather than using the caller's instance; a missing id completes empty
    // without error.
    return customerRepository.findById(customerId)
      .flatMap(customer -> {
        customer.setLastSeenAt(Instant.now());
        return customerRepository.save(customer);
      })
      .then()
      .as(tx::transactional);
  }
}
