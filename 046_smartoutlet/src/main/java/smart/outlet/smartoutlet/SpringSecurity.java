/*
 * An empty class with no fields, methods or annotations, so it adds no behaviour.
 */
package smart.outlet.smartoutlet;

public class SpringSecurity {
}
