package com.elverel.utils.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for JSON data.
 *
 *
 */
public class JsonUtil {

    /**
     * This shared mapper is used only by isValidJsonString; the other methods build their own
     * mapper per call.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        // Unknown properties only matter for binding to classes; readTree in isValidJsonString
        // does not use this flag.
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true);
    }

    /**
     * Converts a JSON string to a prettified JSON string. Object
     * fields within the structure are alphabetized to ensure order.
     *
     * @param jsonStr
     *            a JSON string
     * @return a prettified JSON string that is more user friendly
     */
    public String prettyPrintJson(final String jsonStr) throws Exception {
        // A fresh mapper per call keeps pretty-printing settings off the shared static mapper.
        final ObjectMapper mapper = new ObjectMapper();
        final JsonNode node = mapper.readTree(new StringReader(jsonStr));
        // Fields are sorted in place on the parsed tree before writing, so output order no longer
        // follows input order.
        orderJson(node);

        final StringWriter writer = new StringWriter();
        mapper.writerWithDefaultPrettyPrinter().writeValue(writer, node);

        return writer.toString();
    }

    /**
     * Converts a JSON string to a JSON string where all
     * fields within the structure are alphabetized.
     *
     * @param jsonStr
     *            a JSON string
     * @return a JSON string with all fields alphabetized
     */
    public String orderJson(final String jsonStr) throws Exception {
        final ObjectMapper mapper = new ObjectMapper();
        final JsonNode node = mapper.readTree(new StringReader(jsonStr));
        // Same as prettyPrintJson but written compactly, so two equal documents produce identical
        // strings.
        orderJson(node);

        final StringWriter writer = new StringWriter();
        mapper.writeValue(writer, node);

        return writer.toString();
    }

    /**
     * Recursively alphabetizes the fields within Object nodes.
     *
     * @param node
     *            a JSON node
     */
    private void orderJson(final JsonNode node) {
        // End recursion if node is not a container
        if (!node.isContainerNode()) {
            return;
        }

        // Only objects are reordered; arrays keep element order and are just descended into below.
        if (node.isObject()) {
            final ObjectNode objNode = (ObjectNode) node;

            // Get field names as list
            final List<String> fieldNamesList = new ArrayList<>();
            final Iterator<String> fieldNamesIt = objNode.fieldNames();
            while (fieldNamesIt.hasNext()) {
                fieldNamesList.add(fieldNamesIt.next());
            }

            // Sort field names
            final String[] fieldNames = fieldNamesList.toArray(new String[fieldNamesList.size()]);
            // Arrays.sort uses String natural order, so uppercase names sort before lowercase
            // ones, for example "B" before "a".
            Arrays.sort(fieldNames);

            // Copy fields to nodes list according sorted field names
            final List<JsonNode> nodes = new ArrayList<>(fieldNames.length);
            for (int i = 0; i < fieldNames.length; i++) {
                // Values are collected before removal because remove drops them from the object.
                nodes.add(objNode.get(fieldNames[i]));
            }

            // Remove fields from object
            objNode.remove(fieldNamesList);

            // Add back fields to object according sorted order
            for (int i = 0; i < fieldNames.length; i++) {
                // Re-adding after removal makes insertion order match the sorted names, which is
                // the order the writer emits.
                objNode.set(fieldNames[i], nodes.get(i));
            }
        }

        // Recursively order the object or array
        for (final JsonNode jsonNode : node) {
            // Iterating a container yields its values, so nested objects inside objects and arrays
            // are sorted as well.
            orderJson(jsonNode);
        }
    }

    /**
     * Returns a specified subset of the provided JSON string.
     *
     * @param json
     *            a JSON string
     * @param path
     *            path to desired JSON subset
     * @return the JSON subset identified by the provided path
     */
    public String jsonSubset(final String json, final String[] path) throws Exception {
        final ObjectMapper mapper = new ObjectMapper();
        final JsonNode responseBody = mapper.readTree(new StringReader(json));

        JsonNode subset = responseBody;
        for (final String str : path) {
            // path never returns null: a missing key yields a missing node, and every later step
            // stays missing.
            subset = subset.path(str);
        }

        if (subset.isMissingNode()) {
            // A path that resolves to nothing returns null rather than an empty string.
            return null;
        } else {
            final StringWriter writer = new StringWriter();
            mapper.writeValue(writer, subset);
            return writer.toString();
        }
    }

