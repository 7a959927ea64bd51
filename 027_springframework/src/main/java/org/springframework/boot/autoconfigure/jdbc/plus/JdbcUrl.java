/*
 * Parses a JDBC URL into a path and an ordered map of query parameters, and rebuilds it through
 * toString. Subclasses supply the regex, prefix and separators, which the constructor reads while
 * it parses, so their getters must already work at that point.
 */
package org.springframework.boot.autoconfigure.jdbc.plus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class JdbcUrl {

    public JdbcUrl(String url) throws IllegalArgumentException {
        Pattern pattern = Pattern.compile(this.getUrlPattern());
        Matcher matcher = pattern.matcher(url);
        // The pattern must have exactly two groups: group 1 is the path and group 2 is the raw
        // query. Any other count is treated as a parse failure.
        if (matcher.matches() && matcher.groupCount() == 2) {
            Map<String, Object> params = new LinkedHashMap<>();

            // Strips the query starter, then splits on the query joiner. For example, "?a=1&b"
            // yields "a=1" and "b".
            for (String query : matcher.group(2).trim().replaceAll("^" + Pattern.quote(this.getQueryStarter()), "").split(Pattern.quote(this.getQueryJoiner()))) {
                query = query.trim();
                if (!query.isEmpty()) {
                    String[] pieces = query.split(Pattern.quote(this.getParamJoiner()));
                    // Only pieces of the form key=value are kept. "b", "a=" and "a=b=c" are
                    // dropped, and a repeated key takes the last value but keeps its first
                    // position.
                    if (pieces.length == 2) {
                        params.put(pieces[0].trim(), pieces[1].trim());
                    }
                }
            }

            this.path = matcher.group(1);
            this.params = params;
        } else {
            throw new IllegalArgumentException("Failed to parse URL: " + url);
        }
    }

    private String path;

    private Map<String, Object> params = new LinkedHashMap<>();

    /**
     * Replaces the value of an existing key in place, or appends a new key after the parsed ones.
     */
    protected void addParam(String key, Object value) {
        this.params.put(key, value);
    }

    protected abstract String getUrlPattern();

    protected abstract String getPrefix();

    protected abstract String getQueryStarter();

    protected abstract String getQueryJoiner();

    protected abstract String getParamJoiner();

    @Override
    public String toString() {
        // Each value is written through convertParamValue, and nothing is escaped.
        List<String> queries = new ArrayList<>();
        Iterator<Map.Entry<String, Object>> iterator = this.params.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            StringBuilder query = new StringBuilder();
            query.append(entry.getKey());
            query.append(this.getParamJoiner());
            query.append(this.convertParamValue(entry.getValue()));
            queries.add(query.toString());
        }

        StringBuilder url = new StringBuilder();
        url.append(this.getPrefix());
        url.append(this.path);
        // With no parameters, the result is just the prefix plus the path, with no query starter.
        if (!queries.isEmpty()) {
            url.append(this.getQueryStarter());
            url.append(String.join(this.getQueryJoiner(), queries));
        }

        return url.toString();
    }

    /**
     * String.valueOf renders null as "null" and Integer 5000 as "5000".
     */
    protected String convertParamValue(Object value) {
        return String.valueOf(value);
    }
}
