package run.halo.app.ecommerce.util;

import com.fasterxml.jackson.core.type.TypeReference;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;
import org.springframework.web.server.WebSession;

import run.halo.app.infra.utils.JsonUtils;

/**
 * Session-backed cart helpers.
 */
public final class SessionCarts {

    /**
     * WebSession attribute used for the cart payload.
     */
    public static final String SESSION_KEY = "ECOMMERCE_SESSION_CART";

    /**
     * The type token keeps the generic element type, so the JSON is read back as Line records
     * rather than maps.
     */
    private static final TypeReference<List<Line>> LINE_LIST = new TypeReference<>() {
    };

    private SessionCarts() {
    }

    /**
     * Read persisted cart lines from the current session.
     *
     * @param session active web session
     * @return immutable list of lines
     */
    public static List<Line> read(WebSession session) {
        var raw = session.<Object>getAttribute(SESSION_KEY);
        // A missing, non-string or blank attribute counts as an empty cart.
        if (raw instanceof String json && StringUtils.hasText(json)) {
            var parsed = JsonUtils.<List<Line>>jsonToObject(json, LINE_LIST);
            return parsed == null ? List.of() : List.copyOf(parsed);
        }
        return List.of();
    }

    /**
     * Persist cart lines back into the session.
     *
     * @param session active web session
     * @param lines updated lines
     */
    public static void write(WebSession session, List<Line> lines) {
        // An empty cart removes the attribute instead of storing "[]", so the session holds no
        // empty payload.
        if (lines == null || lines.isEmpty()) {
            clear(session);
            return;
        }
        // The cart is stored as a JSON string, which is the only form read accepts.
        session.getAttributes().put(SESSION_KEY, JsonUtils.objectToJson(lines));
    }

    /**
     * Remove any stored session cart.
     *
     * @param session active web session
     */
    public static void clear(WebSession session) {
        session.getAttributes().remove(SESSION_KEY);
    }

    /**
     * Merge a variant quantity into the current line set.
     *
     * @param current existing lines
     * @param variantId target variant
     * @param quantityToAdd quantity increment
     * @param maxQuantity quantity ceiling for an existing line
     * @return merged immutable lines
     */
    public static List<Line> upsert(List<Line> current, long variantId, int quantityToAdd, int maxQuantity) {
        // Works on a copy, so the caller's list is left unchanged and an immutable list is
        // returned.
        var lines = new ArrayList<>(current);
        int index = indexOf(lines, variantId);
        if (index < 0) {
            // The ceiling applies only to existing lines; a new line keeps quantityToAdd as given.
            lines.add(new Line(variantId, quantityToAdd, Instant.now()));
            return List.copyOf(lines);
        }
        var existing = lines.get(index);
        int merged = existing.quantity() + quantityToAdd;
        // For example, 3 existing plus 5 added with a ceiling of 6 stores 6.
        if (merged > maxQuantity) {
            merged = maxQuantity;
        }
        // Keeps the original createdAt, so merges do not reset the first insertion time.
        lines.set(index, new Line(variantId, merged, existing.createdAt()));
        return List.copyOf(lines);
    }

    /**
     * Replace the stored quantity for a variant.
     *
     * @param current existing lines
     * @param variantId target variant
     * @param quantity new quantity
     * @return updated immutable lines
     */
    public static List<Line> replaceQuantity(List<Line> current, long variantId, int quantity) {
        var lines = new ArrayList<>(current);
        int index = indexOf(lines, variantId);
        // An unknown variant is not added; the lines come back unchanged.
        if (index < 0) {
            return List.copyOf(lines);
        }
        var existing = lines.get(index);
        // The quantity is stored as given, so zero leaves the line in place rather than removing
        // it.
        lines.set(index, new Line(variantId, quantity, existing.createdAt()));
        return List.copyOf(lines);
    }

    /**
     * Remove a variant line from the session cart.
     *
     * @param current existing lines
     * @param variantId target variant
     * @return updated immutable lines
     */
    public static List<Line> remove(List<Line> current, long variantId) {
        // Drops every line for the variant, and the stream result is unmodifiable.
        return current.stream()
                .filter(line -> line.variantId() != variantId)
                .toList();
    }

    /**
     * Find the list index for a given variant id.
     *
     * @param lines current lines
     * @param variantId target variant
     * @return position or -1
     */
    public static int indexOf(List<Line> lines, long variantId) {
        // Returns the first match, so upsert and replaceQuantity touch only one line per variant.
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).variantId() == variantId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Persisted session cart line payload.
     *
     * @param variantId variant id
     * @param quantity merged quantity
     * @param createdAt first insertion timestamp
     */
    public record Line(long variantId, int quantity, Instant createdAt) {
    }
}
