/*
 * Holds the SQL dialect capabilities of a JDBC source, such as function lists, naming terms,
 * identifier quoting and join support, and serializes them with toJson. Every field starts as null
 * and stays null until its setter is called. toJson writes a key only for non-null fields, so an
 * unset property is left out of the output rather than written as JSON null. toString renders the
 * same object as text.
 */
package com.elverel.jdbc;

import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

public class JDBCDialectProperties  {
    /**
     * These are the JSON keys toJson uses, one per property; changing a value changes the
     * serialized format that readers of this JSON must match.
     */
    public static final String TAG_SQL_92_LEVEL = "SQL92Level";
    public static final String TAG_NUMERIC_FUNCTIONS = "numeric_functions";
    public static final String TAG_STRING_FUNCTIONS = "string_functions";
    public static final String TAG_TIME_DATE_FUNCTIONS = "timedate_functions";
    public static final String TAG_SYSTEM_FUNCTIONS = "system_functions";
    public static final String TAG_SCHEMA_TERM = "schema_term";
    public static final String TAG_CATALOG_TERM = "catalog_term";
    public static final String TAG_SUPPORTS_OUTER_JOINS = "support_outerjoins";
    public static final String TAG_IDENTIFIER_QUOTE_STRING = "identifier_quote_string";
    public static final String TAG_CATALOG_SEPARATOR = "catalog_separator";
    public static final String TAG_SUPPORTS_MIXED_CASE_QUOTED_IDENTIFIERS = "supports_mixed_case_quoted_identifiers";
    /**
     * This key is written only when the field read by getSupportsMixedCaseIdentifiers is non-null.
     */
    public static final String TAG_SUPPORTS_MIXED_CASE_INDENTIFIERS = "supports_mixed_case_indentifiers";

    /**
     * A single builder factory is shared by all instances; it is created with no configuration
     * map, so default builder settings apply.
     */
    private static final JsonBuilderFactory FACTORY = Json.createBuilderFactory(null);

    /**
     * Stored as the enum constant; toJson writes its name(), so SQL92_ENTRY becomes the JSON
     * string "SQL92_ENTRY".
     */
    private SQL92_LEVEL m_sql92level;
    /**
     * Function lists are kept as single strings, exactly as passed to the setter, and written to
     * JSON unchanged without any splitting.
     */
    private String m_numericFunctions;
    private String m_stringFunctions;
    private String m_timedateFunctions;
    private String m_systemFunctions;
    private String m_schemaTerm;
    private String m_catalogTerm;
    /**
     * Boolean wrappers are used instead of primitives so that null can mean "not reported" and be
     * omitted from the JSON, which is distinct from false.
     */
    private Boolean m_supportOuterJoins;
    private String m_identifierQuoteString;
    private String m_catalogSeparator;
    private Boolean m_supportsMixedCaseQuotedIdentifiers;
    private Boolean m_supportsMixedCaseIndentifiers;

    /**
     * Declared from SQL_MINIMUM to SQL92_FULL; the JSON form uses the constant name, so renaming a
     * constant changes the serialized output.
     */
    public enum SQL92_LEVEL {
        SQL_MINIMUM,
        SQL92_ENTRY,
        SQL92_TRANSITIONAL,
        SQL92_INTERMEDIATE,
        SQL92_FULL;
    }

    public SQL92_LEVEL getSQL92Level() {
        return m_sql92level;
    }

    /**
     * No validation is done; passing null clears the property, so it is omitted from the next
     * toJson result.
     */
    public void setSQL92Level(JDBCDialectProperties.SQL92_LEVEL level) {
        this.m_sql92level = level;
    }

    public String getNumericFunctions() {
        return m_numericFunctions;
    }

    public void setNumericFunctions(String functions) {
        this.m_numericFunctions = functions;
    }

    public String getStringFunctions() {
        return m_stringFunctions;
    }

    public void setStringFunctions(String functions) {
        this.m_stringFunctions = functions;
    }

    public String getTimedateFunctions() {
        return m_timedateFunctions;
    }

    public void setTimedateFunctions(String functions) {
        this.m_timedateFunctions = functions;
    }

