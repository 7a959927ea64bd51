package de.ixnovo.javaPrint;

/**
 * Verteilt die Spalten einer Zeile auf mehrere Seiten, wenn sie nicht auf
 * eine Seitenbreite passen.
 * <p>
 * Mit createColumns wird ein Array von PeColumns-Objekten erzeugt, eines
 * je Seite. Jedes Objekt enthält die Seitenbreite und die Spaltenbreiten
 * für diese Seite; Spalten, die auf einer anderen Seite stehen, haben die Breite 0.
 * </p>
 */
public class PeColumns {
    private int[] col;
    private int pageWidth;

    /**
     * Berechnet die Spaltenverteilung je Seite.
     * @param col Spaltenbreiten; eine Spalte mit -1 erhält die Restbreite der Seite
     * @param group Paare aus Start- und Endindex von Spalten, die nicht getrennt werden
     * @param fixedCols je Seite die Spalten, die auf dieser Seite fest stehen
     * @param pageWidth die Breite der Seite; bei Werten &lt;= 0 die Summe der Spaltenbreiten
     * @param minPageCount Mindestanzahl der Seiten
     * @return Ein Array von PeColumns-Objekten, eines je Seite
     * @throws Exception wenn eine Spaltengruppe nicht auf eine Seite passt
     */
    public static PeColumns[] createColumns(int[] col, int[] group, boolean[][] fixedCols, int pageWidth, int minPageCount) throws Exception {
        int pageCount = 0;
        int colIdx = 0;
        int actualPageSum;
        int colCount = col.length;
        int maxPageSum = 0;
        int sum = sum(col);
        if (pageWidth <= 0) {
            for (int i = 0; i < col.length; ++i) {
                if (col[i] <= 0) continue;
                pageWidth += col[i];
            }
        }
        for (int i = 0; i < col.length; ++i) {
            if (col[i] != -1) continue;
            col[i] = pageWidth - sum;
            break;
        }
        // Seitenanzahl und größte belegte Seitenbreite ermitteln
        while (colIdx < colCount) {
            int fixedSum = PeColumns.getFixedSum(col, fixedCols, pageCount);
            actualPageSum = fixedSum;
            while (colIdx < colCount) {
                int start = colIdx;
                int end = PeColumns.getEndIdx(start, group);
                int groupSum = PeColumns.getGroupSum(col, fixedCols, pageCount, start, end);
                if (actualPageSum + groupSum <= pageWidth) {
                    actualPageSum += groupSum;
                    colIdx = end + 1;
                    continue;
                }
                if (sum > -1 && pageWidth - fixedSum - groupSum < 0) {
                    throw new Exception("Das Seitenlayout ist zu breit für das ausgewählte Papierformat!");
                }
                if (end == colCount - 1) {
                    colIdx = colCount;
                }
                break;
            }
            maxPageSum = Math.max(maxPageSum, actualPageSum);
            ++pageCount;
        }
        if (pageCount < minPageCount) {
            pageCount = minPageCount;
        }
        if (maxPageSum == 0) {
            maxPageSum = pageWidth;
        }
        PeColumns[] result = new PeColumns[pageCount];
        for (int i = 0; i < pageCount; ++i) {
            result[i] = new PeColumns(col, maxPageSum);
        }
        // Spalten den Seiten zuordnen und auf den übrigen Seiten ausblenden
        colIdx = 0;
        for (int i = 0; i < pageCount; ++i) {
            actualPageSum = PeColumns.getFixedSum(col, fixedCols, i);
            while (colIdx < colCount) {
                int start = colIdx;
                int end = PeColumns.getEndIdx(start, group);
                int groupSum = PeColumns.getGroupSum(col, fixedCols, i, start, end);
                if (actualPageSum + groupSum > maxPageSum) {
                    break;
                }
                actualPageSum += groupSum;
                colIdx = end + 1;
                for (int j = 0; j < pageCount; ++j) {
                    if (j == i) continue;
                    for (int i2 = start; i2 <= end; ++i2) {
                        if (PeColumns.isFixedCol(fixedCols, j, i2)) continue;
                        result[j].col[i2] = 0;
                    }
                }
            }
        }
        for (int i = 0; i < result.length; ++i) {
            result[i].expandLastColumn(pageWidth);
        }
        return result;
    }

    private static int sum(int[] array) {
        return PeColumns.sum(array, 0, array.length);
    }

    private static int sum(int[] array, int position, int len) {
        int result = 0;
        for (int i = 0; i < len; ++i) {
            if (array[position + i] <= 0) continue;
            result += array[position + i];
        }
        return result;
    }

    private static int getEndIdx(int startIdx, int[] group) {
        for (int i = 0; i < group.length; ++i) {
            if (group[i] != startIdx) continue;
            return group[i + 1];
        }
        return startIdx;
    }

    private static int getFixedSum(int[] col, boolean[][] fixedCols, int pageIdx) {
        boolean[] fixed;
        int sum = 0;
        if (fixedCols.length == 0) {
            return sum;
        }
        fixed = pageIdx < fixedCols.length ? fixedCols[pageIdx] : fixedCols[fixedCols.length - 1];
        for (int i = 0; i < fixed.length; ++i) {
            if (!fixed[i]) continue;
            sum += col[i];
        }
        return sum;
    }

    private static int getGroupSum(int[] col, boolean[][] fixedCols, int pageIdx, int startIdx, int endIdx) {
        int sum = PeColumns.sum(col, startIdx, endIdx - startIdx + 1);
        if (fixedCols.length == 0) {
            return sum;
        }
        for (int i = startIdx; i <= endIdx; ++i) {
            if (!PeColumns.isFixedCol(fixedCols, pageIdx, i)) continue;
            sum -= col[i];
        }
        return sum;
    }

    private static boolean isFixedCol(boolean[][] fixedCols, int pageIdx, int colIdx) {
        if (fixedCols.length == 0) {
            return false;
        }
        if (pageIdx >= fixedCols.length) {
            pageIdx = fixedCols.length - 1;
        }
        if (colIdx >= fixedCols[pageIdx].length) {
            return false;
        }
        return fixedCols[pageIdx][colIdx];
    }

    private PeColumns(int[] colDef, int pageWidth) {
        this.pageWidth = pageWidth;
        this.col = new int[colDef.length];
        System.arraycopy(colDef, 0, this.col, 0, colDef.length);
    }

    private void expandLastColumn(int width) {
        int colSum = PeColumns.sum(this.col, 0, this.col.length - 1);
        if (colSum < width) {
            if (width - colSum > 100) {
                this.col[this.col.length - 1] = width - colSum;
            } else {
                this.col[this.col.length - 1] = 1;
            }
        } else if (colSum == width) {
            this.col[this.col.length - 1] = 1;
        }
        if (this.col[this.col.length - 1] == 1) {
            int i = this.col.length - 2;
            while (this.col[i] == 0 && i > 0) {
                --i;
            }
            if (i > 0) {
                this.col[i] = 0;
            }
            this.col[this.col.length - 1] = 10;
        }
    }

    public int[] getColumns() {
        return this.col;
    }

    public int getWidth() {
        return this.pageWidth;
    }
}
