/*
 * JPA entity of the orders unit, with a generated id and an item. The protected no-argument
 * constructor is for JPA.
 */
package example.orders;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Purchase {

    @Id
    @GeneratedValue
    private Long id;

    private String item;

    protected Purchase() {
    }

    public Purchase(String item) {
        this.item = item;
    }

    public Long getId() {
        return id;
    }

    public String getItem() {
        return item;
    }
}
