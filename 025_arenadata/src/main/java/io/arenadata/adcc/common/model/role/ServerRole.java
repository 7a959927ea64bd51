package io.arenadata.adcc.common.model.role;

/**
 * What a collector server receives: query batches, system metrics or spills.
 */
public enum ServerRole {
    QUERY,
    SYSTEM,
    SPILL
}
