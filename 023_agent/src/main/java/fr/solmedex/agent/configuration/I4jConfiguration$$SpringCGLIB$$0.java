package fr.solmedex.agent.configuration;

import org.springframework.cglib.proxy.Callback;

/**
 * The enhanced form of {@link I4jConfiguration} that the generated bean definitions instantiate.
 * Spring's {@code ConfigurationClassUtils.initializeConfigurationClass} loads this class by its
 * name, keeps its factory data and callback filter in the two static fields and hands it the
 * configuration callbacks through the two static setters. The generated wiring calls the bean methods on
 * this instance itself and no bean method calls another, so they need no interception.
 */
public class I4jConfiguration$$SpringCGLIB$$0 extends I4jConfiguration {

    public static Object CGLIB$FACTORY_DATA;

    private static Object CGLIB$CALLBACK_FILTER;

    public static void CGLIB$SET_THREAD_CALLBACKS(Callback[] callbacks) {
    }

    public static void CGLIB$SET_STATIC_CALLBACKS(Callback[] callbacks) {
    }
}
