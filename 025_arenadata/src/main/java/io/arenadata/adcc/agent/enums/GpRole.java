package io.arenadata.adcc.agent.enums;

/**
 * The node's role in the cluster: the dispatcher (master) or an executor (segment host).
 */
public enum GpRole {
    DISPATCH,
    EXECUTE
}
