/*
 * JPA entity for a property. It holds a database-generated id, a text identifier that bean
 * validation requires, and a price.
 */
package com.selsaren.renttrackeriknsa.Entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.hibernate.validator.constraints.NotEmpty;

@Entity
public class Bien {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * NotEmpty rejects both null and the empty string; the add-form test expects this message when
     * the identifier is blank.
     */
    @NotEmpty(message = "Identifiant du bien obligatoire")
    private String uniqid;

    /**
     * As a primitive int the price is never null; a new Bien has 0 until it is set.
     */
    private int prix;

    public Bien() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUniqid() {
        return uniqid;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }

    public int getPrix() {
        return prix;
    }

    public void setPrix(int prix) {
        this.prix = prix;
    }
}
