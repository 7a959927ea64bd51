/*
 * Looks up a handler in a two-level map, first by group and then by route, and returns it cast to
 * the caller's type. It returns null when the group is absent or empty, or when the route has no
 * handler.
 */
package com.ellerix.component.autoconfigure.dispatch;

import com.ellerix.component.autoconfigure.dispatch.interfaces.DispatchHandlerInterface;

import java.util.Map;

public class DispatchHandlerResolver {

    public static final String BEAN_NAME = "dispatchHandlerResolver";

    private final Map<String, Map<String, DispatchHandlerInterface>> groupDispatcherHandlerMap;

    public DispatchHandlerResolver(Map<String, Map<String, DispatchHandlerInterface>> groupDispatcherHandlerMap) {
        this.groupDispatcherHandlerMap = groupDispatcherHandlerMap;
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T> T resolve(String group, String route) {
        Map<String, DispatchHandlerInterface> dispatcherHandlerMap = groupDispatcherHandlerMap.get(group);
        if (dispatcherHandlerMap == null || dispatcherHandlerMap.isEmpty()) {
            return null;
        }
        DispatchHandlerInterface handler = dispatcherHandlerMap.get(route);
        if (handler == null) {
            return null;
        }
        return (T) handler;
    }

}
