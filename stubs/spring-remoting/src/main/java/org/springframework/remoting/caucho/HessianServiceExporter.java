// Stand-in for Spring's removed Hessian exporter (Spring 6 has no org.springframework.remoting):
// a request handler that hands the Hessian calls on to com.caucho:hessian's HessianSkeleton.
package org.springframework.remoting.caucho;

import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.remoting.support.RemoteExporter;
import org.springframework.web.HttpRequestHandler;

/**
 * Serves the exported service's interface as Hessian over HTTP POST; a bean named "/name" is
 * reached under that path (Spring MVC's bean-name URL mapping).
 */
public class HessianServiceExporter extends RemoteExporter implements HttpRequestHandler, InitializingBean {
    private final SerializerFactory serializerFactory = new SerializerFactory();
    private HessianSkeleton skeleton;

    @Override
    public void afterPropertiesSet() {
        if (getService() == null || getServiceInterface() == null)
            throw new IllegalArgumentException("service and serviceInterface are required");
        skeleton = new HessianSkeleton(getService(), getServiceInterface());
    }

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (!"POST".equals(request.getMethod())) {
            response.setHeader("Allow", "POST");
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "Hessian calls need POST");
            return;
        }
        response.setContentType("application/x-hessian");
        try {
            skeleton.invoke(request.getInputStream(), response.getOutputStream(), serializerFactory);
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new ServletException("Hessian call failed", e);
        }
    }
}
