package de.ixnovo.spring.aspects;

import de.ixnovo.spring.annotations.Delay;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Base of the aspect that runs a {@link Delay} method after its time; the subclass names the
 * methods (pointcut).
 */
public abstract class DelayAspect {

    public Object doDelay(ProceedingJoinPoint pjp) throws Throwable {
        Delay delay = ((MethodSignature) pjp.getSignature()).getMethod().getAnnotation(Delay.class);
        if (delay != null && delay.value() > 0) Thread.sleep(delay.value());
        return pjp.proceed();
    }
}
