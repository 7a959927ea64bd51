/*
 * Looks up the Cdk rows of one order item, in ascending id order, by delegating straight to the
 * repository.
 */
package run.halo.app.ecommerce.service.impl;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.entity.Cdk;
import run.halo.app.ecommerce.repository.CdkRepository;
import run.halo.app.ecommerce.service.CdkService;

@Service
@RequiredArgsConstructor
class CdkServiceImpl implements CdkService {

    private final CdkRepository cdkRepository;

    @Override
    public Flux<Cdk> findByOrderItemId(Long orderItemId) {
        return cdkRepository.findByOrderItemIdOrderByIdAsc(orderItemId);
    }
}
