package com.evderen.gears.engine.form;

import com.evderen.gears.base.form.ChoicesFactory;
import com.evderen.gears.engine.meta.MetaManager;

/**
 * The choices factory of a process application, on the application's meta manager.
 */
public class ChoicesFactoryImpl implements ChoicesFactory {

    private final MetaManager metaManager;

    public ChoicesFactoryImpl(MetaManager metaManager) {
        this.metaManager = metaManager;
    }
}
