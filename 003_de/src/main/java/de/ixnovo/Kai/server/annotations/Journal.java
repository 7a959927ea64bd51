/*
 * Runtime method annotation read by JournalAspect: msg may be a SpEL expression, and evalidx -1
 * means no MaBu is picked for evaluation.
 */
package de.ixnovo.Kai.server.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Journal {
  String tac() default "";
  String opc() default "";
  String msg() default "";
  int evalidx() default 1;
}
