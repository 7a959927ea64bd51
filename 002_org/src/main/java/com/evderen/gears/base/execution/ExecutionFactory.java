package com.evderen.gears.base.execution;

/**
 * Factory for executions, injected into the process application and handed on to the form engine.
 * It is a plain CDI bean; no member of it is called yet.
 */
public class ExecutionFactory {
}
