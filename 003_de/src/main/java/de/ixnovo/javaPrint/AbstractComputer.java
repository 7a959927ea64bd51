/*
 * Declares the two per-node calls: compute a B2InfoNode against its parent, and create its result
 * fields.
 */
package de.ixnovo.javaPrint;

public interface AbstractComputer {
	public void compute(B2InfoNode node, B2InfoNode parent) throws Exception;
	public void createResultFields(B2InfoNode node) throws Exception;
}
