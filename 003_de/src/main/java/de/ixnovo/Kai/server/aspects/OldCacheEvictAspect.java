/*
 * After an annotated service method returns, clears only the caches named on its CacheEvict
 * annotation, falling back to the class-level CacheConfig when CacheEvict lists none. The clearing
 * is done through the server info service, keyed by the user id and mandant. The User and MaBu
 * must be the first two arguments; any other signature clears nothing and logs nothing. A missing
 * CacheEvict, or no names at either level, is reported as a severe message naming the class and
 * method.
 */
package de.ixnovo.Kai.server.aspects;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.pojo.MaBu;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.Arrays;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.context.annotation.Configuration;

@Aspect
@Configuration
public class OldCacheEvictAspect {
    @Autowired private ServiceProvider serviceProvider;

    /**
     * Ermittelt nach dem Aufruf die Cache-Namen aus @CacheEvict bzw. der Klassenebene @CacheConfig
     * und leert nur diese Caches für Benutzer und Mandant.<br>
     * Fehlen @CacheEvict oder die Cache-Namen, wird ein Fehler protokolliert.
     */
    @Around("execution(* de.ixnovo.Kai.server.services..*(..)) && @annotation(de.ixnovo.Kai.server.annotations.OldCacheEvict)")
    public Object doJournal(ProceedingJoinPoint pjp) throws Throwable {
        // Runs first, so a method that throws propagates the exception and nothing is cleared.
        Object result = pjp.proceed();

        MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
        CacheEvict cacheEvict = methodSignature.getMethod().getAnnotation(CacheEvict.class);

        if (cacheEvict != null) {
            String[] cacheNames = cacheEvict.cacheNames();

            // For example, a method CacheEvict without names on a class whose CacheConfig names
            // "x" clears "x".
            if (cacheNames.length == 0) {
                // Uses the type that declares the method, not the runtime target class used for
                // the log messages below.
                Class<?> cl = methodSignature.getDeclaringType();
                CacheConfig cacheConfig = cl.getAnnotation(CacheConfig.class);
                if (cacheConfig != null) cacheNames = cacheConfig.cacheNames();
            }

            if (cacheNames.length != 0) {
                final List<Object> paramList = Arrays.asList(pjp.getArgs());
                // Both the order and the types must match exactly: User first, MaBu second.
                if (paramList.size() >= 2 && paramList.get(0) instanceof User && paramList.get(1) instanceof MaBu) {
                    User user = (User) paramList.get(0);
                    MaBu mandant = (MaBu) paramList.get(1);
                    serviceProvider.getServerInfoService().clearOldCache(user.getUserid(), mandant.getMandant(), cacheNames);
                }
            } else {
                String methodName = pjp.getSignature().getName();
                String className = pjp.getTarget().getClass().getSimpleName();
                B2Protocol.getInstance().severe(">>>>> @OldCacheEvict ohne CacheNames: " + className + "." + methodName);
            }
        } else {
            String methodName = pjp.getSignature().getName();
            String className = pjp.getTarget().getClass().getSimpleName();
            B2Protocol.getInstance().severe(">>>>> @OldCacheEvict ohne @CacheEvict: " + className + "." + methodName);
        }

        return result;
    }
}
