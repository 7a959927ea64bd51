package fr.solmedex.agent.system;

import org.springframework.aot.generate.Generated;
import org.springframework.beans.factory.aot.AutowiredFieldValueResolver;
import org.springframework.beans.factory.support.RegisteredBean;

@Generated
public class DevBoxSystrayManager__Autowiring {
  public static DevBoxSystrayManager apply(RegisteredBean registeredBean,
      DevBoxSystrayManager instance) {
    instance.sessionId = AutowiredFieldValueResolver.forRequiredField("sessionId").resolve(registeredBean);
    AutowiredFieldValueResolver.forRequiredField("infoProperties").resolveAndSet(registeredBean, instance);
    AutowiredFieldValueResolver.forRequiredField("shutdownManager").resolveAndSet(registeredBean, instance);
    AutowiredFieldValueResolver.forRequiredField("i4jUpdater").resolveAndSet(registeredBean, instance);
    AutowiredFieldValueResolver.forRequiredField("dbxAgentStompClient").resolveAndSet(registeredBean, instance);
    AutowiredFieldValueResolver.forRequiredField("devboxScanManager").resolveAndSet(registeredBean, instance);
    AutowiredFieldValueResolver.forRequiredField("objectMapper").resolveAndSet(registeredBean, instance);
    AutowiredFieldValueResolver.forRequiredField("httpProxyManager").resolveAndSet(registeredBean, instance);
    return instance;
  }
}
