package fr.solmedex.agent.stomp.client.configuration;

import org.springframework.aot.generate.Generated;
import org.springframework.beans.factory.aot.AutowiredFieldValueResolver;
import org.springframework.beans.factory.support.RegisteredBean;

@Generated
public class DbxAgentStompClientConfiguration__Autowiring {
  public static DbxAgentStompClientConfiguration apply(RegisteredBean registeredBean,
      DbxAgentStompClientConfiguration instance) {
    instance.applicationContext = AutowiredFieldValueResolver.forRequiredField("applicationContext").resolve(registeredBean);
    return instance;
  }
}
