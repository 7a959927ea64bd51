/*
 * Builds, for the "client" profile, a ServiceProvider that reaches the server's services over
 * Hessian instead of local beans. The bean method passes the connection string to the static
 * factory, which returns a JDK dynamic proxy of ServiceProvider. Each call to a no-argument getter
 * whose return type is an interface from ServiceProvider's package gets a Hessian proxy, created
 * on first use and then reused from a map the handler shares. toString, hashCode and equals are
 * answered by the handler itself, and any other call goes to the interface's default method.
 */
package de.ixnovo.Kai.client;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.server.services.ServiceProvider;

import com.caucho.hessian.client.HessianProxyFactory;

import java.beans.Introspector;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("client")
public class ClientConfig {

    /** The server's services (also the sync partner of CtrlSync). */
    @Bean(name = {"serviceProvider", "remoteServiceProvider"})
    public ServiceProvider serviceProvider() {
        return remoteServiceProvider(Methods.getConnectionString());
    }

    /**
     * A ServiceProvider whose services are Hessian (HTTP/HTTPS) proxies of the beans the server
     * exports under baseUrl/&lt;bean name&gt; (getUserService() -&gt; baseUrl/userService).
     */
    public static ServiceProvider remoteServiceProvider(String baseUrl) {
        HessianProxyFactory factory = new HessianProxyFactory();
        // Hessian overloading lets overloaded service methods be told apart on the wire.
        factory.setOverloadEnabled(true);
        // computeIfAbsent on a ConcurrentHashMap runs the factory at most once per interface, so
        // concurrent callers share one proxy for each service type.
        Map<Class<?>, Object> services = new ConcurrentHashMap<>();
        InvocationHandler handler = (proxy, method, args) -> {
            Class<?> type = method.getReturnType();
            if (method.getParameterCount() == 0 && method.getName().startsWith("get") && type.isInterface()
                    && type.getPackageName().startsWith(ServiceProvider.class.getPackageName())) {
                return services.computeIfAbsent(type, t -> {
                    try {
                        // The URL is baseUrl plus the decapitalised simple name: UserService
                        // becomes baseUrl + "/userService", while a name starting with two
                        // capitals, such as URLService, stays unchanged.
                        return factory.create(t, baseUrl + "/" + Introspector.decapitalize(t.getSimpleName()), ClientConfig.class.getClassLoader());
                    } catch (java.net.MalformedURLException e) {
                        // The lambda cannot throw the checked MalformedURLException, so it is
                        // rethrown unchecked with baseUrl as the message.
                        throw new IllegalStateException(baseUrl, e);
                    }
                });
            }
            if (method.getName().equals("toString") && method.getParameterCount() == 0) return "ServiceProvider " + baseUrl;
            // Identity hash and identity equality keep the proxy usable as a map or set key.
            if (method.getName().equals("hashCode") && method.getParameterCount() == 0) return System.identityHashCode(proxy);
            if (method.getName().equals("equals") && method.getParameterCount() == 1) return proxy == args[0];
            // For a method that is not a default method, invokeDefault throws
            // IllegalArgumentException.
            return InvocationHandler.invokeDefault(proxy, method, args);
        };
        return (ServiceProvider) Proxy.newProxyInstance(ClientConfig.class.getClassLoader(), new Class<?>[]{ServiceProvider.class}, handler);
    }
}
