/*
 * Plain public-field data holder for an order: a numeric id and a customer name.
 */
package com.evderen.gears.application;

public class Order {
    public Long id;
    public String customer;
}
