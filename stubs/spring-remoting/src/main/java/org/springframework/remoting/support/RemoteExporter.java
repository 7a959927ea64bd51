// Stand-in for Spring's removed remoting support (Spring 6 has no org.springframework.remoting):
// only the members 003_de calls.
package org.springframework.remoting.support;

/** A service object published to remote callers through one service interface. */
public abstract class RemoteExporter {
    private Object service;
    private Class<?> serviceInterface;

    public void setService(Object service) {
        this.service = service;
    }

    public Object getService() {
        return service;
    }

    public void setServiceInterface(Class<?> serviceInterface) {
        if (serviceInterface != null && !serviceInterface.isInterface())
            throw new IllegalArgumentException(serviceInterface.getName() + " is not an interface");
        this.serviceInterface = serviceInterface;
    }

    public Class<?> getServiceInterface() {
        return serviceInterface;
    }
}
