package de.ixnovo.Office.word;

import java.util.Map;

/**
 * Resolves a template variable the processor does not know itself (null: unknown too): its name,
 * the template it stands in, the tag's meta data, draft and nullable flags, the functions, the
 * global data, the local variables and the error map.
 */
@FunctionalInterface
public interface ExternalVarHandlerFunction {
    Object apply(String varName, String includeName, String tagMetaData, boolean isDraft, boolean isNullable,
            DocFunctions docFunctions, Map<String, Object> data, Map<String, Object> localVars, Map<Object, Throwable> errors);
}
