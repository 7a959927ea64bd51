/*
 * Imports and exports main types and subtypes as rows with the columns haupttyp, untertyp and
 * bezeichnung. processImportRecord builds a DtaHType when untertyp is empty and a DtaUType
 * otherwise. The marker is preset to "IWRT" when getImportMode() returns exactly INSERT; otherwise
 * it is taken from a lookup in HTypenCache or UTypenCache. The subclasses change only the name and
 * the mode, and that mode steers this method.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportException;

import java.util.LinkedHashMap;
import java.util.Map;

public class Typen implements IImportFilter, IExportFilter {
    @SuppressWarnings("unchecked")
    @Override
    public Object[] processImportRecord(Object record) throws Exception {
        Object[] result = new Object[2];

        // Any other mode leaves slot 1 null, and the branches below take that as the cue for a
        // cache lookup.
        if (this.getImportMode() == INSERT) {
            result[1] = "IWRT";
        }

        DialogController dc = DialogController.getInstance();

        Map<?, ?> m = (Map<?, ?>) record;

        String haupttyp = (String) m.get("haupttyp");
        // A missing column counts as empty text, so the checks below never see null.
        if (haupttyp == null) {
            haupttyp = "";
        }
        String untertyp = (String) m.get("untertyp");
        if (untertyp == null) {
            untertyp = "";
        }
        String bezeichnung = (String) m.get("bezeichnung");
        if (bezeichnung == null) {
            bezeichnung = "";
        }

        // A blank or whitespace-only haupttyp rejects the row before any key exists, so "???" is
        // passed as the first argument.
        if (haupttyp.trim().isEmpty()) {
            throw new ImportException("???", "Haupttyp erforderlich.");
        }

        // Past the check above, haupttyp is never empty, so untertyp alone picks the branch: "A"
        // with "B" gives a DtaUType and "A" with "" gives a DtaHType. A whitespace-only untertyp
        // still takes the subtype branch.
        if (haupttyp.length() > 0 && untertyp.length() > 0) {
            result[0] = new DtaUType();
            ((DtaUType) result[0]).pKey.hauptTypeKey.manHH.copyFrom(dc.user.getManHH());
            ((DtaUType) result[0]).pKey.hauptTypeKey.haupttyp.fromExternalString(haupttyp);
            ((DtaUType) result[0]).pKey.untertyp.fromExternalString(untertyp);
            ((DtaUType) result[0]).data.bezeichnung.fromExternalString(bezeichnung);
            if (result[1] == null) {
                // The marker is "IWRT" when UTypenCache finds no entry and "IUPD" when it does;
                // with mode UPDATE, a missing subtype aborts the row.
                result[1] = dc.cacheManager.get(UTypenCache.class).get(((DtaUType) result[0]).pKey) == null ? "IWRT" : "IUPD";
                if (this.getImportMode() == UPDATE && result[1].equals("IWRT")) {
                    throw new ImportException(haupttyp + "-" + untertyp, "Untertyp nicht vorhanden.");
                }
            }
        } else if (haupttyp.length() > 0) {
            result[0] = new DtaHType();
            ((DtaHType) result[0]).pKey.manHH.copyFrom(dc.user.getManHH());
            ((DtaHType) result[0]).pKey.haupttyp.fromExternalString(haupttyp);
            ((DtaHType) result[0]).data.bezeichnung.fromExternalString(bezeichnung);
            if (result[1] == null) {
                // The same rule applies to main types, through HTypenCache.
                result[1] = dc.cacheManager.get(HTypenCache.class).get(((DtaHType) result[0]).pKey) == null ? "IWRT" : "IUPD";
                if (this.getImportMode() == UPDATE && result[1].equals("IWRT")) {
                    throw new ImportException(haupttyp, "Typ nicht vorhanden.");
                }
            }
        }

        return result;
    }

    @Override
    public Object processExportRecord(Object[] data) throws Exception {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        // Only DtaHType and DtaUType are written, with values trimmed on both sides; any other
        // object yields an empty map.
        if (data[0] instanceof DtaHType) {
            result.put("haupttyp", ((DtaHType) data[0]).pKey.haupttyp.toString().trim());
            // An empty untertyp makes the row import again as a DtaHType.
            result.put("untertyp", "");
            result.put("bezeichnung", ((DtaHType) data[0]).data.bezeichnung.toString().trim());
        } else if (data[0] instanceof DtaUType) {
            result.put("haupttyp", ((DtaUType) data[0]).pKey.hauptTypeKey.haupttyp.toString().trim());
            result.put("untertyp", ((DtaUType) data[0]).pKey.untertyp.toString().trim());
            result.put("bezeichnung", ((DtaUType) data[0]).data.bezeichnung.toString().trim());
        }
        return result;
    }

    @Override
    public String getImportName() {
        return "Typen Neuanlage";
    }

    @Override
    public String getExportName() {
        return "Typen";
    }

    @Override
    public int getImportMode() {
        return INSERT;
    }

    @Override
    public Map<String, Map<Integer, String>> createRecordDescriptorList(Object... params) {
        Map<String, Map<Integer, String>> result = new LinkedHashMap<>();
        Map<Integer, String> ird;

        int colIdx;

        ird = new LinkedHashMap<>();
        // There is one descriptor under getExportName(), with columns 0 to 2 in export order;
        // params is not read.
        result.put(getExportName(), ird);
        colIdx = 0;
        ird.put(colIdx++, "haupttyp");
        ird.put(colIdx++, "untertyp");
        ird.put(colIdx++, "bezeichnung");

        return result;
    }
}
