/*
 * Subclasses the configuration class so that calls to dbxAgentWsClient and setBeanFactory go
 * through Spring's CGLIB method interceptors instead of straight to the superclass. The static
 * initializer resolves, for each intercepted method, its reflective Method and a MethodProxy
 * linked to a CGLIB$ companion method that calls super directly, so an interceptor can still run
 * the original body. Callbacks come from a thread-local or static array and are bound at most once
 * per instance, in the constructor or lazily on the first intercepted call. When no array was
 * available, every intercepted method falls back to the superclass. CGLIB$findMethodProxy maps a
 * signature string back to its MethodProxy.
 */
package fr.solmedex.agent.stomp.client.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.solmedex.agent.stomp.client.stomp.DbxAgentStompClient;
import fr.solmedex.cps.CpsFacade;
import fr.solmedex.vitale.VitaleFacade;

import java.lang.reflect.Method;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.cglib.core.ReflectUtils;
import org.springframework.cglib.core.Signature;
import org.springframework.cglib.proxy.Callback;
import org.springframework.cglib.proxy.MethodInterceptor;
import org.springframework.cglib.proxy.MethodProxy;
import org.springframework.cglib.proxy.NoOp;
import org.springframework.context.annotation.ConfigurationClassEnhancer$EnhancedConfiguration;
import org.springframework.scheduling.TaskScheduler;

public class DbxAgentStompClientConfigurationSpringCGLIBClosure0 extends DbxAgentStompClientConfiguration implements ConfigurationClassEnhancer$EnhancedConfiguration {
  /**
   * Set before the callback lookup, so binding is attempted only once per instance; if no array
   * was set at that moment, later calls never retry and keep using super.
   */
  private boolean bound;
  
  public static Object CGLIB$FACTORY_DATA;
  
  private static ThreadLocal $CGLIB_THREAD_CALLBACKS;
  
  private static Callback[] $CGLIB_STATIC_CALLBACKS;
  
  private MethodInterceptor CGLIB$CALLBACK_0;
  
  private MethodInterceptor CGLIB$CALLBACK_1;
  
  private NoOp CGLIB$CALLBACK_2;
  
  private static Object CGLIB$CALLBACK_FILTER;
  
  private static Method CGLIB$dbxAgentWsClient$0$Method;
  
  private static MethodProxy CGLIB$dbxAgentWsClient$0$Proxy;
  
  private static Object[] CGLIB$emptyArgs;
  
  private static Method CGLIB$setBeanFactory$5$Method;
  
  private static MethodProxy CGLIB$setBeanFactory$5$Proxy;
  
  public BeanFactory $$beanFactory;
  
  static {
    // STATICHOOK10 has an empty body, so STATICHOOK9 does all of the static setup.
    CGLIB$STATICHOOK10();
    CGLIB$STATICHOOK9();
  }
  
