/*
 * Injectable bean pricing an order form at 10 per unit, so quantity 3 gives 30.
 */
package com.evderen.gears.application;

import javax.inject.Named;

@Named
public class Pricing {
    public int total(OrderForm form) {
        return form.quantity * 10;
    }
}
