/*
 * Filters DtaZaehlListe entries by the location in the search key's raumListeKey. A one-letter
 * suchModus picks whether the location is compared with each entry's soll fields, its ist fields,
 * or both. Input keys are kept.
 */
package de.ixnovo.Kai.cache.cacheFilter;

import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.data.DtaZaehlListeSKey;

import java.util.Map;
import java.util.TreeMap;

public class ZaehllisteSKeyCacheFilter extends AbstractCacheFilter<DtaZaehlListe> {

	private DtaZaehlListeSKey sKey;

	public ZaehllisteSKeyCacheFilter(DtaZaehlListeSKey sKey, CacheFilter<DtaZaehlListe> nextFilter) {
		super(nextFilter);
		this.sKey = sKey;
	}

  protected Map<String, DtaZaehlListe> filterInternal(Map<String, DtaZaehlListe> values) {
    // An empty suchModus skips filtering and returns the input map itself, not a copy.
    if (sKey.suchModus.isContentEmpty()) {
      return values;
    }

    Map<String, DtaZaehlListe> result = new TreeMap<>();

    // Mode A keeps entries whose soll gebaeude, etage and raum all equal the search location.
    if (sKey.suchModus.toExternalString().equals("A")) {
      for (Map.Entry<String, DtaZaehlListe> entry : values.entrySet()) {
        if (sKey.raumListeKey.gebaeude.isContentEqual(entry.getValue().data.sollgebaeude) &&
        sKey.raumListeKey.etage.isContentEqual(entry.getValue().data.solletage) &&
        sKey.raumListeKey.raum.isContentEqual(entry.getValue().data.sollraum)) {
          result.put(entry.getKey(), entry.getValue());
        }
      }
    }
    else if (sKey.suchModus.toExternalString().equals("S")) {
      for (Map.Entry<String, DtaZaehlListe> entry : values.entrySet()) {
        // Mode S works like A but also requires an empty istgebaeude, so entries with a filled
        // istgebaeude are dropped.
        if (sKey.raumListeKey.gebaeude.isContentEqual(entry.getValue().data.sollgebaeude) &&
            sKey.raumListeKey.etage.isContentEqual(entry.getValue().data.solletage) &&
            sKey.raumListeKey.raum.isContentEqual(entry.getValue().data.sollraum) &&
            entry.getValue().data.istgebaeude.isContentEmpty()) {
          result.put(entry.getKey(), entry.getValue());
        }
      }
    }
    else if (sKey.suchModus.toExternalString().equals("I")) {
      for (Map.Entry<String, DtaZaehlListe> entry : values.entrySet()) {
        if (sKey.raumListeKey.gebaeude.isContentEqual(entry.getValue().data.istgebaeude) &&
            sKey.raumListeKey.etage.isContentEqual(entry.getValue().data.istetage) &&
            sKey.raumListeKey.raum.isContentEqual(entry.getValue().data.istraum)) {
          result.put(entry.getKey(), entry.getValue());
        }
      }
    }
    else if (sKey.suchModus.toExternalString().equals("X")) {
      for (Map.Entry<String, DtaZaehlListe> entry : values.entrySet()) {
        // Mode X keeps an entry if either its ist or its soll location matches. The ist test runs
        // first, but both branches store the same entry under the same key, so the order only
        // affects which test is evaluated.
        if (sKey.raumListeKey.gebaeude.isContentEqual(entry.getValue().data.istgebaeude) &&
            sKey.raumListeKey.etage.isContentEqual(entry.getValue().data.istetage) &&
            sKey.raumListeKey.raum.isContentEqual(entry.getValue().data.istraum)) {
          result.put(entry.getKey(), entry.getValue());
        }
        else if (sKey.raumListeKey.gebaeude.isContentEqual(entry.getValue().data.sollgebaeude) &&
                 sKey.raumListeKey.etage.isContentEqual(entry.getValue().data.solletage) &&
                 sKey.raumListeKey.raum.isContentEqual(entry.getValue().data.sollraum)) {
          result.put(entry.getKey(), entry.getValue());
        }
      }
    }
    else {
      // Any other non-empty mode is rejected with a RuntimeException that names the mode, instead
      // of returning an empty result.
      throw new RuntimeException("Ungültiger Suchmodus '" + sKey.suchModus.toExternalString() + "' in DtaZaehlListeSKey");
    }

    return result;
  }
}
