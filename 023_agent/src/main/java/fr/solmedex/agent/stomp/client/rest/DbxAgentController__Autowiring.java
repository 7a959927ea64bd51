package fr.solmedex.agent.stomp.client.rest;

import org.springframework.aot.generate.Generated;
import org.springframework.beans.factory.aot.AutowiredFieldValueResolver;
import org.springframework.beans.factory.support.RegisteredBean;

@Generated
public class DbxAgentController__Autowiring {
  public static DbxAgentController apply(RegisteredBean registeredBean,
      DbxAgentController instance) {
    AutowiredFieldValueResolver.forRequiredField("stompSessionClient").resolveAndSet(registeredBean, instance);
    return instance;
  }
}
