/*
 * Decides whether a type is a form by asking two sources: the meta manager must name the type, and
 * the companion manager must find a companion for it. getFormType puts the meta name lookup in
 * front of that check.
 */
package com.evderen.gears.engine.form;

import com.evderen.gears.base.execution.ExecutionFactory;
import com.evderen.gears.engine.meta.MetaManager;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A form is a type that the meta manager knows and that has a companion.
 */
public class GearsFormEngineImpl implements GearsFormEngine {

    private final MetaManager metaManager;

    private final CdiCompanionManager companionManager;

    private final ExecutionFactory executionFactory;

    private final ObjectMapper objectMapper;

    public GearsFormEngineImpl(MetaManager metaManager, CdiCompanionManager companionManager,
        ExecutionFactory executionFactory, ObjectMapper objectMapper) {
        this.metaManager = metaManager;
        this.companionManager = companionManager;
        this.executionFactory = executionFactory;
        this.objectMapper = objectMapper;
    }

    @Override
    public boolean isForm(Class<?> type) {
        // Each call looks up the companion class and selects it from CDI again, with no caching.
        return metaManager.getName(type) != null && companionManager.getCompanion(type) != null;
    }

    @Override
    public Class<?> getFormType(String name) {
        Class<?> type = metaManager.getType(name);
        // A known type without a companion gives null, just like an unknown name.
        return type != null && isForm(type) ? type : null;
    }
}
