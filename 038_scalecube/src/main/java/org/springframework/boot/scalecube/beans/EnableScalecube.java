/*
 * Type-level annotation, kept at runtime, that makes Spring process the given import selector
 * wherever it is placed, and carries a list of remote service classes.
 */
package org.springframework.boot.scalecube.beans;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.AliasFor;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(EnableScalecubeClientsImportSelector.class)
public @interface EnableScalecube {

  /**
   * Aliased with remoteServices through Spring's AliasFor, so either attribute may be set; giving
   * both different arrays is an error.
   */
  @AliasFor("remoteServices")
  Class<?>[] value() default {};

  @AliasFor("value")
  Class<?>[] remoteServices() default {};

}
