package io.arenadata.adcc.agent.dto;

/**
 * Short queries counted together under one key instead of being sent one by one.
 */
public record ShortQueryGroupDto(String groupKey, long datetimeSec, long queryCount) {
}
