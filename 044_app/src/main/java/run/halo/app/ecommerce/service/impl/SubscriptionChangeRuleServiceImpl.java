/*
 * Manages rules for allowed moves between the subscription plans of one product, with create,
 * update, delete, get and list-by-product over the rule repository. Create and update both run
 * validate before they build or change an entity, so a request that fails validation never reaches
 * save. Validation loads both plans, compares their billing periods, asks the direction resolver
 * whether the move is a downgrade, and then looks for a duplicate rule. A missing rule is reported
 * as a bad-request error that carries a not-found message key.
 */
package run.halo.app.ecommerce.service.impl;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.ChangeDirection;
import run.halo.app.ecommerce.entity.ChangeFeeMode;
import run.halo.app.ecommerce.entity.SubscriptionChangeRule;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.JsonMapColumn;
import run.halo.app.ecommerce.model.SubscriptionChangeRuleRequest;
import run.halo.app.ecommerce.model.SubscriptionChangeRuleResponse;
import run.halo.app.ecommerce.repository.SubscriptionChangeRuleRepository;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.service.SubscriptionChangeRuleService;
import run.halo.app.ecommerce.service.SubscriptionDirectionResolver;

@Service
@RequiredArgsConstructor
public class SubscriptionChangeRuleServiceImpl implements SubscriptionChangeRuleService {

    private final SubscriptionChangeRuleRepository ruleRepository;
    private final SubscriptionPlanRepository planRepository;
    private final SubscriptionDirectionResolver directionResolver;

    @Override
    public Mono<SubscriptionChangeRuleResponse> create(SubscriptionChangeRuleRequest request) {
        return validate(request, null)
            .then(Mono.fromSupplier(() -> {
                var now = Instant.now();
                return SubscriptionChangeRule.builder()
                    .productId(request.getProductId())
                    .fromPlanId(request.getFromPlanId())
                    .toPlanId(request.getToPlanId())
                    .feeMode(request.getFeeMode())
                    .feeAmount(feeAmount(request))
                    .enabled(request.getEnabled() == null || request.getEnabled())
                    .metadata(JsonMapColumn.of(request.getMetadata()))
                    .createdAt(now)
                    .updatedAt(now)
                    .build();
            }))
            .flatMap(ruleRepository::save)
            .map(SubscriptionChangeRuleResponse::from);
    }

    @Override
    public Mono<SubscriptionChangeRuleResponse> update(Long id,
        SubscriptionChangeRuleRequest request) {
        return ruleRepository.findById(id)
            .switchIfEmpty(Mono.error(() -> notFound(id)))
            .flatMap(rule -> validate(request, id)
                .then(Mono.fromSupplier(() -> {
                    rule.setProductId(request.getProductId());
                    rule.setFromPlanId(request.getFromPlanId());
                    rule.setToPlanId(request.getToPlanId());
                    rule.setFeeMode(request.getFeeMode());
                    rule.setFeeAmount(feeAmount(request));
                    // A null enabled flag means enabled here too, so an update without the flag
                    // turns a disabled rule back on.
                    rule.setEnabled(request.getEnabled() == null || request.getEnabled());
                    rule.setMetadata(JsonMapColumn.of(request.getMetadata()));
                    rule.setUpdatedAt(Instant.now());
                    return rule;
                })))
            .flatMap(ruleRepository::save)
            .map(SubscriptionChangeRuleResponse::from);
    }

    @Override
    public Mono<Void> delete(Long id) {
        return ruleRepository.findById(id)
            .switchIfEmpty(Mono.error(() -> notFound(id)))
            .flatMap(ruleRepository::delete);
    }

    @Override
    public Mono<SubscriptionChangeRuleResponse> get(Long id) {
        return ruleRepository.findById(id)
            .switchIfEmpty(Mono.error(() -> notFound(id)))
            .map(SubscriptionChangeRuleResponse::from);
    }

    @Override
    public Flux<SubscriptionChangeRuleResponse> listByProductId(Long productId) {
        return ruleRepository.findByProductId(productId)
            .map(SubscriptionChangeRuleResponse::from);
    }

