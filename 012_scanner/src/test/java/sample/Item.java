/*
 * Element type for Order.items; the tests expect sku as its first field.
 */
package sample;

public class Item {
    private String sku;
    private int quantity;
}
