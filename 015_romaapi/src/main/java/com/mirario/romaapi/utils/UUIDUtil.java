package com.mirario.romaapi.utils;

import org.springframework.stereotype.Component;

/**
 * Injected into ApiController, which calls none of its members (unique ids come from CommonUtil.getUUID).
 */
@Component
public class UUIDUtil {
}
