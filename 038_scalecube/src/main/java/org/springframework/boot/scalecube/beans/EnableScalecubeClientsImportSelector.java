/*
 * At configuration time, registerBeanDefinitions reads the EnableScalecube attributes of the
 * importing class and registers one prototype bean definition per interface, backed by the static
 * factory below. On each injection, Spring calls that factory with the interface, the ServiceCall,
 * the BeanFactory and the injection point. Each proxy's handler holds the current api target and
 * rebuilds it when setRouter is called.
 */
package org.springframework.boot.scalecube.beans;

import io.scalecube.services.ServiceCall;
import io.scalecube.services.routing.Router;
import io.scalecube.services.routing.Routers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.InjectionPoint;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.StringUtils;

/**
 * Registers a client bean for each of {@link EnableScalecube#remoteServices()}. A client is a proxy
 * of the service interface over the context's {@link ServiceCall} bean, made anew for each
 * injection point; it is also a {@link RouterConsumer}, and the {@link SelectionStrategy} on the
 * field or parameter it is injected into chooses its {@link Router}: a Router bean by name, else
 * the given router type (a bean of that type, or Scalecube's shared instance), else the
 * ServiceCall's own router.
 */
public class EnableScalecubeClientsImportSelector implements ImportBeanDefinitionRegistrar {

    @Override
    public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
        AnnotationAttributes attributes = AnnotationAttributes.fromMap(
                metadata.getAnnotationAttributes(EnableScalecube.class.getName()));
        for (Class<?> serviceInterface : attributes.getClassArray("remoteServices")) {
            // The bean class together with the factory method name makes Spring call the static
            // remoteServiceClient on this class.
            RootBeanDefinition definition = new RootBeanDefinition(EnableScalecubeClientsImportSelector.class);
            definition.setFactoryMethodName("remoteServiceClient");
            // The factory returns Object, so the target type is what lets lookup by the interface
            // type match this bean.
            definition.setTargetType(serviceInterface);
            // Prototype, so each injection point gets its own proxy carrying its own router
            // choice.
            definition.setScope(BeanDefinition.SCOPE_PROTOTYPE);
            // Constructor autowiring resolves the factory's remaining parameters: the ServiceCall,
            // the BeanFactory and the InjectionPoint.
            definition.setAutowireMode(AbstractBeanDefinition.AUTOWIRE_CONSTRUCTOR);
            // Fixes the first factory argument to the interface class.
            definition.getConstructorArgumentValues().addIndexedArgumentValue(0, serviceInterface);
            registry.registerBeanDefinition(serviceInterface.getName(), definition);
        }
    }

    /**
     * Factory method of the client beans.
     */
    static Object remoteServiceClient(Class<?> serviceInterface, ServiceCall serviceCall, BeanFactory beanFactory,
                                      InjectionPoint injectionPoint) {
        RemoteServiceClient handler = new RemoteServiceClient(serviceInterface, serviceCall);
        Object client = Proxy.newProxyInstance(serviceInterface.getClassLoader(),
                new Class<?>[]{serviceInterface, RouterConsumer.class}, handler);
        // There is no injection point when the bean is fetched with getBean, so no strategy
        // applies.
        SelectionStrategy strategy = injectionPoint == null ? null : injectionPoint.getAnnotation(SelectionStrategy.class);
        Router router = strategy == null ? null : selectRouter(strategy, beanFactory);
        if (router != null) {
            ((RouterConsumer) client).setRouter(router);
        }
        return client;
    }

    private static Router selectRouter(SelectionStrategy strategy, BeanFactory beanFactory) {
        // A router name takes precedence over routerType when both are given.
        if (StringUtils.hasText(strategy.router())) {
            // Fails if no Router bean of that name exists.
            return beanFactory.getBean(strategy.router(), Router.class);
        }
        // Router.class itself counts as no type given.
        if (strategy.routerType() != Router.class) {
            Router bean = beanFactory.getBeanProvider(strategy.routerType()).getIfAvailable();
            // Without a bean of that type, Scalecube supplies its shared instance.
            return bean != null ? bean : Routers.getRouter(strategy.routerType());
        }
        // null leaves the ServiceCall's own router in place.
        return null;
    }

    private static final class RemoteServiceClient implements InvocationHandler {

        private final Class<?> serviceInterface;

        private final ServiceCall serviceCall;

        /**
         * volatile so a target swapped on one thread is seen by calls on another.
         */
        private volatile Object target;

        RemoteServiceClient(Class<?> serviceInterface, ServiceCall serviceCall) {
            this.serviceInterface = serviceInterface;
            this.serviceCall = serviceCall;
            this.target = serviceCall.api(serviceInterface);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Any RouterConsumer method is treated as setting the router from its first argument.
            if (method.getDeclaringClass() == RouterConsumer.class) {
                // The serviceCall field itself is not reassigned; only the target changes.
                this.target = this.serviceCall.router((Router) args[0]).api(this.serviceInterface);
                return null;
            }
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        // Identity semantics: a proxy equals only itself, and its hashCode matches
                        // that.
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        // The only other Object method a proxy dispatches is toString.
                        return "RemoteServiceClient(" + this.serviceInterface.getName() + ")";
                }
            }
            try {
                return method.invoke(this.target, args);
            } catch (InvocationTargetException ex) {
                // Unwraps the exception so callers get the service's own exception instead of the
                // reflection wrapper.
                throw ex.getTargetException();
            }
        }
    }
}
