package com.db2.service.preview;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small preview for a LOB cell rendered in table/grid UIs.
 * <p>
 * Contains:
 * <ul>
 *   <li>A short preview label rendered in the cell (e.g., hex string, text snippet)</li>
 *   <li>An optional locator used to fetch the full content later</li>
 * </ul>
 * <p>
 * Immutable — all fields are final and set via Builder. No setters.
 */
public final class CellPreview {
    private final String previewLabel;     // short text shown in grid
    private final boolean truncated;       // true if the original content was larger
    private final boolean showViewButton;  // UI hint: show "View" action?
    private final LobLocator locator;      // used for lazy fetch; may be null
    private final String lobType;          // BLOB, CLOB, XML, JSON, VECTOR, EMBEDDING, or actual spatial type (ST_POINT, etc.)
    /**
     * The default -1 means unknown, and toMap then leaves out any size key.
     */
    private final long totalSize;          // bytes for binary, chars for text; -1 if unknown
    private final String encoding;         // "hex" for binary, "text" for textual types

    private CellPreview(Builder b) {
        this.previewLabel = b.previewLabel;
        this.truncated = b.truncated;
        this.showViewButton = b.showViewButton;
        this.locator = b.locator;
        this.lobType = b.lobType;
        this.totalSize = b.totalSize;
        this.encoding = b.encoding;
    }

    /**
     * Converts this preview to a map suitable for JSON serialization.
     *
     * @return an ordered map representation of this preview
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // A marker key that lets a JSON consumer tell a LOB preview map apart from an ordinary
        // cell value.
        map.put("__db2Lob", true);
        map.put("lobType", lobType);
        // With the default lobType this becomes "View LOB".
        map.put("displayLabel", "View " + lobType);
        map.put("preview", previewLabel);
        map.put("truncated", truncated);
        map.put("encoding", encoding);
        // The key depends on encoding: "hex" reports sizeBytes and every other encoding reports
        // sizeChars.
        if (totalSize >= 0) {
            if ("hex".equals(encoding)) {
                map.put("sizeBytes", totalSize);
            } else {
                map.put("sizeChars", totalSize);
            }
        }
        // Locator fields are copied into a nested map; when there is no locator the "locator" key
        // is absent.
        if (locator != null) {
            Map<String, Object> loc = new LinkedHashMap<String, Object>();
            loc.put("executionId", locator.getExecutionId());
            loc.put("rowIndex", locator.getRowIndex());
            loc.put("columnName", locator.getColumnName());
            map.put("locator", loc);
        }
        return map;
    }

    /**
     * Creates a new builder for constructing CellPreview instances.
     *
     * @return a new CellPreview builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for {@link CellPreview}. All fields have defaults.
     */
    public static final class Builder {
        private String previewLabel = "";
        private boolean truncated = false;
        /**
         * showViewButton is kept on the preview but never written by toMap.
         */
        private boolean showViewButton = true;
        private LobLocator locator = null;
        private String lobType = "LOB";
        private long totalSize = -1L;
        private String encoding = "text";

        public Builder previewLabel(String v) { previewLabel = v; return this; }
        public Builder truncated(boolean v) { truncated = v; return this; }
        public Builder showViewButton(boolean v) { showViewButton = v; return this; }
        public Builder locator(LobLocator v) { locator = v; return this; }
        public Builder lobType(String v) { lobType = v; return this; }
        public Builder totalSize(long v) { totalSize = v; return this; }
        public Builder encoding(String v) { encoding = v; return this; }

        public CellPreview build() { return new CellPreview(this); }
    }
}