  static void CGLIB$STATICHOOK9() {
    try {
      $CGLIB_THREAD_CALLBACKS = new ThreadLocal<>();
      CGLIB$emptyArgs = new Object[0];
      Class<?> proxyClass = Class.forName("fr.solmedex.agent.stomp.client.configuration.DbxAgentStompClientConfigurationSpringCGLIBClosure0");
      Class<?> beanFactoryAwareClass;
      // The name and descriptor pair picks setBeanFactory out of the methods declared by
      // BeanFactoryAware; index 0 is the result for that single requested pair.
      CGLIB$setBeanFactory$5$Method = ReflectUtils.findMethods(new String[] { "setBeanFactory", "(Lorg/springframework/beans/factory/BeanFactory;)V" }, (beanFactoryAwareClass = Class.forName("org.springframework.beans.factory.BeanFactoryAware")).getDeclaredMethods())[0];
      // Links the public method name to the CGLIB$ companion, so invokeSuper reaches
      // super.setBeanFactory without passing through the interceptor again.
      CGLIB$setBeanFactory$5$Proxy = MethodProxy.create(beanFactoryAwareClass, proxyClass, "(Lorg/springframework/beans/factory/BeanFactory;)V", "setBeanFactory", "CGLIB$setBeanFactory$5");
      Class<?> configurationClass = Class.forName("fr.solmedex.agent.stomp.client.configuration.DbxAgentStompClientConfiguration");
      CGLIB$dbxAgentWsClient$0$Method = ReflectUtils.findMethods(new String[] { "dbxAgentWsClient", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Lfr/solmedex/cps/CpsFacade;Lfr/solmedex/vitale/VitaleFacade;Lorg/springframework/scheduling/TaskScheduler;Lcom/fasterxml/jackson/databind/ObjectMapper;)Lfr/solmedex/agent/stomp/client/stomp/DbxAgentStompClient;" }, configurationClass.getDeclaredMethods())[0];
      CGLIB$dbxAgentWsClient$0$Proxy = MethodProxy.create(configurationClass, proxyClass, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Lfr/solmedex/cps/CpsFacade;Lfr/solmedex/vitale/VitaleFacade;Lorg/springframework/scheduling/TaskScheduler;Lcom/fasterxml/jackson/databind/ObjectMapper;)Lfr/solmedex/agent/stomp/client/stomp/DbxAgentStompClient;", "dbxAgentWsClient", "CGLIB$dbxAgentWsClient$0");
      return;
    } catch (Throwable thrown) {
      // Rethrows checked failures such as ClassNotFoundException unchanged, so class
      // initialization fails with the original throwable.
      throw sneakyThrow(thrown);
    } 
  }
  
  /**
   * Target of MethodProxy.invokeSuper: it skips the interceptor and runs the configuration class's
   * own bean method body.
   */
  final DbxAgentStompClient CGLIB$dbxAgentWsClient$0(String stringArg1, String stringArg2, String stringArg3, String stringArg4, int intArg, String stringArg5, CpsFacade cpsFacade, VitaleFacade vitaleFacade, TaskScheduler taskScheduler, ObjectMapper objectMapper) {
    return super.dbxAgentWsClient(stringArg1, stringArg2, stringArg3, stringArg4, intArg, stringArg5, cpsFacade, vitaleFacade, taskScheduler, objectMapper);
  }
  
  public final DbxAgentStompClient dbxAgentWsClient(String stringArg1, String stringArg2, String stringArg3, String stringArg4, int intArg, String stringArg5, CpsFacade cpsFacade, VitaleFacade vitaleFacade, TaskScheduler taskScheduler, ObjectMapper objectMapper) {
    // The field can still be null if this runs before this class's constructor has bound
    // callbacks, for example when called from the superclass constructor, so binding is done
    // lazily here.
    MethodInterceptor interceptor = this.CGLIB$CALLBACK_0;
    if (interceptor == null) {
      CGLIB$BIND_CALLBACKS(this);
      interceptor = this.CGLIB$CALLBACK_0;
    } 
    // Arguments are packed into an Object array, so intArg is boxed to Integer for the
    // interceptor.
    if (interceptor != null)
      return (DbxAgentStompClient)interceptor.intercept(this, CGLIB$dbxAgentWsClient$0$Method, new Object[] { stringArg1, stringArg2, stringArg3, stringArg4, intArg, stringArg5, cpsFacade, vitaleFacade, taskScheduler, objectMapper }, CGLIB$dbxAgentWsClient$0$Proxy); 
    // With no callbacks at all, this behaves like the plain configuration class and each call runs
    // the superclass method.
    return super.dbxAgentWsClient(stringArg1, stringArg2, stringArg3, stringArg4, intArg, stringArg5, cpsFacade, vitaleFacade, taskScheduler, objectMapper);
  }
  
  final void CGLIB$setBeanFactory$5(BeanFactory beanFactory) throws BeansException {
    super.setBeanFactory(beanFactory);
  }
  
  public final void setBeanFactory(BeanFactory beanFactory) throws BeansException {
    MethodInterceptor methodInterceptor;
    // Slot 1 holds the interceptor for setBeanFactory, separate from the bean method interceptor
    // in slot 0.
    if ((methodInterceptor = this.CGLIB$CALLBACK_1) == null) {
      CGLIB$BIND_CALLBACKS(this);
      methodInterceptor = this.CGLIB$CALLBACK_1;
    } 
    if (methodInterceptor != null) {
      methodInterceptor.intercept(this, CGLIB$setBeanFactory$5$Method, new Object[] { beanFactory }, CGLIB$setBeanFactory$5$Proxy);
      return;
    } 
    super.setBeanFactory(beanFactory);
  }
  
  public static MethodProxy CGLIB$findMethodProxy(Signature signature) {
    String str;
    // The hash only narrows the choice; equals confirms the match, because different signatures
    // can share a hash code.
    switch ((str = signature.toString()).hashCode()) {
      case 2095635076:
        if (str.equals("setBeanFactory(Lorg/springframework/beans/factory/BeanFactory;)V"))
          return CGLIB$setBeanFactory$5$Proxy; 
        break;
      case -1470607986:
        if (str.equals("dbxAgentWsClient(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Lfr/solmedex/cps/CpsFacade;Lfr/solmedex/vitale/VitaleFacade;Lorg/springframework/scheduling/TaskScheduler;Lcom/fasterxml/jackson/databind/ObjectMapper;)Lfr/solmedex/agent/stomp/client/stomp/DbxAgentStompClient;"))
          return CGLIB$dbxAgentWsClient$0$Proxy; 
        break;
    } 
    // Null for any signature not intercepted here, including the methods served by the NoOp
    // callback.
    return null;
  }
  
  public DbxAgentStompClientConfigurationSpringCGLIBClosure0() {
    // Captures whichever callback array is visible on the constructing thread at this moment.
    CGLIB$BIND_CALLBACKS(this);
  }
  
  public static void CGLIB$SET_THREAD_CALLBACKS(Callback[] callbacks) {
    // Only affects instances constructed, or first called, on the current thread while this value
    // is set.
    $CGLIB_THREAD_CALLBACKS.set(callbacks);
  }
  
  public static void CGLIB$SET_STATIC_CALLBACKS(Callback[] callbacks) {
    // Used by every instance whose binding finds no thread-local array.
    $CGLIB_STATIC_CALLBACKS = callbacks;
  }
  
  // Thread-local callbacks take precedence over the static ones.
  private static final void CGLIB$BIND_CALLBACKS(Object target) {
    DbxAgentStompClientConfigurationSpringCGLIBClosure0 proxy = (DbxAgentStompClientConfigurationSpringCGLIBClosure0)target;
    if (!proxy.bound) {
      proxy.bound = true;
      Object object;
      if ((object = $CGLIB_THREAD_CALLBACKS.get()) == null && !((object = $CGLIB_STATIC_CALLBACKS) != null))
        return; 
      Callback[] callbacks = (Callback[])object;
      // Slots are fixed: 0 for the bean method, 1 for setBeanFactory, 2 for the NoOp; a shorter
      // array or wrong types fail here with an index or cast exception.
      proxy.CGLIB$CALLBACK_2 = (NoOp)callbacks[2];
      proxy.CGLIB$CALLBACK_1 = (MethodInterceptor)callbacks[1];
      proxy.CGLIB$CALLBACK_0 = (MethodInterceptor)callbacks[0];
    } 
  }
  
  static void CGLIB$STATICHOOK10() {}
  
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so a checked throwable escapes without being declared; the method
    // never actually returns.
    throw (T)thrown;
  }
}
