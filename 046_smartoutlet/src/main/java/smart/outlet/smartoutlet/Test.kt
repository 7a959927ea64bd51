/*
 * Declares an empty class with no members, constructor parameters or behaviour.
 */
package smart.outlet.smartoutlet

class Test
