/*
 * MySQL form of the parsed URL, splitting the query on "?", "&" and "=". It offers a validity
 * check and fluent setters that add or replace parameters before the URL is rendered with
 * toString.
 */
package org.springframework.boot.autoconfigure.jdbc.plus;

public class MysqlUrl extends JdbcUrl {

    public static final String PREFIX = "jdbc:mysql:";

    /**
     * Validity means only that the URL parses. The parse result is discarded.
     */
    public static boolean isValid(String url) {
        try {
            create(url);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static MysqlUrl create(String url) throws IllegalArgumentException {
        return new MysqlUrl(url);
    }

    protected MysqlUrl(String url) throws IllegalArgumentException {
        super(url);
    }

    @Override
    protected String getUrlPattern() {
        return "^jdbc:mysql:([^\\?]+)(.*?)$";
    }

    @Override
    protected String getPrefix() {
        return PREFIX;
    }

    @Override
    protected String getQueryStarter() {
        return "?";
    }

    @Override
    protected String getQueryJoiner() {
        return "&";
    }

    @Override
    protected String getParamJoiner() {
        return "=";
    }

    /**
     * Each setter returns this so calls can be chained. Typed values are stored as Integer or
     * Boolean and render as their string form.
     */
    public MysqlUrl param(String key, Object value) {
        this.addParam(key, value);
        return this;
    }

    public MysqlUrl characterEncoding(String value) {
        this.addParam("characterEncoding", value);
        return this;
    }

    public MysqlUrl connectTimeout(int value) {
        this.addParam("connectTimeout", value);
        return this;
    }

    public MysqlUrl createDatabaseIfNotExist(boolean value) {
        this.addParam("createDatabaseIfNotExist", value);
        return this;
    }

    public MysqlUrl socketTimeout(int value) {
        this.addParam("socketTimeout", value);
        return this;
    }

    public MysqlUrl useUnicode(boolean value) {
        this.addParam("useUnicode", value);
        return this;
    }

    public MysqlUrl zeroDateTimeBehavior(String value) {
        this.addParam("zeroDateTimeBehavior", value);
        return this;
    }
}
