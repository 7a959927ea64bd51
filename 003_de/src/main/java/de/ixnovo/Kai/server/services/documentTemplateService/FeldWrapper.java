/*
 * Immutable holder for one field: its name, display label, value and an empty flag, read by
 * templates through the getters.
 */
package de.ixnovo.Kai.server.services.documentTemplateService;

public class FeldWrapper {
    private final String name;
    private final String bez;
    private final Object wert;
    private final Boolean isEmpty;

    public FeldWrapper(String name, String bez, Object wert, Boolean isEmpty) {
        this.name = name;
        this.bez = bez;
        this.wert = wert;
        this.isEmpty = isEmpty;
    }

    public String getName() {
        return name;
    }

    public String getBez() {
        return bez;
    }

    public Object getWert() {
        return wert;
    }

    /**
     * Exposes isEmpty under the name "leer"; AnlageWrapper always passes false.
     */
    public Boolean getLeer() { return isEmpty; }
}
