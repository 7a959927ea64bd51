/*
 * JPA entity linking one user to one property under one role. Bean validation requires all three
 * links, and each message is the one shown when that choice is left empty.
 */
package com.selsaren.renttrackeriknsa.Entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

@Entity
public class UserBienRoles {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @NotNull(message = "Choisissez un utilisateur")
    @ManyToOne
    private User user;

    @NotNull(message = "Choisissez un bien")
    @ManyToOne
    private Bien bien;

    /**
     * The field is named roles but holds a single Role; its getter and setter keep the plural
     * name.
     */
    @NotNull(message = "Choisissez un role")
    @ManyToOne
    private Role roles;

    public UserBienRoles() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Bien getBien() {
        return bien;
    }

    public void setBien(Bien bien) {
        this.bien = bien;
    }

    public Role getRoles() {
        return roles;
    }

    public void setRoles(Role roles) {
        this.roles = roles;
    }
}
