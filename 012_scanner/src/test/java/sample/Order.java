/*
 * Body type of the sample endpoints; items is the second field, at index 1.
 */
package sample;

import java.util.List;

public class Order {
    private Long id;
    private List<Item> items;
}
