/*
 * Declares four ZaehllisteMode constants, A, I, S and X, without behaviour.
 */
package de.ixnovo.Kai.shared.enumeration;

public enum ZaehllisteMode {

    A,
    I,
    S,
    X

}