    /**
     * Returns the provided JSON string minus any properties to be
     * excluded.
     *
     * @param json
     *            a JSON string
     * @param excludePath
     *            path to the property to be excluded
     * @return a JSON string with the target property excluded
     */
    public String jsonExclude(final String json, final String[] excludePath) throws Exception {
        final ObjectMapper mapper = new ObjectMapper();
        final JsonNode responseBody = mapper.readTree(new StringReader(json));

        // Derive all but the final JSON path element
        JsonNode subset = responseBody;
        // All but the last element are walked; the last names the property to remove. An empty
        // path makes the later index -1 and fails.
        for (int i = 0; i < excludePath.length - 1; i++) {
            subset = subset.path(excludePath[i]);
        }

        if (subset.isMissingNode()) {
            return null;
        } else {
            // Handle arrays and target paths targeting a single property
            final Iterable<JsonNode> listOfNodes = subset.isArray() ? subset : Arrays.asList(subset);
            for (final JsonNode node : listOfNodes) {
                // has is false for non-object elements, so the ObjectNode cast below is reached
                // only for objects.
                if (node.has(excludePath[excludePath.length - 1])) {
                    ((ObjectNode)node).remove(excludePath[excludePath.length - 1]);
                }
            }

            final StringWriter writer = new StringWriter();
            // The whole document is written, not the subset, since removal changed the tree in
            // place.
            mapper.writeValue(writer, responseBody);

            return writer.toString();
        }
    }

    /**
     * A POJO to JSON string converter
     * @param obj
     *          the object which should be converted into JSON string
     * @return jsonStr
     *           json representation of an object
     */
    public String jsonFromObject(final Object obj) throws Exception {
        final StringWriter writer = new StringWriter();
        final ObjectMapper mapper = new ObjectMapper();

        mapper.writeValue(writer, obj);
        return writer.toString();
    }
     /**
     * A static utility method for using ObjectMapper to convert POJOs into Json string
     * @param obj POJO object
     * @return jsonString an attempted Json representation of the given POJO
     */
    public static String objectToJsonString(final Object obj) {
        String jsonString = null;

        try {
            final ObjectMapper mapper = new ObjectMapper();

            // Failures are turned into JsonException, so callers see an unchecked exception rather
            // than IOException.
            jsonString = mapper.writeValueAsString(obj);
        }catch(final JsonParseException e) {
            // obj.getClass() is called here, so a null obj in this path would throw
            // NullPointerException instead.
            handleExceptionInObjectToJsonString(e, obj.getClass().getName());
        }catch(final JsonMappingException m) {
            handleExceptionInObjectToJsonString(m, obj.getClass().getName());
        }catch(final IOException i) {
            handleExceptionInObjectToJsonString(i, obj.getClass().getName());
        }

        // A null is returned only if serialization succeeds with a null result; every caught
        // failure throws.
        return jsonString;

    }

    /**
     * A static utility method for using the ObjectMapper to convert Json strings to POJOs
     * by utilizing Jackson reflection
     * @param objectType the class object that represents the type of the object to instantiate
     * @param content the Json string to deserialize into an object
     * @return an object that represents the Json data of the given Json string
     */
    public static <T> T objectFromJsonString(final Class<T> objectType, final String content) {
        T newObject = null;

        try {
            final ObjectMapper mapper = new ObjectMapper();

            // The JSON content is put into the error message on failure, so it ends up wherever
            // the exception is logged.
            newObject = mapper.readValue(content, objectType);
        } catch (final JsonParseException e) {
            handleExceptionInObjectFromJsonString(e, objectType.getName(), content);
        } catch (final JsonMappingException m) {
            handleExceptionInObjectFromJsonString(m, objectType.getName(), content);
        } catch (final IOException i) {
            handleExceptionInObjectFromJsonString(i, objectType.getName(), content);
        }

        return newObject;

    }

    /**
     * A utility method that will throw custom exception when a object fails to get serialized.
     * @param e the exception thrown that caused the object to fail to serialize
     * @param objectName name of the POJO class that was attempted to be serialized
     */
    private static void handleExceptionInObjectToJsonString(final Exception e, final String objectName) {
        // Always throws, so the caller's return after the catch is never reached on failure.
        final String errorMessage = String.format("The object: %s failed to get serialized to a Json string due to the following error: %s", objectName, e.getMessage());

        throw new JsonException(errorMessage);
    }

    /**
     * A utility method that will throw custom exception when a Json string fails to get deserialized properly into POJO object.
     * @param e The exception thrown that caused the object to fail to deserialize
     * @param objectName name of the POJO class that was attempted to be instantiated
     * @param jsonString the Json string that was to be deserialized
     */
    private static void handleExceptionInObjectFromJsonString(final Exception e, final String objectName, final String jsonString) {
        // The full input string goes into the message, so its size and contents show up in the
        // exception.
        final String errorMessage = String.format("The object: %s failed get deserialized from the Json string: %s due to the following error: %s", objectName,
                                                  jsonString, e.getMessage());

        throw new JsonException(errorMessage);
    }

    /**
     * a simple util method to check whether a string contains a valid json object or array
     *
     * @param jsonString strings to check
     * @return true or false
     */

    public static boolean isValidJsonString(final String jsonString) {
        // Null and empty are rejected before parsing, so readTree never sees them.
        if (Strings.isNullOrEmpty(jsonString)) {
            return false;
        }

        JsonNode node = null;
        try {
            node = MAPPER.readTree(jsonString);
        } catch (final IOException e) {
            return false;
        }

        // readTree can return null for input with no content, for example all whitespace; that
        // counts as invalid.
        if (node == null) {
            return false;
        }

        // Scalars such as "42" or "\"x\"" parse as JSON but are rejected; only objects and arrays
        // pass.
        return  (node.isObject() || node.isArray());

    }
}
