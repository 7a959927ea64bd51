/*
 * Public-field data holder for one ordered item's name and its quantity.
 */
package com.evderen.gears.application;

public class OrderForm {
    public String item;
    public int quantity;
}
