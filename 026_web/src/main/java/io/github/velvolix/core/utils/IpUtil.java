package io.github.velvolix.core.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Client IP of a request.
 */
public final class IpUtil {

    private static final String UNKNOWN = "unknown";

    private static final String[] HEADERS = {"X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP", "WL-Proxy-Client-IP"};

    private IpUtil() {
    }

    /**
     * The first address a proxy header names, else the remote address of the connection.
     */
    public static String getIpAddress(HttpServletRequest request) {
        for (String header : HEADERS) {
            String ip = request.getHeader(header);
            if (StringUtil.isNotBlank(ip) && !UNKNOWN.equalsIgnoreCase(ip)) {
                return ip.split(",")[0].trim();
            }
        }
        return request.getRemoteAddr();
    }
}