    public String getSystemFunctions() {
        return m_systemFunctions;
    }

    public void setSystemFunctions(String functions) {
        m_systemFunctions = functions;
    }

    public String getSchemaTerm() {
        return m_schemaTerm;
    }

    public void setSchemaTerm(String term) {
        m_schemaTerm = term;
    }

    public String getCatalogTerm() {
        return m_catalogTerm;
    }

    public void setCatalogTerm(String term) {
        m_catalogTerm = term;
    }

    public Boolean getSupportOuterJoins() {
        return m_supportOuterJoins;
    }

    public void setSupportOuterJoins(Boolean support) {
        m_supportOuterJoins = support;
    }

    public String getIdentifierQuoteString() {
        return m_identifierQuoteString;
    }

    public void setIdentifierQuoteString(String quotestring) {
        m_identifierQuoteString = quotestring;
    }

    public String getCatalogSeparator() {
        return m_catalogSeparator;
    }

    public void setCatalogSeparator(String seperator) {
        m_catalogSeparator = seperator;
    }

    public Boolean getSupportsMixedCaseQuotedIdentifiers() {
        return m_supportsMixedCaseQuotedIdentifiers;
    }

    public void setSupportsMixedCaseQuotedIdentifiers(Boolean support) {
        m_supportsMixedCaseQuotedIdentifiers = support;
    }

    public Boolean getSupportsMixedCaseIdentifiers() {
        return m_supportsMixedCaseIndentifiers;
    }

    public void setSupportsMixedCaseIdentifiers(Boolean support) {
        m_supportsMixedCaseIndentifiers = support;
    }

    /**
     * Adds each non-null field under its TAG_ key in a fixed order; for example, with only the
     * level set to SQL92_FULL and outer joins set to true the result is
     * {"SQL92Level":"SQL92_FULL","support_outerjoins":true}.
     */
    public JsonObject toJson() throws Exception {
        JsonObjectBuilder builder = FACTORY.createObjectBuilder();

        if (m_sql92level != null) {
            builder.add(TAG_SQL_92_LEVEL, m_sql92level.name());
        }
        if (m_numericFunctions != null) {
            builder.add(TAG_NUMERIC_FUNCTIONS, m_numericFunctions);
        }
        if (m_stringFunctions != null) {
            builder.add(TAG_STRING_FUNCTIONS, m_stringFunctions);
        }
        if (m_timedateFunctions != null) {
            builder.add(TAG_TIME_DATE_FUNCTIONS, m_timedateFunctions);
        }
        if (m_systemFunctions != null) {
            builder.add(TAG_SYSTEM_FUNCTIONS, m_systemFunctions);
        }
        if (m_schemaTerm != null) {
            builder.add(TAG_SCHEMA_TERM, m_schemaTerm);
        }
        if (m_catalogTerm != null) {
            builder.add(TAG_CATALOG_TERM, m_catalogTerm);
        }
        if (m_supportOuterJoins != null) {
            // The null check guards the unboxing into add(String, boolean), which would otherwise
            // throw NullPointerException; the value is written as a JSON boolean, not a string.
            builder.add(TAG_SUPPORTS_OUTER_JOINS, m_supportOuterJoins);
        }
        if (m_identifierQuoteString != null) {
            builder.add(TAG_IDENTIFIER_QUOTE_STRING, m_identifierQuoteString);
        }
        if (m_catalogSeparator != null) {
            builder.add(TAG_CATALOG_SEPARATOR, m_catalogSeparator);
        }
        if (m_supportsMixedCaseQuotedIdentifiers != null) {
            builder.add(TAG_SUPPORTS_MIXED_CASE_QUOTED_IDENTIFIERS, m_supportsMixedCaseQuotedIdentifiers);
        }
        if (m_supportsMixedCaseIndentifiers != null) {
            builder.add(TAG_SUPPORTS_MIXED_CASE_INDENTIFIERS, m_supportsMixedCaseIndentifiers);
        }

        return builder.build();
    }

    /**
     * Turns any exception from toJson into a printed stack trace and empty text, so toString never
     * throws to callers such as loggers.
     */
    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
