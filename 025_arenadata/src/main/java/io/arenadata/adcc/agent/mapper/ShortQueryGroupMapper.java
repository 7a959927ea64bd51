/*
 * Builds a ShortQueryGroup protobuf message from a DTO's group key, second and query count, plus
 * the cluster number passed by the caller; no field is checked or changed on the way.
 */
package io.arenadata.adcc.agent.mapper;

import ADBCC.adccService.AdccServiceModel;

import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;

import org.springframework.stereotype.Component;

@Component
public class ShortQueryGroupMapper {

    public AdccServiceModel.ShortQueryGroup toShortQueryGroupProto(final ShortQueryGroupDto input, final int cluster) {
        return AdccServiceModel.ShortQueryGroup.newBuilder()
                .setCluster(cluster)
                .setGroupKey(input.groupKey())
                .setDatetimeSec(input.datetimeSec())
                .setQueryCount(input.queryCount())
                .build();
    }
}
