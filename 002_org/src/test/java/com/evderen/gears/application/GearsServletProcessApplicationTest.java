/*
 * Deploys the Gears servlet process application once into a process host on an in-memory H2
 * database and checks it end to end. Its process deploys and completes, the schema export creates
 * the application tables but none in schema GEARS, and process variables are stored through the
 * two Gears serializers. The host, application and engine are shared by all tests and closed after
 * the last one.
 */
package com.evderen.gears.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evderen.gears.engine.camunda.GearsFormSerializer;
import com.evderen.gears.engine.camunda.GearsObjectSerializer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import javax.persistence.EntityManager;

import local.stubs.host.ProcessHost;

import org.camunda.bpm.application.ProcessApplicationContext;
import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.variable.value.ObjectValue;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GearsServletProcessApplicationTest {

    static ProcessHost host;

    static GearsServletProcessApplication application;

    static ProcessEngine engine;

    @BeforeAll
    static void deploy() {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections for the whole
        // run.
        host = new ProcessHost("jdbc:h2:mem:gears-test;DB_CLOSE_DELAY=-1", "/gears");
        // The first application the host deployed is the one under test.
        application = (GearsServletProcessApplication) host.getApplications().get(0);
        engine = host.getProcessEngine();
    }

    @AfterAll
    static void undeploy() {
        host.close();
    }

    @Test
    void deploysItsProcessWhichCompletes() {
        assertEquals("gears", application.getName());
        assertEquals(1, engine.getRepositoryService().createProcessDefinitionQuery().processDefinitionKey("gearsProcess").count());
        assertEquals("COMPLETED", host.run("gearsProcess", Map.of("customer", "ACME")));
    }

    @Test
    void postDeployExportsTheApplicationTablesOnlyAndTheEntityManagerUsesThem() throws Exception {
        try (Connection connection = engine.getProcessEngineConfiguration().getDataSource().getConnection()) {
            // H2 stores unquoted names in upper case, hence ORDERS and GEARS; a null schema
            // pattern searches all schemas.
            try (ResultSet app = connection.getMetaData().getTables(null, null, "ORDERS", null);
                 ResultSet common = connection.getMetaData().getTables(null, "GEARS", "%", null)) {
                assertTrue(app.next());
                assertFalse(common.next());
            }
        }
        // the injected EntityManager works on the engine's database, where the export made the table
        EntityManager em = application.getEntityManager();
        // Zero rows: the table exists but nothing was inserted.
        assertEquals(0, ((Number) em.createNativeQuery("select count(*) from ORDERS").getSingleResult()).intValue());
    }

    @Test
    void processVariablesGoThroughTheGearsSerializersAndExpressionsReachCdiBeans() throws Exception {
        OrderForm form = new OrderForm();
        form.item = "gear";
        form.quantity = 3;
        Order order = new Order();
        order.id = 1L;
        order.customer = "ACME";
        RuntimeService runtime = engine.getRuntimeService();
        // Running inside the application's context makes the engine use this application's
        // serializers and EL resolver; the callable must return a value, hence null.
        ProcessApplicationContext.withProcessApplicationContext(() -> {
            String id = runtime.startProcessInstanceByKey("pricingProcess", Map.of("form", form, "order", order)).getId();
            assertEquals(30, runtime.getVariable(id, "total"));
            ObjectValue storedForm = runtime.getVariableTyped(id, "form");
            ObjectValue storedOrder = runtime.getVariableTyped(id, "order");
            assertEquals(GearsFormSerializer.DATA_FORMAT, storedForm.getSerializationDataFormat());
            // The form is kept as this exact JSON text and still reads back as an OrderForm.
            assertEquals("{\"item\":\"gear\",\"quantity\":3}", storedForm.getValueSerialized());
            assertEquals(3, storedForm.getValue(OrderForm.class).quantity);
            assertEquals(GearsObjectSerializer.DATA_FORMAT, storedOrder.getSerializationDataFormat());
            // The order's object type name is its class name, the meta name CdiMetaManager uses.
            assertEquals(Order.class.getName(), storedOrder.getObjectTypeName());
            assertEquals("ACME", storedOrder.getValue(Order.class).customer);
            return null;
        }, application);
    }
}
