package run.halo.app.ecommerce.service.impl;

import java.time.Clock;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generic placeholder resolver that replaces {@code {pattern}} placeholders
 * in templates using date formatting patterns.
 *
 * <p>Supported placeholders:</p>
 * <ul>
 *   <li>{@code {yyyy}} - 4-digit year</li>
 *   <li>{@code {yy}} - 2-digit year</li>
 *   <li>{@code {MM}} - 2-digit month (01-12)</li>
 *   <li>{@code {dd}} - 2-digit day (01-31)</li>
 *   <li>{@code {HH}} - 2-digit hour (00-23)</li>
 *   <li>{@code {mm}} - 2-digit minute (00-59)</li>
 *   <li>{@code {ss}} - 2-digit second (00-59)</li>
 * </ul>
 *
 * <p>Unknown placeholders (e.g., {@code {unknown}}) and non-placeholder text
 * are left unchanged.</p>
 */
final class PlaceholderResolver {

    /**
     * Matches a brace pair around one or more word characters, so "{yyyy}" is captured as "yyyy",
     * while "{}" and "{a-b}" never match and stay in the output.
     */
    static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{(\\w+)}");

    /**
     * Each placeholder name maps to the DateTimeFormatter pattern it formats with; a new entry
     * here is both recognized and resolved.
     */
    private static final Map<String, String> FORMAT_MAP = Map.of(
        "yyyy", "yyyy",
        "yy", "yy",
        "MM", "MM",
        "dd", "dd",
        "HH", "HH",
        "mm", "mm",
        "ss", "ss"
    );

    /** Set of all recognized placeholder names. */
    static final Set<String> KNOWN_PLACEHOLDERS = FORMAT_MAP.keySet();

    private PlaceholderResolver() {
    }

    /**
     * Resolve all recognized placeholders in the template using the given clock.
     * Unknown placeholders and plain text are preserved as-is.
     *
     * @param clock    the clock providing the current time (never null)
     * @param template the template string containing placeholders (may be null/empty)
     * @return the resolved string; returns empty string if template is null or empty
     */
    static String resolve(Clock clock, String template) {
        if (template == null || template.isEmpty()) {
            return "";
        }
        // The time is read once, before the loop, so every placeholder in one template shows the
        // same instant even if the clock ticks during formatting.
        ZonedDateTime now = clock.instant().atZone(clock.getZone());
        var matcher = PLACEHOLDER_PATTERN.matcher(template);
        var sb = new StringBuilder();

        while (matcher.find()) {
            var placeholderName = matcher.group(1);
            var formatPattern = FORMAT_MAP.get(placeholderName);
            String replacement;
            if (formatPattern != null) {
                replacement = DateTimeFormatter.ofPattern(formatPattern).format(now);
            } else {
                // Preserve unknown placeholders as-is
                replacement = matcher.group(0);
            }
            // The replacement is quoted because appendReplacement treats '$' and '\' as group
            // references; an unknown placeholder's own text is copied back literally this way.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        // Copies the text after the last match; without it any trailing plain text would be lost.
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Check if a placeholder name is recognized.
     *
     * @param placeholder the placeholder name without braces (e.g., "yyyy")
     * @return true if the placeholder is recognized
     */
    static boolean isKnownPlaceholder(String placeholder) {
        return KNOWN_PLACEHOLDERS.contains(placeholder);
    }
}
