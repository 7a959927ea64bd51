/*
 * Callback interface whose single method, refresh, receives a panel string.
 */
package de.ixnovo.Kai.cache;

public interface ICacheUpdateListener {
    public void refresh(String panel);
}
