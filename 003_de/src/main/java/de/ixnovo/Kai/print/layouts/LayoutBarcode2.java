/*
 * Lays out pages of barcode labels in a grid and hands each full page to collectPage. preparePrint
 * resets the run state and calls preparePrintBarcode, which derives column widths and row offsets
 * from the BarcodeLayout. It then pulls numbers one at a time from nextNum and places either one
 * label or a label plus a "Duplikat" copy for each. The constructor used decides where nextNum
 * gets numbers: a given collection, batches of inventory rows from a query, or a start number that
 * a formatter increments.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.barcodes.BarcodeLayout;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class LayoutBarcode2 extends B2LayoutDef implements B2Constants {

	private B2PaperElement peSeite;
	private B2PaperElement peEtikett;
	private String startNum;
	private int startCountCodes;
	private int startcol;
	private int startrow;
	private BarcodeLayout barcodeLayout;
	private String num;
	private int countCodes;
	private String head;
	private String foot;
	private int counter;
	private DialogController dc;
	/**
	 * When set, nextNum reads only from this iterator; it is never reset, so a second preparePrint
	 * finds no numbers.
	 */
	private Iterator<String> nummern;
	private B3MessageQryRequest req;
	private B3MessageQryResponse resp;
	private boolean dublikate;
	private boolean nurZiffern = false;
	private boolean gleicheBarcodeNummern = false;
			
	public LayoutBarcode2(BarcodeLayout barcodeLayout, String startNum, int startCountCodes, int startcol, int startrow, String head, String foot, boolean dublikate, boolean nurZiffern, boolean gleicheBarcodeNummern) {
		super();
		this.dc = DialogController.getInstance();
		this.gleicheBarcodeNummern = gleicheBarcodeNummern;
		this.nurZiffern = nurZiffern;
		this.barcodeLayout = barcodeLayout;
		this.startNum = startNum;
		this.startCountCodes = startCountCodes;
		this.startcol = startcol;
		this.startrow = startrow;
		this.head = head;
		this.foot = foot;
		this.dublikate = dublikate;
	}

	public LayoutBarcode2(BarcodeLayout barcodeLayout, DtaInvSKey01 invSKey, int startcol, int startrow, String head, String foot, boolean dublikate, boolean nurZiffern) {
		this (barcodeLayout, null, 0, startcol, startrow, head, foot, dublikate, nurZiffern, false);
		req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
		req.sKey.copyFrom(invSKey);
	}

	public LayoutBarcode2(BarcodeLayout barcodeLayout, Collection<String> nummern, int startcol, int startrow, String head,
			String foot, boolean dublikate, boolean nurZiffern) {
		this (barcodeLayout, null, 0, startcol, startrow, head, foot, dublikate, nurZiffern, false);
		this.nummern =  nummern.iterator();
	}

	@Override
	public int getOrientation() {
		return barcodeLayout.getOrientation();
	}

	@Override
	public void analyseLine(String zeile) {
	}
	
	@Override
	public void preparePrint() throws Exception {
		
		num = startNum;
		countCodes = startCountCodes;
		counter = 0;
		resp = null;
		
		// A blank start number is rejected, but null passes because the collection and query
		// constructors pass null.
		if (num != null && num.trim().length() == 0)
			throw new Exception("Keine Inventar-Nummer angegeben.");
		
		preparePrintBarcode();
	}

	public void preparePrintBarcode() {
		int etiktettenBereichSpalten = barcodeLayout.getPapierBreite() - barcodeLayout.getRandLinks() - barcodeLayout.getRandRechts();
		int etiktettenBereichZeilen = barcodeLayout.getPapierHoehe() - barcodeLayout.getRandOben() - barcodeLayout.getRandUnten();

		ArrayList<Integer> colums = new ArrayList<Integer>();
		ArrayList<Integer> rows = new ArrayList<Integer>();
		boolean spaltenGerade = barcodeLayout.getColumns() % 2 == 0;
		boolean zeilenGerade = barcodeLayout.getRows() % 2 == 0;
		int verbraucht = 0;
		for (int i = 0; i < barcodeLayout.getColumns(); i++) {
			BigDecimal bg = new BigDecimal(etiktettenBereichSpalten - barcodeLayout.getColAbstand() * (barcodeLayout.getColumns() - 1));
			// The two-argument divide takes 4 as the half-up rounding mode at the dividend's scale
			// 0, so each width is whole, and sharing only what is left keeps the sum exact.
			// Example: 1960 free, 3 columns gives 653, then 1307/2 = 653.5 → 654, then 653.
			BigDecimal column = bg.subtract(new BigDecimal(verbraucht)).divide(new BigDecimal(barcodeLayout.getColumns() - i), 4);
			verbraucht += column.intValue();
			// Each column adds four entries (label margin, content width, empty cell and a gap
			// except after the last), so column c's content cell is index c*4+1, as used by put
			// below.
			colums.add(barcodeLayout.getEtikettRandLinks());
			colums.add(column.intValue() - barcodeLayout.getEtikettRandLinks());
			colums.add(0);
			if (i < barcodeLayout.getColumns() - 1)
				colums.add(barcodeLayout.getColAbstand());
		}
		int[] columDef = new int[colums.size()];
		for (int i = 0; i < colums.size(); i++)
			columDef[i] = (int) colums.get(i);

		verbraucht = 0;
		for (int i = 0; i < barcodeLayout.getRows(); i++) {
			BigDecimal bg = new BigDecimal(etiktettenBereichZeilen - barcodeLayout.getRowAbstand() * (barcodeLayout.getRows() - 1));
			BigDecimal row = bg.subtract(new BigDecimal(verbraucht)).divide(new BigDecimal(barcodeLayout.getRows() - i), 4);
			// Each entry is a row's top offset: heights and gaps used so far plus the label top
			// margin.
			rows.add(verbraucht + barcodeLayout.getEtikettRandOben());
			verbraucht += row.intValue() + barcodeLayout.getRowAbstand();
		}

		this.peSeite = new B2PaperElement(this, columDef);
		this.peEtikett = new B2PaperElement(this, new int[] { columDef[1] });

		int colCount = Math.max(this.startcol - 1, 0);
		// Side-by-side pairs need an even start column, so an odd one moves right.
		if (this.dublikate && spaltenGerade && colCount % 2 != 0)
			colCount++;
		int rowCount = Math.max(this.startrow - 1, 0);

		this.peSeite.initialize();
		int anzahlDublikate = 0;
		if (this.dublikate)
			anzahlDublikate = 1;
		while (nextNum()) {
			for (int i = 0; i <= anzahlDublikate; i++) {
				// When a column is full, labels continue at the top of the next one; side-by-side
				// mode skips two columns, because each pair fills two.
				if (rowCount >= barcodeLayout.getRows()) {
					rowCount = 0;
					colCount++;
					if (spaltenGerade && this.dublikate)
						colCount++;
				}
				if (colCount >= barcodeLayout.getColumns()) {
					collectPage(this.peSeite);
					this.peSeite.initialize();
					colCount = 0;
				}

				this.peEtikett.initialize();
				this.peEtikett.put(0, 1, 9, head, 2);
				if (nurZiffern == false) {
					this.peEtikett.down(70);
					this.peEtikett.put(0, 1, barcodeLayout.getSchriftBarcode(), "*" + getNum() + "*", 2);
					this.peEtikett.down(30);
					this.peEtikett.put(0, 1, barcodeLayout.getSchriftNr(), getNum(), 2);
					this.peEtikett.down(45);
				}
				else {
					this.peEtikett.down(80);
					this.peEtikett.put(0, 1, 13, getNum(), 2);
					this.peEtikett.down(65);
				}
				if (i > 0)
					this.peEtikett.put(0, 1, 9, "Duplikat", 2);
				else
					this.peEtikett.put(0, 1, 9, foot, 2);
				this.peSeite.setPosition(rows.get(rowCount));
				this.peSeite.put(colCount * 4 + 1, this.peEtikett);
				
				// With an even column count, the copy goes right of the original and the next pair
				// starts one row lower. Otherwise each label, the copy included, goes one row
				// down.
				if (this.dublikate && spaltenGerade) {
					if (i == 0)
						colCount++;
					else {
						colCount--;
						rowCount++;
					}
				}
				else
					rowCount++;

				// With odd column and row counts, if a pair leaves only the bottom row of the last
				// column free, that row is skipped so the next pair stays on one page. Example: 3
				// rows, pair in rows 0 and 1, rowCount 2+1 >= 3 → 3, so a new page follows.
				if (i == 1 && !spaltenGerade && !zeilenGerade && colCount >= barcodeLayout.getColumns() - 1 && rowCount + 1 >= barcodeLayout.getRows())
					rowCount++;
			}
		}

		// Also runs when no number was produced, emitting the last page however full it is.
		collectPage(this.peSeite);
	}

	@Override
	public Font getFont(int i) {
		// Ids 100, 99 and 98 give the barcode font at 22, 20 and 18; id 8 gives plain Arial, and
		// any other id gives bold Arial of that size. All sizes are scaled.
		if (i == 100)
			return Methods2.getBarcodeFont().deriveFont(Font.PLAIN, (int) (22 * getScale()));
		if (i == 99)
			return Methods2.getBarcodeFont().deriveFont(Font.PLAIN, (int) (20 * getScale()));
		if (i == 98)
			return Methods2.getBarcodeFont().deriveFont(Font.PLAIN, (int) (18 * getScale()));
		if (i == 8)
			return new Font("Arial", Font.PLAIN, (int) (i * getScale()));
		return new Font("Arial", Font.BOLD, (int) (i * getScale()));
	}

	@Override
	public int getPapierHoehe() {
		return barcodeLayout.getPapierHoehe();
	}

	@Override
	public int getPapierBreite() {
		return barcodeLayout.getPapierBreite();
	}

	@Override
	public int getRandOben() {
		return barcodeLayout.getRandOben();
	}

	@Override
	public int getRandUnten() {
		return barcodeLayout.getRandUnten();
	}

	@Override
	public int getRandLinks() {
		return barcodeLayout.getRandLinks();
	}

	@Override
	public int getRandRechts() {
		return barcodeLayout.getRandRechts();
	}

	@Override
	public boolean isRandKorrigierbar() {
		return barcodeLayout.isRandKorrigierbar();
	}

	private String getNum() {
		return num;
	}

	private boolean nextNum() {
		if (this.nummern != null)
			if (this.nummern.hasNext()) {
				num = this.nummern.next().trim();
				return true;
			}
			else
				return false;
		
		if (req == null) {
			// The first call keeps the start number, and later calls increment it unless equal
			// numbers are wanted. Example: countCodes 3 gives true on calls 1 to 3 and false on
			// the fourth; countCodes 0 gives nothing.
			if ((counter++) > 0 && gleicheBarcodeNummern == false) {
	            IInvNumFormatter formatter = (IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();
	            num = formatter.incrementNumber(num);
			}
			return counter <= countCodes;
		}

		if (resp == null) {
			counter = 0;
			resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
			// A non-zero request result or an empty batch ends the numbers; the response token is
			// copied into req so the next fetch sends it.
			if (dc.con.anfragen3("INVQRY", "IQRY", req, resp) != 0)
				return false;
			if (resp.count.getContent()==0)
				return false;
			req.token.copyFrom(resp.token);
		}

		DtaInv inv = (DtaInv)resp.getZeile(counter++);
		num = inv.pKey.nummer.toString().trim();
		
		// After a batch's last row, resp is cleared so the next call fetches another batch.
		if (counter == resp.count.getContent()) {
			resp = null;
		}
		
		return true;
	}
}
