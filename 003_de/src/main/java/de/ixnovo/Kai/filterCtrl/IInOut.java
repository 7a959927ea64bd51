/*
 * Contract for an input or output endpoint that can be opened with arbitrary info, closed and
 * named.
 */
package de.ixnovo.Kai.filterCtrl;

public interface IInOut {
    boolean open(Object info) throws Exception;
    void close() throws Exception;
    String getName();
}
