/*
 * Binds the delay advice inherited from the library base class to annotated service-package
 * methods, at order 0.
 */
package de.ixnovo.Kai.server.aspects;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

@Aspect
@Order(value = 0)
@Configuration
public class DelayAspect extends de.ixnovo.spring.aspects.DelayAspect {
  /**
   * Only re-declares the pointcut here; the advice itself runs entirely in the superclass.
   */
  @Override
  @Around("execution(* de.ixnovo.Kai.server.services..*(..)) && @annotation(de.ixnovo.spring.annotations.Delay)")
  public Object doDelay(ProceedingJoinPoint pjp) throws Throwable {
    return super.doDelay(pjp);
  }
}
