package org.springframework.aop.interceptor;

/**
 * JAMon monitor that tracks every invocation, not only those made while trace logging is on;
 * bound from {@code spring.aop.interceptor.jamon-performance-monitor.*}.
 */
public class JamonPerformanceMonitorInterceptorCustom extends JamonPerformanceMonitorInterceptor {

	public JamonPerformanceMonitorInterceptorCustom() {
		super(false, true);
	}
}
