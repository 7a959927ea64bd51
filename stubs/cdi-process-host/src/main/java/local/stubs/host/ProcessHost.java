/*
 * Stand-in for the Java EE host that a Camunda servlet process application is deployed into (a servlet
 * container with CDI and JPA around a shared process engine). It starts an embedded camunda-engine on H2,
 * a Weld SE container with JPA injection, and hands each ServletProcessApplication bean the
 * contextInitialized event that a servlet container would send.
 */
package local.stubs.host;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.camunda.bpm.application.impl.ServletProcessApplication;
import org.camunda.bpm.container.RuntimeContainerDelegate;
import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.ProcessEngineConfiguration;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.repository.ProcessDefinition;
import org.camunda.bpm.engine.runtime.ProcessInstance;
import org.camunda.bpm.engine.task.Task;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

public class ProcessHost implements AutoCloseable {

    public static final String DEFAULT_JDBC_URL = "jdbc:h2:mem:camunda;DB_CLOSE_DELAY=-1";

    private final ProcessEngine processEngine;

    private final WeldContainer container;

    private final ServletContextEvent event;

    private final List<ServletProcessApplication> applications = new ArrayList<>();

    /**
     * Starts the engine and the CDI container, then deploys the process applications under the context path.
     */
    public ProcessHost(String jdbcUrl, String contextPath) {
        processEngine = ProcessEngineConfiguration.createStandaloneInMemProcessEngineConfiguration()
            .setJdbcUrl(jdbcUrl)
            .setJobExecutorActivate(false)
            .buildProcessEngine();
        RuntimeContainerDelegate.INSTANCE.get().registerProcessEngine(processEngine);
        container = new Weld()
            .addServices(new JpaServices(processEngine.getProcessEngineConfiguration().getDataSource()))
            .initialize();
        event = new ServletContextEvent(servletContext(contextPath));
        for (ServletProcessApplication application : container.select(ServletProcessApplication.class)) {
            application.contextInitialized(event);
            applications.add(application);
        }
    }

    public ProcessEngine getProcessEngine() {
        return processEngine;
    }

    public List<ServletProcessApplication> getApplications() {
        return applications;
    }

    /**
     * Starts the process with the variables and completes its user tasks until none is left.
     *
     * @return the state of the process instance in the history, e.g. COMPLETED
     */
    public String run(String processKey, Map<String, Object> variables) {
        TaskService taskService = processEngine.getTaskService();
        ProcessInstance instance = processEngine.getRuntimeService().startProcessInstanceByKey(processKey, variables);
        System.out.println("started " + processKey + " instance " + instance.getId() + " with " + variables);
        List<Task> tasks;
        while (!(tasks = taskService.createTaskQuery().processInstanceId(instance.getId()).list()).isEmpty()) {
            for (Task task : tasks) {
                taskService.complete(task.getId());
                System.out.println("completed task '" + task.getName() + "' (" + task.getTaskDefinitionKey() + ")");
            }
        }
        String state = processEngine.getHistoryService().createHistoricProcessInstanceQuery()
            .processInstanceId(instance.getId()).singleResult().getState();
        System.out.println("process instance " + instance.getId() + " " + state);
        return state;
    }

    @Override
    public void close() {
        for (ServletProcessApplication application : applications) {
            application.contextDestroyed(event);
        }
        container.shutdown();
        RuntimeContainerDelegate.INSTANCE.get().unregisterProcessEngine(processEngine);
        processEngine.close();
    }

    /**
     * The servlet context of the deployed web application: its name, path, servlet version and class loader.
     */
    private static ServletContext servletContext(String contextPath) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return (ServletContext) Proxy.newProxyInstance(classLoader, new Class<?>[] {ServletContext.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getContextPath": return contextPath;
                    case "getServletContextName": return contextPath.substring(1);
                    case "getMajorVersion": return 4;
                    case "getMinorVersion": return 0;
                    case "getClassLoader": return classLoader;
                    case "toString": return "ServletContext " + contextPath;
                    default: throw new UnsupportedOperationException(method.getName());
                }
            });
    }

    /**
     * Deploys the applications on the class path, then runs the process named by the first argument
     * with the variables name=value that follow.
     */
    public static void main(String[] args) {
        String jdbcUrl = System.getProperty("host.jdbcUrl", DEFAULT_JDBC_URL);
        try (ProcessHost host = new ProcessHost(jdbcUrl, System.getProperty("host.contextPath", "/gears"))) {
            for (ProcessDefinition definition : host.processEngine.getRepositoryService().createProcessDefinitionQuery().list()) {
                System.out.println("deployed process " + definition.getKey() + " (" + definition.getResourceName() + ")");
            }
            if (args.length > 0) {
                Map<String, Object> variables = new LinkedHashMap<>();
                for (int i = 1; i < args.length; i++) {
                    String[] pair = args[i].split("=", 2);
                    variables.put(pair[0], pair.length > 1 ? pair[1] : null);
                }
                host.run(args[0], variables);
            }
        }
    }
}
