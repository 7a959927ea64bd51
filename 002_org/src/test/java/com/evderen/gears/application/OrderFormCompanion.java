/*
 * Empty class in the application test package, with no members.
 */
package com.evderen.gears.application;

public class OrderFormCompanion {
}
