/*
 * Builds the application's shared services from the current CDI container when the Camunda servlet
 * process application is created: an EL resolver, a meta manager, a form engine, and variable
 * serializers that use the form engine and meta manager. After the application is deployed to a
 * process engine, it runs a Hibernate schema export against that engine's data source, using the
 * configured schema action. The built services are handed out through getters, and a CDI producer
 * method supplies choices factories backed by the same meta manager.
 */
package com.evderen.gears.application;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evderen.gears.base.execution.ExecutionFactory;
import com.evderen.gears.base.form.ChoicesFactory;
import com.evderen.gears.engine.GearsProcessApplication;
import com.evderen.gears.engine.camunda.CdiElResolver;
import com.evderen.gears.engine.camunda.GearsFormSerializer;
import com.evderen.gears.engine.camunda.GearsObjectSerializer;
import com.evderen.gears.engine.config.ConfigProperty;
import com.evderen.gears.engine.form.CdiCompanionManager;
import com.evderen.gears.engine.form.ChoicesFactoryImpl;
import com.evderen.gears.engine.form.GearsFormEngine;
import com.evderen.gears.engine.form.GearsFormEngineImpl;
import com.evderen.gears.engine.meta.CdiMetaManager;
import com.evderen.gears.engine.meta.MetaManager;
import com.evderen.gears.engine.persistence.ModuleSchemaFilterProvider;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.CDI;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.camunda.bpm.application.PostDeploy;
import org.camunda.bpm.application.ProcessApplication;
import org.camunda.bpm.application.impl.ServletProcessApplication;
import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.impl.javax.el.ELResolver;
import org.camunda.bpm.engine.impl.variable.serializer.DefaultVariableSerializers;
import org.camunda.bpm.engine.impl.variable.serializer.VariableSerializers;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.hibernate.tool.schema.TargetType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Gears Servlet Process Application is pretty much a wrapper of the Camunda Process Application with some glue code
 * for beans that need initialization such as the Meta Manager. It also makes frequently needed objects directly
 * available.
 *
 * Make sure you understand the difference between Camunda Process Application and Gears Process Application!
 */
@ProcessApplication()
public class GearsServletProcessApplication extends ServletProcessApplication implements GearsProcessApplication {

    private static final Logger LOG = LoggerFactory.getLogger(GearsServletProcessApplication.class);

    private final ELResolver elResolver;

    private final MetaManager metaManager;

    private final GearsFormEngine formEngine;

    /**
     * Camunda's default serializers plus the two Gears serializers, which share the constructor's
     * ObjectMapper.
     */
    private final VariableSerializers variableSerializers;

    @PersistenceContext
    private EntityManager em;

    /**
     * Field injection runs after the constructor, so this value is only available from postDeploy
     * onward, not during construction.
     */
    @Inject
    @ConfigProperty("gears.persistence.schema.application.action")
    private String schemaAction;

    @Inject
    public GearsServletProcessApplication(ExecutionFactory executionFactory) {
        CDI<Object> cdi = CDI.current();
        // One mapper is shared by the form engine and both serializers, so form values and objects
        // are written and read with the same Jackson settings.
        ObjectMapper objectMapper = new ObjectMapper();
        LOG.info("Creating instance for CDI {}", cdi);
        elResolver = CdiElResolver.create(cdi);
        metaManager = CdiMetaManager.create(cdi);
        // The order is required: the form engine needs the meta manager, and the form serializer
        // below needs the form engine.
        formEngine = new GearsFormEngineImpl(metaManager, CdiCompanionManager.create(cdi), executionFactory, objectMapper);
        variableSerializers = new DefaultVariableSerializers()
            .addSerializer(new GearsFormSerializer(formEngine, objectMapper))
            .addSerializer(new GearsObjectSerializer(metaManager, objectMapper));
    }

    @PostDeploy
    public void postDeploy(ProcessEngine processEngine) {
        LOG.info("Process Application '{}' deployed to {}", getName(), processEngine);
        Map<String, Object> settings = new HashMap<>();
        // Using the engine's own data source puts the exported tables in the same database as the
        // Camunda tables.
        settings.put("hibernate.connection.datasource", processEngine.getProcessEngineConfiguration().getDataSource());
        settings.put("hibernate.show_sql", true);
        settings.put("hibernate.hbm2ddl.create_namespaces", true);
        // Hibernate instantiates this provider class to decide which namespaces and tables the
        // export touches.
        settings.put("hibernate.hbm2ddl.schema_filter_provider", ModuleSchemaFilterProvider.class);
        doExport(settings, schemaAction);
    }

    private static void doExport(Map<String, Object> settings, String schemaAction) {
        // The settings map overrides Hibernate's defaults for this registry only; the registry is
        // not shared with the injected EntityManager.
        StandardServiceRegistry serviceRegistry = new StandardServiceRegistryBuilder().applySettings(settings).build();
        try {
            // The mapping comes from the two ORM XML resources on the classpath, not from
            // annotation scanning.
            MetadataSources metadataSources = new MetadataSources(serviceRegistry);
            metadataSources.addResource("orm-common.xml");
            metadataSources.addResource("orm-app.xml");
            Metadata metadata = metadataSources.buildMetadata();
            SchemaExport schemaExport = new SchemaExport();
            // Only the database is targeted, so no DDL script is written. The configured string
            // selects the action; for example, "create" maps to Action.CREATE.
            schemaExport.execute(EnumSet.of(TargetType.DATABASE), SchemaExport.Action.parseCommandLineOption(schemaAction), metadata);
        } finally {
            // Runs even if building the metadata or the export throws, so the registry's services
            // and connections are always released.
            StandardServiceRegistryBuilder.destroy(serviceRegistry);
        }
    }

    public ELResolver getElResolver() {
        return elResolver;
    }

    public VariableSerializers getVariableSerializers() {
        return variableSerializers;
    }

    @Override
    public MetaManager getMetaManager() {
        return metaManager;
    }

    @Override
    public GearsFormEngine getFormEngine() {
        return formEngine;
    }

    @Override
    public EntityManager getEntityManager() {
        return em;
    }

    /**
     * Each injection point gets a new ChoicesFactoryImpl, because no scope is declared, but every
     * one of them wraps the same meta manager.
     */
    @Produces
    public ChoicesFactory choicesFactory() {
        return new ChoicesFactoryImpl(metaManager);
    }
}
