/*
 * Prints a list of Tabelle records as an indented table in which each record's deepest key sits in
 * its own column. preparePrint builds the column header into peKopf, loads and filters the
 * records, and links them into a tree under a synthetic root keyed per level. processElements then
 * walks that tree depth-first and hands each record with an id to druckTabelle. druckTabelle lays
 * the record out in peLevel1Kopf, prints it, and then fills peLevel2Kopf with the full key path.
 * Column widths come from the eight values passed to the base constructor and are summed by
 * getWidth.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Tabelle;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.spring.PojoHelper;

import java.util.ArrayList;
import java.util.List;

public class LayoutStammTabellen extends BaseLayoutDef<Tabelle> {

    public LayoutStammTabellen(ServiceProvider serviceProvider, User user, Buchungskreis buckr, Tabelle selectedItem, boolean extended, ProgressListener listener) throws ServiceException {
        // Eight widths map to column indices 0 to 7: key1 to key6 in columns 0 to 5, the content
        // in column 6 and the BucKr in column 7.
        super(serviceProvider, user, buckr, selectedItem, extended, false, listener, new int[]{230, 230, 230, 230, 230, 230, 250, 220 });
    }

    @Override
    public void preparePrint() throws Exception {
        if (listener != null) listener.onProgress("Druckdaten laden", 0, 0);
        this.title = "Tabellen";
        this.footerTitle = "Liste über Tabellen";

        super.preparePrint();

        peKopf.initialize();
        peZeile.initialize();
        peZeile.down(-10);
        // Both points share the name "BOX", one at column 0 and one at column 7, so fillBox("BOX")
        // below spans the whole header row.
        peZeile.setVPoint("BOX", 0, 1, 1, 0, 0 );
        peZeile.setVPoint("BOX", 7, 1, 1, 1, 0 );
        peZeile.down(40);
        peZeile.put(0, 1, 12, "Tabelle", 0, 0);
        peZeile.put(1, 1, 12, "Schlüssel 1", 0, 0);
        peZeile.put(2, 1, 12, "Schlüssel 2", 0, 0);
        peZeile.put(3, 1, 12, "Schlüssel 3", 0, 0);
        peZeile.put(4, 1, 12, "Schlüssel 4", 0, 0);
        peZeile.put(5, 1, 12, "Schlüssel 5", 0, 0);
        peZeile.put(6, 1, 12, "Inhalt", 0, 0);
        peZeile.put(7, 1, 12, "BucKr", 0, 0);
        peZeile.down(10);
        peZeile.fillBox("BOX");
        peZeile.down(45);
        peKopf.put(0, peZeile);
        // Moving peKopf down by the row's height leaves any later content below the copied header
        // row.
        peKopf.down(peZeile.getTomsHeight());

        List<Tabelle> tabellenList = serviceProvider.getTabellenService().getAllTabellen(user,buckr, extended);

        if (this.selectedItem != null) {
            // The stream result is copied into an ArrayList because toList() returns an
            // unmodifiable list and predecessors are inserted at index 0 below.
            tabellenList = new ArrayList<>(tabellenList.stream().filter(v -> {
                if (Const.TABELLE_KEY1_NAMES.containsKey(v.getKey1()))
                    return false;
                // Keys are compared only down to the first blank key of the selected item. For
                // example, a selection of key1 "A" with a blank key2 keeps every row whose key1 is
                // "A". A blank key1 keeps all rows except those excluded above.
                if (!selectedItem.getKey1().isBlank()) {
                    if (!selectedItem.getKey1().equals(v.getKey1()))
                        return false;
                    if (!selectedItem.getKey2().isBlank()) {
                        if (!selectedItem.getKey2().equals(v.getKey2()))
                            return false;
                        if (!selectedItem.getKey3().isBlank()) {
                            if (!selectedItem.getKey3().equals(v.getKey3()))
                                return false;
                            if (!selectedItem.getKey4().isBlank()) {
                                if (!selectedItem.getKey4().equals(v.getKey4()))
                                    return false;
                                if (!selectedItem.getKey5().isBlank()) {
                                    if (!selectedItem.getKey5().equals(v.getKey5()))
                                        return false;
                                    if (!selectedItem.getKey6().isBlank()) {
                                        if (!selectedItem.getKey6().equals(v.getKey6()))
                                            return false;
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }).toList());
            // Each predecessor is inserted at the front, so the list ends up root-first. For a
            // selection A|B|C, A|B is added first and then A is placed before it, ahead of the
            // filtered rows. This order matters because the tree builder skips any row whose
            // parent node is missing.
            Tabelle pre = selectedItem;
            while ((pre = createPredecessor(pre)) != null)
                tabellenList.add(0, pre);
        } else {
            tabellenList = tabellenList.stream().filter(v -> !Const.TABELLE_KEY1_NAMES.containsKey(v.getKey1())).toList();
        }

        Tabelle root = new Tabelle();
        root.setBuckr(buckr.getBuckr());

        // Builds a tree keyed "key|buckr". A lookup first tries the row's own BucKr and then
        // "0000". A row is inserted only at its last non-empty key, and only if that node does not
        // exist yet, so the first duplicate wins. If an intermediate parent is missing, the row is
        // skipped.
        tabellenList.stream().forEach(v -> {
            Tabelle te = null;
            Tabelle teParent = root;
            String[] key = new String[]{v.getKey1(), v.getKey2(), v.getKey3(), v.getKey4(), v.getKey5(),v.getKey6()};
            for (int i = 0; i < key.length; i++) {
                String k = key[i];
                if (k == null || k.isEmpty())
                    break;
                te = teParent.getChild(k+"|"+v.getBuckr());
                if (te == null)
                    te = teParent.getChild(k+"|0000");
                if (te == null) {
                    // The row is inserted only when k is its last non-empty key. For example, row
                    // A|B with node A present: at i=0 A is found, at i=1 B is missing and key3 is
                    // empty, so the row goes under A.
                    if (i == key.length-1 || key[i+1] == null || key[i+1].isEmpty())
                        teParent.putChild(k+"|"+v.getBuckr(), v);
                    break;
                }
                teParent = te;
            }
        });

        // The total includes rows that were skipped in the tree and predecessor placeholders,
        // while the count only grows for printed rows, so progress may stop short of the total.
        int totalRecordCount = tabellenList.size();
        int count = 0;

        // The returned count is not used here. count is passed by value and is only needed inside
        // the recursion.
        processElements(root, count, totalRecordCount);

        // Any content already placed on the current page is closed with seiteEnde.
        if (peSeite.currentY > 0)
            seiteEnde();

    }

    /**
     * Pre-order traversal: a node is printed before its children, which follow the iteration order
     * of getChildren(). Nodes without an id, such as the root and createPredecessor placeholders,
     * are not printed but their subtrees are still visited.
     */
    private int processElements(Tabelle tabelle, int count, int totalRecordCount) {
        if (tabelle.getId() != null) {
            druckTabelle(tabelle);
            count++;
            if (listener != null && (count % 100) == 0)
                listener.onProgress("Druckaufbereitung", count, totalRecordCount);

        }
        for (Tabelle childTabelle : tabelle.getChildren().values())
            count = processElements(childTabelle, count, totalRecordCount);
        return count;
    }

    /**
     * Clears the deepest non-blank key from key6 down to key2 on a clone and drops its id and
     * content. For example, A|B|C becomes A|B. It returns null once only key1 remains, which ends
     * the loop in preparePrint. Keys key2 to key6 must be non-null, since isBlank is called on
     * them directly.
     */
    public Tabelle createPredecessor(Tabelle tabelle) {
        Tabelle result = PojoHelper.createPojoClone(tabelle);
        result.setId(null);
        result.setDaten("");
        if (!result.getKey6().isBlank()) {
            result.setKey6("");
            return result;
        }
        if (!result.getKey5().isBlank()) {
            result.setKey5("");
            return result;
        }
        if (!result.getKey4().isBlank()) {
            result.setKey4("");
            return result;
        }
        if (!result.getKey3().isBlank()) {
            result.setKey3("");
            return result;
        }
        if (!result.getKey2().isBlank()) {
            result.setKey2("");
            return result;
        }
        return null;
    }

    public void druckTabelle(Tabelle tabelle) {
        // Rows whose BucKr differs from the current Buchungskreis use font code 1032 instead of
        // 12, and they also get their BucKr printed in column 7.
        int font = 12;
        if (!tabelle.getBuckr().equals(buckr.getBuckr()))
            font = 1032;
        int position;
        String[] key;
        // position is the column of the last non-blank key, and that key is wrapped to the
        // combined width of columns position through 5. For example, with key4 blank, key3 goes
        // into column 2 with width 4×230=920.
        if (tabelle.getKey2() == null || tabelle.getKey2().isBlank()) {
            position = 0;
            key = B2Utils.getWrappedString2(B2Convert.withoutTrailingBlanks(tabelle.getKey1()), getWidth(position, 5), getFont(font));
        } else if (tabelle.getKey3() == null || tabelle.getKey3().isBlank()) {
            position = 1;
            key = B2Utils.getWrappedString2(B2Convert.withoutTrailingBlanks(tabelle.getKey2()), getWidth(position, 5), getFont(font));
        } else if (tabelle.getKey4() == null || tabelle.getKey4().isBlank()) {
            position = 2;
            key = B2Utils.getWrappedString2(B2Convert.withoutTrailingBlanks(tabelle.getKey3()), getWidth(position, 5), getFont(font));
        } else if (tabelle.getKey5() == null || tabelle.getKey5().isBlank()) {
            position = 3;
            key = B2Utils.getWrappedString2(B2Convert.withoutTrailingBlanks(tabelle.getKey4()), getWidth(position, 5), getFont(font));
        } else if (tabelle.getKey6() == null || tabelle.getKey6().isBlank()) {
            position = 4;
            key = B2Utils.getWrappedString2(B2Convert.withoutTrailingBlanks(tabelle.getKey5()), getWidth(position, 5), getFont(font));
        } else {
            position = 5;
            key = B2Utils.getWrappedString2(B2Convert.withoutTrailingBlanks(tabelle.getKey6()), getWidth(position, 5), getFont(font));
        }
        // The content is wrapped to the width of column 6 alone, which is 250.
        String[] value = B2Utils.getWrappedString2(B2Convert.withoutTrailingBlanks(tabelle.getDaten()), getWidth(6, 6), getFont(font));
        peLevel1Kopf.initialize();
        peZeile.initialize();
        // The entry takes as many lines as the longer of the wrapped key and wrapped content.
        // BucKr is placed only on the first line.
        for (int i = 0; i < Math.max(key.length, value.length); i++) {
            if (i < key.length)
                peZeile.put(position, 1, font, key[i], 0, 0);
            if (i < value.length)
                peZeile.put(6, 1, font, value[i], 0, 0);
            if (i == 0 && !tabelle.getBuckr().equals(buckr.getBuckr()))
                peZeile.put(7, 1, font, tabelle.getBuckr(), 0, 0);
            peZeile.newLine();
        }
        // The extra newLine leaves a blank line after every entry.
        peZeile.newLine();
        peLevel1Kopf.put(0, peZeile);
        peLevel1Kopf.down(peZeile.getTomsHeight());

        printPe(peLevel1Kopf);

        peLevel2Kopf.initialize();
        peZeile.initialize();

        // The full key path is placed with each key cut to its own single column width rather than
        // the widened span used above.
        String k1 = B2Utils.getMaxString(tabelle.getKey1(), getWidth(0, 0), getFont(font));
        String k2 = B2Utils.getMaxString(tabelle.getKey2(), getWidth(1, 1), getFont(font));
        String k3 = B2Utils.getMaxString(tabelle.getKey3(), getWidth(2, 2), getFont(font));
        String k4 = B2Utils.getMaxString(tabelle.getKey4(), getWidth(3, 3), getFont(font));
        String k5 = B2Utils.getMaxString(tabelle.getKey5(), getWidth(4, 4), getFont(font));
        String k6 = B2Utils.getMaxString(tabelle.getKey6(), getWidth(5, 5), getFont(font));

        peZeile.put(0, 1, font, k1, 0, 0);
        peZeile.put(1, 1, font, k2, 0, 0);
        peZeile.put(2, 1, font, k3, 0, 0);
        peZeile.put(3, 1, font, k4, 0, 0);
        peZeile.put(4, 1, font, k5, 0, 0);
        peZeile.put(5, 1, font, k6, 0, 0);
        if (!tabelle.getBuckr().equals(buckr.getBuckr()))
            peZeile.put(7, 1, font, tabelle.getBuckr(), 0, 0);
        peZeile.newLine();

        peLevel2Kopf.put(0, peZeile);
    }

    /**
     * Sums col from start through ende inclusive. For example, getWidth(0, 5) gives 6×230=1380 and
     * getWidth(6, 6) gives 250.
     */
    private int getWidth(int start, int ende) {
        int result = 0;
        for (int i = start; i <= ende; i++)
            result += col[i];
        return result;
    }

}
