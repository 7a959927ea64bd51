/*
 * Creates temporary files and reads or writes JSON files through one shared default ObjectMapper;
 * every method lets its exceptions reach the caller unchanged.
 */
package com.elverel.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;

public class FileUtils {

    /**
     * Shared by both JSON methods, so its default configuration governs reading and writing alike.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static File createTempFile(String prefix, String suffix) throws Exception {
        return File.createTempFile(prefix, suffix);
    }

    public static <T> T readJsonFile(final File file, final Class<T> classType) throws Exception {
        return OBJECT_MAPPER.readValue(file, classType);
    }

    public static void writeJsonToFile(final File file, final Object value) throws Exception {
        OBJECT_MAPPER.writeValue(file, value);
    }

}
