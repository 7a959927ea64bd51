package com.torneren.tdp.shared.security;

import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;

/**
 * The platform's roles. A user holds a role through the authority "ROLE_" + role name.
 */
public final class TdpRoles {

    public static final List<String> ALL = List.of("Admin", "Auditor", "Viewer");

    private TdpRoles() {
    }

    /**
     * The roles among ALL that the authorities grant, in the order of ALL.
     */
    public static List<String> effectiveRoles(Collection<? extends GrantedAuthority> authorities) {
        var granted = authorities.stream().map(GrantedAuthority::getAuthority).toList();
        return ALL.stream().filter(role -> granted.contains("ROLE_" + role)).toList();
    }
}
