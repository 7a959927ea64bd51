/*
 * Declares an empty class with no fields or methods.
 */
package de.ixnovo.Kai.cache;

public class MusterCache {
}
