package de.ixnovo.spring.aspects;

import de.ixnovo.halloServer.AbstractSql;

import org.aspectj.lang.ProceedingJoinPoint;

import java.lang.reflect.Method;

/**
 * Base of the aspect that runs a service method marked {@code @Transactional} in one database
 * transaction: on the service's {@code getSql()} database, begun unless one is running, committed
 * when the method returns and rolled back when it throws. The subclass names the methods
 * (pointcuts).
 */
public abstract class TransactionAspect {

    /** A service call without its own transaction. */
    public Object doService(ProceedingJoinPoint pjp) throws Throwable {
        return pjp.proceed();
    }

    public Object doTransactionalService(ProceedingJoinPoint pjp) throws Throwable {
        AbstractSql sql = sqlOf(pjp.getTarget());
        if (sql == null || sql.isInTransaction()) return pjp.proceed();
        sql.beginTransaction();
        Object result;
        try {
            result = pjp.proceed();
        } catch (Throwable t) {
            sql.rollback();
            throw t;
        }
        sql.commit();
        return result;
    }

    private static AbstractSql sqlOf(Object service) throws ReflectiveOperationException {
        for (Class<?> c = service.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals("getSql") && m.getParameterCount() == 0 && AbstractSql.class.isAssignableFrom(m.getReturnType())) {
                    m.setAccessible(true);
                    return (AbstractSql) m.invoke(service);
                }
            }
        }
        return null;
    }
}
