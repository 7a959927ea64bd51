package com.evderen.gears.engine;

import com.evderen.gears.engine.form.GearsFormEngine;
import com.evderen.gears.engine.meta.MetaManager;

import javax.persistence.EntityManager;

/**
 * The Gears view of a process application: the objects that Gears code needs from it.
 */
public interface GearsProcessApplication {

    MetaManager getMetaManager();

    GearsFormEngine getFormEngine();

    EntityManager getEntityManager();
}