    // Both plans must belong to the product, share a billing period, not be a downgrade,
    // and no other rule may already cover the same pair.
    private Mono<Void> validate(SubscriptionChangeRuleRequest request, @Nullable Long selfId) {
        var productId = request.getProductId();
        var fromPlanId = request.getFromPlanId();
        var toPlanId = request.getToPlanId();
        // This check runs before any lookup; two null plan ids also count as equal.
        if (Objects.equals(fromPlanId, toPlanId)) {
            return Mono.error(new BadRequestException(
                "problemDetail.ecommerce.subscription.changeRule.samePlan",
                new Object[] {fromPlanId},
                "From plan and to plan must differ: " + fromPlanId));
        }
        // zip needs both plans; a plan that is missing or that belongs to another product ends
        // validation with that plan's error.
        return Mono.zip(loadPlan(fromPlanId, productId), loadPlan(toPlanId, productId))
            .flatMap(plans -> {
                var fromPlan = plans.getT1();
                var toPlan = plans.getT2();
                if (!fromPlan.hasSameBillingPeriodAs(toPlan)) {
                    return Mono.error(periodMismatch(fromPlanId, toPlanId));
                }
                // Only DOWNGRADE is rejected; any other direction, or an empty result from the
                // resolver, lets validation go on.
                return directionResolver.resolve(fromPlan, toPlan)
                    .flatMap(direction -> direction == ChangeDirection.DOWNGRADE
                        ? Mono.<Void>error(downgradeNotAllowed(fromPlanId, toPlanId))
                        : Mono.empty());
            })
            .then(Mono.defer(() -> ruleRepository
                .findByProductIdAndFromPlanIdAndToPlanId(productId, fromPlanId, toPlanId)
                .filter(existing -> !Objects.equals(existing.getId(), selfId))
                .flatMap(existing -> Mono.<Void>error(new BadRequestException(
                    "problemDetail.ecommerce.subscription.changeRule.duplicate",
                    new Object[] {fromPlanId, toPlanId},
                    "A change rule already exists for " + fromPlanId + " -> " + toPlanId)))
                .then()));
    }

    private Mono<SubscriptionPlan> loadPlan(Long planId, Long productId) {
        // A plan that does not exist and a plan from another product give the same error.
        return planRepository.findById(planId)
            .filter(plan -> Objects.equals(plan.getProductId(), productId))
            .switchIfEmpty(Mono.error(new BadRequestException(
                "problemDetail.ecommerce.subscription.changeRule.planNotInProduct",
                new Object[] {planId, productId},
                "Subscription plan " + planId + " does not belong to product " + productId)));
    }

    private static BadRequestException periodMismatch(Long fromPlanId, Long toPlanId) {
        return new BadRequestException(
            "problemDetail.ecommerce.subscription.changeRule.periodMismatch",
            new Object[] {fromPlanId, toPlanId},
            "Change rules must stay within one billing period: " + fromPlanId + " -> " + toPlanId);
    }

    private static BadRequestException downgradeNotAllowed(Long fromPlanId, Long toPlanId) {
        return new BadRequestException(
            "problemDetail.ecommerce.subscription.changeRule.downgradeNotAllowed",
            new Object[] {fromPlanId, toPlanId},
            "Downgrade change rules are not supported: " + fromPlanId + " -> " + toPlanId);
    }

    private static BigDecimal feeAmount(
        SubscriptionChangeRuleRequest request) {
        // Example: FIXED_FEE with an amount of 10 keeps 10; any other mode gives null whatever
        // amount was sent.
        return request.getFeeMode() == ChangeFeeMode.FIXED_FEE
            ? request.getFeeAmount() : null;
    }

    private static BadRequestException notFound(Long id) {
        return new BadRequestException(
            "problemDetail.ecommerce.subscription.changeRule.notFound",
            new Object[] {id}, "Subscription change rule not found: " + id);
    }
}
