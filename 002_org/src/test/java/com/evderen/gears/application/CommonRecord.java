/*
 * Test type holding only a public Long id.
 */
package com.evderen.gears.application;

public class CommonRecord {
    public Long id;
}
