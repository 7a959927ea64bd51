/*
 * Logs every RestTemplate call whose first parameter is a String. The around advice gives each
 * call a random id without dashes, and logs the arguments and result as JSON at debug level. It
 * logs and rethrows any failure, and logs the elapsed milliseconds in a finally block. The empty
 * say() method only holds the execution pattern that around() refers to by name.
 */
package org.springframework.boot.autoconfigure.zjs.advice;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.UUID;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class RestTemplateAspectLog {

    private Logger logger = LoggerFactory.getLogger("RestTemplateAspectLog");

    private final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public RestTemplateAspectLog() {
        System.out.println("创建TestAspect成功");
    }

    @Pointcut("execution(* org.springframework.web.client.RestTemplate.*(String, ..))")
    public void say() {
    }

    @Around("say()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        long startTime = System.currentTimeMillis();
        // One id is shared by the argument, result, error and timing lines of one call, so
        // interleaved concurrent calls can still be matched up.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        try {
            // Arguments and result are serialized only when debug logging is on; a non-serializable
            // value is logged by its string form instead.
            if (logger.isDebugEnabled()) {
                logger.debug("RestTemplate {} 请求参数：{} ", uuid, toJson(joinPoint.getArgs()));
            }
            Object result = joinPoint.proceed();
            if (logger.isDebugEnabled()) {
                logger.debug("RestTemplate {} 请求结果：{} ", uuid, toJson(result));
            }
            return result;
        } catch (Throwable e) {
            logger.error("RestTemplate {} 异常 ", uuid, e);
            e.printStackTrace();
            // The same throwable is rethrown, so the caller sees the original failure and the
            // logging adds no new exception.
            throw e;
        } finally {
            // This line runs on both success and failure, measuring from the startTime taken
            // before the arguments were serialized.
            logger.debug("RestTemplate {} 请求耗时：{} ", uuid, System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Used only for log text, so a serialization error never breaks the call; the value's
     * String.valueOf form is logged instead.
     */
    private static String toJson(Object value) {
        try {
            return OBJECT_MAPPER.writeValueAsString(value);
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }
}
