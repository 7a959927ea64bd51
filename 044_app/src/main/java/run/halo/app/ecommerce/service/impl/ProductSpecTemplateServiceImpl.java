/*
 * Manages reusable spec templates, each a name with a list of spec values: create, update, delete,
 * lookup and keyword paging, plus harvesting templates from product spec definitions. Create and
 * update check the values first, trim the name, and turn a DataIntegrityViolationException from
 * save into a ConflictException, leaving duplicate-name detection to the database.
 * upsertFromProductSpec walks the definitions one at a time, merging each one's values into the
 * template with the same trimmed name or creating a new one. mergeValues keeps the first entry for
 * each trimmed value text. toResponse serves every read path and treats a missing value container
 * as an empty list.
 */
package run.halo.app.ecommerce.service.impl;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;
import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.Query;
import org.springframework.data.support.ReactivePageableExecutionUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product.SpecDefinition;
import run.halo.app.ecommerce.entity.Product.SpecDefinitionValue;
import run.halo.app.ecommerce.entity.ProductSpecTemplate;
import run.halo.app.ecommerce.exception.ConflictException;
import run.halo.app.ecommerce.model.ProductSpecTemplateRequest;
import run.halo.app.ecommerce.model.ProductSpecTemplateResponse;
import run.halo.app.ecommerce.model.SpecDefinitionPayload;
import run.halo.app.ecommerce.model.TemplateValues;
import run.halo.app.ecommerce.repository.ProductSpecTemplateRepository;
import run.halo.app.ecommerce.service.ProductSpecTemplateService;
import run.halo.app.infra.exception.NotFoundException;

@Slf4j
@Service
@RequiredArgsConstructor
class ProductSpecTemplateServiceImpl implements ProductSpecTemplateService {

    private final ProductSpecTemplateRepository templateRepository;

    private final R2dbcEntityTemplate entityTemplate;

    @Override
    public Mono<ProductSpecTemplateResponse> create(ProductSpecTemplateRequest request) {
        // The uniqueness check runs before any entity is built or repository call is made.
        SpecDefinitionPayload.requireUniqueValues(request.getName(), request.getValues());

        // A null values list is stored as an empty one, and the name is saved trimmed.
        var template = ProductSpecTemplate.builder()
            .name(request.getName().trim())
            .specValues(TemplateValues.create(Optional.ofNullable(request.getValues())
                .orElse(List.of())))
            .createdAt(Instant.now())
            .updatedAt(Instant.now())
            .build();

        // The conflict message argument is the name as sent, not the trimmed name that was saved.
        return templateRepository.save(template)
            .map(this::toResponse)
            .onErrorMap(DataIntegrityViolationException.class,
                e -> new ConflictException("problemDetail.ecommerce.specTemplate.nameExists",
                    new Object[] {request.getName()}, "Spec template name already exists"));
    }

    @Override
    public Mono<ProductSpecTemplateResponse> update(Long id, ProductSpecTemplateRequest request) {
        SpecDefinitionPayload.requireUniqueValues(request.getName(), request.getValues());

        // Update replaces the value list wholesale. Unlike the product-spec upsert, it does not
        // merge with the existing values.
        return templateRepository.findById(id)
            .switchIfEmpty(Mono.error(() -> new NotFoundException("problemDetail.ecommerce.specTemplate.notFound",
                new Object[] {id}, "Spec template not found")))
            .flatMap(existing -> {
                existing.setName(request.getName().trim());
                existing.setSpecValues(TemplateValues.create(Optional.ofNullable(request.getValues())
                    .orElse(List.of())));
                existing.setUpdatedAt(Instant.now());
                return templateRepository.save(existing);
            })
            .map(this::toResponse)
            .onErrorMap(DataIntegrityViolationException.class,
                e -> new ConflictException("problemDetail.ecommerce.specTemplate.nameExists",
                    new Object[] {request.getName()}, "Spec template name already exists"));
    }

    @Override
    public Mono<Void> delete(Long id) {
        return templateRepository.deleteById(id);
    }

    @Override
    public Mono<ProductSpecTemplateResponse> getById(Long id) {
        return templateRepository.findById(id)
            .switchIfEmpty(Mono.error(() -> new NotFoundException("problemDetail.ecommerce.specTemplate.notFound",
                new Object[] {id}, "Spec template not found")))
            .map(this::toResponse);
    }

