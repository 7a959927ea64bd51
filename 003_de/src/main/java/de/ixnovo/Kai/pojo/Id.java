/*
 * Contract for objects that expose a Long identifier for reading and replacing.
 */
package de.ixnovo.Kai.pojo;

public interface Id {
	public Long getId();
	public void setId(Long id);
}
