/*
 * Re-exposes the library transaction aspect for this application's service package, binding the
 * transactional advice to methods annotated with the library Transactional annotation at order 0.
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
public class TransactionAspect extends de.ixnovo.spring.aspects.TransactionAspect {
  /**
   * Declares no advice annotation of its own here and only delegates to the superclass.
   */
  @Override
  public Object doService(ProceedingJoinPoint pjp) throws Throwable {
    return super.doService(pjp);
  }

  @Override
  @Around("execution(* de.ixnovo.Kai.server.services..*(..)) && @annotation(de.ixnovo.Annotations.Transactional)")
  public Object doTransactionalService(ProceedingJoinPoint pjp) throws Throwable {
    return super.doTransactionalService(pjp);
  }
}