    @Override
    public Mono<Page<ProductSpecTemplateResponse>> pageBy(String keyword,
                                                           Pageable pageable) {
        // The same unpaged query drives both the page select and the total count, so the two
        // always apply the same filter.
        var query = buildQuery(keyword);
        return entityTemplate.select(query.with(pageable), ProductSpecTemplate.class)
            .collectList()
            .flatMap(templates -> {
                var countMono = entityTemplate.count(query, ProductSpecTemplate.class);
                var responses = templates.stream()
                    .map(this::toResponse)
                    .toList();
                return ReactivePageableExecutionUtils.getPage(responses, pageable, countMono);
            });
    }

    @Override
    public Mono<Void> upsertFromProductSpec(List<SpecDefinition> specDefinitions) {
        // A null or empty list completes at once without touching the repository.
        if (CollectionUtils.isEmpty(specDefinitions)) {
            return Mono.empty();
        }
        // Blank names are skipped. concatMap handles one definition at a time, so two definitions
        // with the same name run in sequence and the second sees the first's saved template.
        return Flux.fromIterable(specDefinitions)
            .filter(spec -> StringUtils.hasText(spec.getName()))
            .concatMap(this::upsertSingleTemplate)
            .then();
    }

    private Mono<ProductSpecTemplate> upsertSingleTemplate(SpecDefinition spec) {
        // The lookup uses the trimmed name, so " Color " and "Color" map to the same template.
        return templateRepository.findByName(spec.getName().trim())
            .flatMap(existing -> {
                var existingValues = existing.getSpecValues() != null
                    ? existing.getSpecValues().getData()
                    : List.<SpecDefinitionValue>of();
                var merged = mergeValues(existingValues, spec.getValues());
                // List equality compares elements in order. merged starts with the existing
                // entries, so it matches when nothing new was appended and the existing list had
                // no repeated trimmed values. Only in the other case is the template saved and
                // updatedAt bumped.
                if (!merged.equals(existingValues)) {
                    existing.setSpecValues(TemplateValues.create(merged));
                    existing.setUpdatedAt(Instant.now());
                    return templateRepository.save(existing);
                }
                return Mono.just(existing);
            })
            .switchIfEmpty(Mono.defer(() -> {
                var template = ProductSpecTemplate.builder()
                    .name(spec.getName().trim())
                    .specValues(TemplateValues.create(mergeValues(List.of(), spec.getValues())))
                    .createdAt(Instant.now())
                    .updatedAt(Instant.now())
                    .build();
                return templateRepository.save(template);
            }))
            .onErrorResume(DataIntegrityViolationException.class, e -> {
                log.warn("Race condition detected while upserting spec template for name: {}",
                    spec.getName(), e);
                return Mono.empty();
            });
    }

    private Query buildQuery(String keyword) {
        var criteria = new ArrayList<Criteria>();
        // A blank keyword adds no criterion, so every template matches.
        if (StringUtils.hasText(keyword)) {
            var trimmed = keyword.trim();
            criteria.add(Criteria.where("name")
                .like("%" + trimmed + "%")
                .ignoreCase(true));
        }
        return Query.query(Criteria.from(criteria));
    }

    /**
     * Existing entries come before incoming ones, and the first entry wins for each trimmed value
     * text. Entries whose value is null are always kept. Example: existing [Red] and incoming ["
     * Red ", Blue] give [Red, Blue].
     */
    private List<SpecDefinitionValue> mergeValues(List<SpecDefinitionValue> existing,
                                                    List<SpecDefinitionValue> incoming) {
        var values = new ArrayList<SpecDefinitionValue>();
        if (existing != null) {
            values.addAll(existing);
        }
        if (incoming != null) {
            values.addAll(incoming);
        }
        var seen = new HashSet<String>();
        return values.stream()
            .filter(value -> value.getValue() == null || seen.add(value.getValue().trim()))
            .toList();
    }

    private ProductSpecTemplateResponse toResponse(ProductSpecTemplate template) {
        var values = template.getSpecValues() != null
            ? template.getSpecValues().getData()
            : List.<SpecDefinitionValue>of();
        return ProductSpecTemplateResponse.builder()
            .id(template.getId())
            .name(template.getName())
            .values(values)
            .createdAt(template.getCreatedAt())
            .updatedAt(template.getUpdatedAt())
            .build();
    }
}
