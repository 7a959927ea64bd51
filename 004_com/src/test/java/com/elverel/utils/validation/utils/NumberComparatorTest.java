/*
 * Checks that NumberComparator.compare is symmetric between a BigDecimal and a binary
 * floating-point value: BigDecimal 0.1 and double 0.1 compare equal in both orders, and swapping a
 * float argument negates the result.
 */
package com.elverel.utils.validation.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class NumberComparatorTest {
    @Test
    void bigDecimalAndFloatingValueCompareAlikeInBothOrders() {
        BigDecimal tenth = new BigDecimal("0.1");
        assertEquals(0, NumberComparator.compare(tenth, 0.1));
        assertEquals(0, NumberComparator.compare(0.1, tenth));
        assertEquals(-NumberComparator.compare(0.1f, tenth), NumberComparator.compare(tenth, 0.1f));
    }
}
