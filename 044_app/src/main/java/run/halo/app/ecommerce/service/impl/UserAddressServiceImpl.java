/*
 * Turns an address upsert request into a UserAddress for a customer; create also sets both
 * timestamps and saves the address through the repository. convertAndResolve only builds the
 * entity, with no id or timestamps, and stores nothing, so a caller can use it alone to get an
 * unsaved address.
 */
package run.halo.app.ecommerce.service.impl;

import java.time.Instant;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.UserAddress;
import run.halo.app.ecommerce.model.UserAddressUpsertRequest;
import run.halo.app.ecommerce.repository.UserAddressRepository;
import run.halo.app.ecommerce.service.UserAddressService;

@Service
@RequiredArgsConstructor
class UserAddressServiceImpl implements UserAddressService {

    private final UserAddressRepository userAddressRepository;

    @Override
    public Mono<UserAddress> create(UserAddressUpsertRequest request, Long customerId) {
        return convertAndResolve(request, customerId)
            .doOnNext(address -> {
                // Each field gets its own Instant.now() call, so createdAt and updatedAt can
                // differ slightly.
                address.setCreatedAt(Instant.now());
                address.setUpdatedAt(Instant.now());
            })
            .flatMap(userAddressRepository::save);
    }

    @Override
    public Mono<UserAddress> convertAndResolve(UserAddressUpsertRequest request, Long customerId) {
        // fromSupplier reads the request only on subscription, so a null request arrives as an
        // error signal instead of a thrown exception.
        return Mono.fromSupplier(() -> UserAddress.builder()
            .customerId(customerId)
            .firstName(request.firstName())
            .lastName(request.lastName())
            .contactPhone(request.contactPhone())
            .province(request.province())
            .provinceCode(request.provinceCode())
            .city(request.city())
            .cityCode(request.cityCode())
            .district(request.district())
            .districtCode(request.districtCode())
            .streetAddress(request.streetAddress())
            .postalCode(request.postalCode())
            .build());
    }
}
