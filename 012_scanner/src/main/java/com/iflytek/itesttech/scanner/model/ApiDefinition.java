/*
 * Holds one endpoint found by the scanner: its verb, full path, controller and description, four
 * parameter lists by source, and the request, form and response body types. It has only plain
 * accessors. Nothing is defaulted, so lists and bodies that are never set stay null.
 */
package com.iflytek.itesttech.scanner.model;

import java.util.List;

/**
 * One HTTP endpoint found in a controller: method, path, parameters and bodies.
 */
public class ApiDefinition {

    /**
     * Holds one verb per definition; the scanner tests expect a mapping that allows both GET and
     * POST to yield two definitions.
     */
    private String method;
    /**
     * Joins the class-level and method-level mappings, as in /orders/{orderId} in the tests.
     */
    private String path;
    private String name;
    /**
     * Fully qualified, for example sample.UserController, even when the controller filter was
     * given a short name.
     */
    private String controllerName;
    private String description;
    private List<ParamInfo> pathParams;
    private List<ParamInfo> queryParams;
    private List<ParamInfo> headerParams;
    private List<ParamInfo> multipartParams;
    /**
     * The type read from the request body, with nested fields resolved as well.
     */
    private TypeInfo requestBody;
    private TypeInfo formBody;
    /**
     * The returned type. The tests expect a ResponseEntity wrapper to be removed: create returns
     * ResponseEntity<Order> but is listed as Order.
     */
    private TypeInfo responseBody;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getControllerName() {
        return controllerName;
    }

    public void setControllerName(String controllerName) {
        this.controllerName = controllerName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ParamInfo> getPathParams() {
        return pathParams;
    }

    public void setPathParams(List<ParamInfo> pathParams) {
        this.pathParams = pathParams;
    }

    public List<ParamInfo> getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(List<ParamInfo> queryParams) {
        this.queryParams = queryParams;
    }

    public List<ParamInfo> getHeaderParams() {
        return headerParams;
    }

    public void setHeaderParams(List<ParamInfo> headerParams) {
        this.headerParams = headerParams;
    }

    public List<ParamInfo> getMultipartParams() {
        return multipartParams;
    }

    public void setMultipartParams(List<ParamInfo> multipartParams) {
        this.multipartParams = multipartParams;
    }

    public TypeInfo getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(TypeInfo requestBody) {
        this.requestBody = requestBody;
    }

    public TypeInfo getFormBody() {
        return formBody;
    }

    public void setFormBody(TypeInfo formBody) {
        this.formBody = formBody;
    }

    public TypeInfo getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(TypeInfo responseBody) {
        this.responseBody = responseBody;
    }
}
