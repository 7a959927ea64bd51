/*
 * Implements the controller for maintaining label types, label layouts and their positions across
 * four dialog contexts: a query list, a type editor, a layout editor and a position editor.
 * handleContext reacts to opcodes in whichever context is on top of the stack and pushes or pops
 * contexts. onInitContext fills a newly entered context from the context it was opened from.
 * onUpdateContext carries results back into the context being returned to, keyed on the same
 * opcode. Records are read from and written to EtiTypCache, EtiLayCache and EtiPosCache, and the
 * remaining public getters and predicates supply display text, fonts and visibility flags.
 */
package de.ixnovo.Kai.client.etiketten;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.cache.EtiLayCache;
import de.ixnovo.Kai.cache.EtiPosCache;
import de.ixnovo.Kai.cache.EtiTypCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiPos;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.print.layouts.LayoutBarcode3Client;
import de.ixnovo.Kai.shared.enumeration.BarcodeMode;
import de.ixnovo.Kai.utils.comparator.DtaEtiPosComparator;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.look.LookAndFeel;
import de.ixnovo.jGoodies.table.model.IXmlTableModel;
import de.ixnovo.jGoodies.table.model.XmlTableModel;
import de.ixnovo.javaPrint.output.Preview;

import java.awt.Font;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.springframework.stereotype.Component;

@Component
public class CtrlEti extends SubCtrl {

	/**
	 * Shared by getEtikettengroesseText to format the computed label sizes with the default
	 * DecimalFormat pattern and locale.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat();

	public CtrlEti() {
		// Passes the four context classes this controller serves to SubCtrl.
		super(ContextEtiQry.class, ContextEtiTyp.class, ContextEtiLay.class, ContextEtiPos.class);
	}

	@Override
	public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) {
		if (newContext instanceof ContextEtiQry) {
			ContextEtiQry eti = (ContextEtiQry) newContext;

			// Starts with an empty filter list, so the first load has no EXTENDEDVIEW mode; PLUS
			// and ERWE later reuse and extend this same list.
			eti.cacheFilterModesList = new ArrayList<>();
			Map<String, DtaEtiTyp> etikettenLayoutMap = dc.cacheManager.get(EtiTypCache.class)
					.getAll(dc.user.getManHH(), eti.cacheFilterModesList);

			ArrayList<AbstractEtiValue<?>> values = new ArrayList<AbstractEtiValue<?>>();

			Iterator<DtaEtiTyp> it = etikettenLayoutMap.values().iterator();
			while (it.hasNext()) {
				DtaEtiTyp dtaEtiTyp = it.next();
				values.add(new EtiTyp(dtaEtiTyp));
			}

			eti.erweitert = false;
			// Only type rows are loaded at first; layout rows are added as children when a type is
			// expanded through PLUS.
			eti.model = new XmlTableModel<>(values, new EtiValueComparator());

			initButtons(eti);

		} else if (newContext instanceof ContextEtiTyp) {
			if (oldContext instanceof ContextEtiQry) {
				ContextEtiQry oldContextEtiQry = (ContextEtiQry) oldContext;
				ContextEtiTyp eti = (ContextEtiTyp) newContext;
				eti.setCaption("Etikettentyp");

				eti.dtaEtiTyp = new DtaEtiTyp();
				eti.dtaEtiTyp.pKey.manHH.copyFrom(dc.user.getManHH());
				// modus 1 is the new-record path, which IWRT turns into a cache insert; modus 3 is
				// the read-only display set by IANZ, and IAEN later switches it to 2 for an
				// update.
				if (opecod.equals("INEU")) {
					eti.modus = 1;
					// A selected type serves as a template: its data is copied but not its key,
					// and the copy is always made changeable, even when the template was not.
					if (oldContextEtiQry.selectedValue != null
							&& oldContextEtiQry.selectedValue.getValue() instanceof DtaEtiTyp) {
						eti.dtaEtiTyp.data.copyFrom(((DtaEtiTyp) oldContextEtiQry.selectedValue.getValue()).data);
						eti.dtaEtiTyp.data.veraenderbar.setTrue();
					} else {
						eti.dtaEtiTyp.data.papierbreite.setContent(2100); // A4
						eti.dtaEtiTyp.data.papierhoehe.setContent(2970);
						eti.dtaEtiTyp.data.anzahlspalten.setContent(1);
						eti.dtaEtiTyp.data.anzahlzeilen.setContent(1);
						eti.dtaEtiTyp.data.veraenderbar.setContent(true);
						eti.papierFormat = "A4";
					}
				} else if (opecod.equals("IANZ")) {
					eti.modus = 3;
					eti.dtaEtiTyp.copyFrom((B2DataItem) oldContextEtiQry.selectedValue.getValue());
					// A4 is recognised only when the dimensions match the stored orientation, e.g.
					// 2100 x 2970 with "H" or 2970 x 2100 with "Q"; any other combination falls
					// back to the last entry of papierFormate, the entry isBenutzerdefiniert
					// compares against.
					if (eti.dtaEtiTyp.data.papierbreite.getContent() == 2100
							&& eti.dtaEtiTyp.data.papierhoehe.getContent() == 2970
							&& eti.dtaEtiTyp.data.papierausrichtung.getContent().equals("H"))
						eti.papierFormat = "A4";
					else if (eti.dtaEtiTyp.data.papierbreite.getContent() == 2970
							&& eti.dtaEtiTyp.data.papierhoehe.getContent() == 2100
							&& eti.dtaEtiTyp.data.papierausrichtung.getContent().equals("Q"))
						eti.papierFormat = "A4";
					else
						eti.papierFormat = eti.papierFormate.get(eti.papierFormate.size() - 1);

					if (eti.dtaEtiTyp.data.papierausrichtung.getContent().equals("H"))
						eti.papierOrientierung = "Hochformat";
					else
						eti.papierOrientierung = "Querformat";
				}
				// Computes the initial label width and height, so the editor opens with derived
				// sizes already shown and isValidEtikett set.
				calcEtiketten((ContextEtiTyp) newContext);
				initButtons((ContextEtiTyp) newContext);
			}

		} else if (newContext instanceof ContextEtiLay) {
			if (oldContext instanceof ContextEtiQry) {
				ContextEtiQry oldContextEtiQry = (ContextEtiQry) oldContext;
				ContextEtiLay eti = (ContextEtiLay) newContext;
				eti.setCaption("Etikettenlayout");

				if (opecod.equals("ENEU")) {
					eti.modus = 1;
					eti.dtaEtiTyp = new DtaEtiTyp();
					eti.dtaEtiLay = new DtaEtiLay();
					// A new layout under a selected type is keyed by the user's manHH and that
					// type, and starts as an inventory label with the other two kinds off.
					if (oldContextEtiQry.selectedValue instanceof EtiTyp) {
						eti.dtaEtiTyp.copyFrom(((EtiTyp) oldContextEtiQry.selectedValue).getValue());
						eti.dtaEtiLay.pKey.etiTypPKey.manHH.copyFrom(dc.user.getManHH());
						eti.dtaEtiLay.pKey.etiTypPKey.etityp.copyFrom(eti.dtaEtiTyp.pKey.etityp);
						eti.dtaEtiLay.data.invetikett.setTrue();
						eti.dtaEtiLay.data.raumetikett.setFalse();
						eti.dtaEtiLay.data.anlagenetikett.setFalse();
						eti.dtaEtiLay.data.veraenderbar.setContent(true);
						eti.isDatei = eti.dtaEtiLay.pKey.etiTypPKey.etityp.toString().trim().equalsIgnoreCase("@Datei");
						// Layouts of the "@Datei" type keep rows in insertion order with no
						// comparator, because on save the row index becomes the position's xpos.
						if (eti.isDatei)
							eti.model = new XmlTableModel<>(new ArrayList());
						else
							eti.model = new XmlTableModel<>(new ArrayList(),
									DtaEtiPosComparator.getInstance());
					} else {
						// A selected layout acts as a template: its type key and data are copied
						// together with its cached positions, while the owning type's data is
						// taken from the matching type row in the query list.
						if (oldContextEtiQry.selectedValue instanceof EtiLay) {
							DtaEtiLay dtaEtiLay = (DtaEtiLay) oldContextEtiQry.selectedValue.getValue();

							EtiTyp etiTyp = findEtiTyp(oldContextEtiQry.model, dtaEtiLay);
							if (etiTyp != null)
								eti.dtaEtiTyp.copyFrom(etiTyp.getValue());
							eti.dtaEtiLay.pKey.etiTypPKey.manHH.copyFrom(dc.user.getManHH());
							eti.dtaEtiLay.pKey.etiTypPKey.etityp.copyFrom(dtaEtiLay.pKey.etiTypPKey.etityp);
							eti.dtaEtiLay.data.copyFrom(dtaEtiLay.data);

							Map<String, DtaEtiPos> etikettePositionenMap = dc.cacheManager.get(EtiPosCache.class)
									.getAll(dtaEtiLay.pKey);

							eti.isDatei = eti.dtaEtiLay.pKey.etiTypPKey.etityp.toString().trim()
									.equalsIgnoreCase("@Datei");
							if (eti.isDatei)
								eti.model = new XmlTableModel<>(etikettePositionenMap.values());
							else
								eti.model = new XmlTableModel<>(etikettePositionenMap.values(),
										DtaEtiPosComparator.getInstance());
						}
					}
				} else if (opecod.equals("EANZ") || opecod.equals("IANZ")) {
					eti.modus = 3;
					eti.dtaEtiTyp = new DtaEtiTyp();
					eti.dtaEtiLay = new DtaEtiLay();
					// Copies the full layout including its key, so the later IWRT updates this
					// record instead of inserting a new one.
					eti.dtaEtiLay.copyFrom((B2DataItem) oldContextEtiQry.selectedValue.getValue());

					DtaEtiLay dtaEtiLay = (DtaEtiLay) oldContextEtiQry.selectedValue.getValue();

					EtiTyp etiTyp = findEtiTyp(oldContextEtiQry.model, dtaEtiLay);
					if (etiTyp != null)
						eti.dtaEtiTyp.copyFrom(etiTyp.getValue());
					Map<String, DtaEtiPos> etikettePositionenMap = dc.cacheManager.get(EtiPosCache.class)
							.getAll(eti.dtaEtiLay.pKey);

					eti.isDatei = eti.dtaEtiLay.pKey.etiTypPKey.etityp.toString().trim().equalsIgnoreCase("@Datei");
					if (eti.isDatei)
						eti.model = new XmlTableModel<>(etikettePositionenMap.values());
					else
						eti.model = new XmlTableModel<>(etikettePositionenMap.values(),
								DtaEtiPosComparator.getInstance());
				}
				initButtons(eti);
			}

		} else if (newContext instanceof ContextEtiPos) {
			// A position editor is only set up when entered from a layout editor; it shares the
			// layout's table model, so TAKE can check it for duplicates.
			if (oldContext instanceof ContextEtiLay) {
				ContextEtiLay oldContextEtiLay = (ContextEtiLay) oldContext;
				ContextEtiPos eti = (ContextEtiPos) newContext;

				eti.isDatei = oldContextEtiLay.isDatei;
				// POSH creates a new position under the current layout; every other opcode edits a
				// copy of the selected position.
				if (opecod.equals("POSH")) {
					eti.modus = 1;
					eti.model = oldContextEtiLay.model;
					eti.dtaEtiLay = oldContextEtiLay.dtaEtiLay;
					eti.dtaEtiPos = new DtaEtiPos();
					eti.dtaEtiPos.pKey.etiLayPKey.copyFrom(oldContextEtiLay.dtaEtiLay.pKey);
					// For non-"@Datei" layouts, the selected position's data is reused as a
					// template, or the first font with size 10 is used when nothing is selected.
					if (eti.isDatei == false) {
						if (oldContextEtiLay.selectedValue != null)
							eti.dtaEtiPos.data.copyFrom(oldContextEtiLay.selectedValue.data);
						else {
							eti.dtaEtiPos.data.schrift.fromExternalString(eti.schriften.get(0));
							eti.dtaEtiPos.data.groesse.setContent(10);
						}
					}
				} else {
					eti.modus = oldContextEtiLay.modus;
					eti.dtaEtiLay = oldContextEtiLay.dtaEtiLay;
					eti.dtaEtiPos = new DtaEtiPos();
					eti.dtaEtiPos.copyFrom(oldContextEtiLay.selectedValue);
					// Kept so TAKE can tell an unchanged position, which it then closes without a
					// duplicate check, from one that now collides with another row.
					eti.original = oldContextEtiLay.selectedValue;
					eti.model = oldContextEtiLay.model;
					// The stored ausrichtung is an index into AUSRICHTUNGEN; TAKE writes it back
					// as indexOf of the chosen text.
					eti.ausrichtung = eti.AUSRICHTUNGEN.get(eti.dtaEtiPos.data.ausrichtung.getContent());
				}

				initButtons(eti);
			}
		}
	}

	@Override
	public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext)
			throws Exception {
		if (newContext instanceof ContextEtiQry) {
			if (oldContext instanceof ContextEtiTyp) {
				ContextEtiQry eti = (ContextEtiQry) newContext;
				if (opecod.equals("IWRT")) {
					ContextEtiTyp contextEtiTyp = (ContextEtiTyp) oldContext;
					// After a new type is saved (modus 1) it is added as a row and selected;
					// otherwise the selected row is replaced with the saved copy.
					if (contextEtiTyp.modus == 1) {
						EtiTyp newValue = new EtiTyp(contextEtiTyp.dtaEtiTyp);
						eti.model.addRowValue(newValue);
						eti.selectedValue = newValue;
					} else {
						EtiTyp newValue = new EtiTyp(contextEtiTyp.dtaEtiTyp);
						eti.model.updateRowValue(eti.selectedValue, newValue);
					}
				}
				initButtons(eti);
			} else {
				if (oldContext instanceof ContextEtiLay) {
					ContextEtiQry eti = (ContextEtiQry) newContext;
					ContextEtiLay contextEtiLay = (ContextEtiLay) oldContext;
					if (opecod.equals("IWRT")) {
						if (contextEtiLay.modus == 1) {
							EtiLay newValue = new EtiLay(contextEtiLay.dtaEtiLay);
							// A newly saved layout is also attached to its type row's children, so
							// collapsing that type through PLUS removes it again.
							EtiTyp etiTyp = findEtiTyp(eti.model, contextEtiLay.dtaEtiLay);
							if (etiTyp != null)
								etiTyp.addChild(newValue);
							eti.model.addRowValue(newValue);
							eti.selectedValue = newValue;
						} else {
							EtiLay newValue = new EtiLay(contextEtiLay.dtaEtiLay);
							eti.model.updateRowValue(eti.selectedValue, newValue);
						}
					}
					initButtons(eti);
				}
			}
		} else if (newContext instanceof ContextEtiLay) {
			if (oldContext instanceof ContextEtiPos) {
				ContextEtiLay eti = (ContextEtiLay) newContext;
				ContextEtiPos oldEti = (ContextEtiPos) oldContext;
				if (opecod.equals("TAKE")) {
					// A position counts as new only if it was created in modus 1 and no row of the
					// model matches it yet; otherwise it replaces the selected row.
					if (oldEti.modus == 1 && eti.model.getRowIndexFrom(oldEti.dtaEtiPos) < 0) {
						// In "@Datei" layouts, order is meaningful, so the new row goes in at the
						// selected row's index and is appended only when nothing is selected
						// (index -1).
						if (eti.isDatei) {
							int pos = eti.model.getRowIndexFrom(eti.selectedValue);
							if (pos == -1)
								eti.model.addRowValue(oldEti.dtaEtiPos);
							else
								eti.model.insertRowValue(pos, oldEti.dtaEtiPos);
						} else {
							eti.model.addRowValue(oldEti.dtaEtiPos);
						}
					} else {
						eti.model.updateRowValue(eti.selectedValue, oldEti.dtaEtiPos);
						eti.selectedValue = oldEti.dtaEtiPos;
					}
				}
				initButtons(eti);
			}
		}
	}

	/**
	 * The type row among the query rows that owns the layout, found by matching its key against
	 * the first key part of the layout; null if there is none.
	 */
	private static EtiTyp findEtiTyp(IXmlTableModel<AbstractEtiValue<?>> model, DtaEtiLay dtaEtiLay) {
		for (AbstractEtiValue<?> etiValue : model.rowValues()) {
			if (etiValue instanceof EtiTyp && etiValue.getKey().equals(dtaEtiLay.getKey()[0]))
				return (EtiTyp) etiValue;
		}
		return null;
	}

	/**
	 * Every flag is cleared first, so only the branch matching the current selection turns buttons
	 * back on.
	 */
	private void initButtons(ContextEtiQry context) {
		context.isEtiTypHinzufuegenSichtbar = false;
		context.isEtiTypAnzeigenSichtbar = false;
		context.isEtiTypLoeschenSichtbar = false;
		context.isEtiLayHinzufuegenSichtbar = false;
		context.isEtiLayAnzeigenSichtbar = false;
		context.isEtiLayLoeschenSichtbar = false;

		if (context.selectedValue == null) {
			context.isEtiTypHinzufuegenSichtbar = true;
		} else if (context.selectedValue instanceof EtiTyp) {
			DtaEtiTyp dtaEtiTyp = ((EtiTyp) context.selectedValue).getValue();
			// "@Zebra" and "@Datei" types can't be added, shown or deleted from the list; "@Zebra"
			// types also can't receive layouts.
			boolean isZebra = dtaEtiTyp.pKey.etityp.toString().trim().equalsIgnoreCase("@Zebra");
			boolean isDatei = dtaEtiTyp.pKey.etityp.toString().trim().equalsIgnoreCase("@Datei");

			context.isEtiTypHinzufuegenSichtbar = !isZebra && !isDatei;
			context.isEtiTypAnzeigenSichtbar = !isZebra && !isDatei;
			// Deletion needs a type owned by the user's own manHH; adding a layout is also allowed
			// when the type's manHH has BucKr "0000".
			context.isEtiTypLoeschenSichtbar = !isZebra && !isDatei
					&& dtaEtiTyp.pKey.manHH.isContentEqual(dc.user.getManHH());
			context.isEtiLayHinzufuegenSichtbar = !isZebra
					&& (dtaEtiTyp.pKey.manHH.isContentEqual(dc.user.getManHH())
							|| dtaEtiTyp.pKey.manHH.getBucKr().equals("0000"));

		} else if (context.selectedValue instanceof EtiLay) {
			DtaEtiLay dtaEtiLay = ((EtiLay) context.selectedValue).getValue();
			boolean isZebra = dtaEtiLay.pKey.etiTypPKey.etityp.toString().trim().equalsIgnoreCase("@Zebra");
			context.isEtiLayHinzufuegenSichtbar = !isZebra
					&& (dtaEtiLay.pKey.etiTypPKey.manHH.isContentEqual(dc.user.getManHH())
							|| dtaEtiLay.pKey.etiTypPKey.manHH.getBucKr().equals("0000"));
			context.isEtiLayAnzeigenSichtbar = !isZebra;
			context.isEtiLayLoeschenSichtbar = !isZebra
					&& dtaEtiLay.pKey.etiTypPKey.manHH.isContentEqual(dc.user.getManHH());

		}
	}

	/**
	 * Each editor button depends on exactly one modus, and only for a type whose manHH matches the
	 * user's.
	 */
	private void initButtons(ContextEtiTyp context) {
		context.isEtiTypHinzufuegenSichtbar = context.modus == 1
				&& context.dtaEtiTyp.pKey.manHH.isContentEqual(dc.user.getManHH());
		context.isEtiTypAendernSichtbar = context.modus == 2
				&& context.dtaEtiTyp.pKey.manHH.isContentEqual(dc.user.getManHH());
		context.isEtiTypOeffnenSichtbar = context.modus == 3
				&& context.dtaEtiTyp.pKey.manHH.isContentEqual(dc.user.getManHH());
	}

	private void initButtons(ContextEtiLay context) {
		context.isEtiLaySpeichernSichtbar = context.modus == 1 || context.modus == 2;
		context.isEtiLayBearbeitenSichtbar = context.modus == 3
				&& context.dtaEtiLay.pKey.etiTypPKey.manHH.isContentEqual(dc.user.getManHH());
		context.isEtiLayTypEnabled = context.modus == 1 || context.modus == 2;

		// Position buttons stay hidden until at least one of the three label kinds is chosen; show
		// needs modus 3, the others modus 1 or 2, and show, change and delete also need a selected
		// row.
		boolean isEtiLayTypSet = context.dtaEtiLay.data.invetikett.isTrue()
				|| context.dtaEtiLay.data.raumetikett.isTrue() || context.dtaEtiLay.data.anlagenetikett.isTrue();

		context.isPosNeuSichtbar = isEtiLayTypSet && (context.modus == 1 || context.modus == 2);
		context.isPosAnzSichtbar = context.selectedValue != null && isEtiLayTypSet && context.modus == 3;
		context.isPosAenSichtbar = context.selectedValue != null && isEtiLayTypSet
				&& (context.modus == 1 || context.modus == 2);
		context.isPosDelSichtbar = context.selectedValue != null && isEtiLayTypSet
				&& (context.modus == 1 || context.modus == 2);
		// Testing is offered only for inventory layouts of a type other than "@Datei" that already
		// have at least one position.
		boolean isDatei = context.dtaEtiTyp.pKey.etityp.toString().trim().equalsIgnoreCase("@Datei");
		context.isEtiLayTestenSichtbar = isDatei == false && context.dtaEtiLay.data.invetikett.isTrue()
				&& context.model.getRowCount() > 0;
	}

	private void initButtons(ContextEtiPos context) {
		// Read-only position editors (modus 3) hide the take button, and isNichtBarcode and
		// isNichtQRCode depend on that flag.
		context.isBtnUebernehmenSichtbar = context.modus != 3;
	}

	@Override
	public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack)
			throws Exception {
		if (contextStack.peek() instanceof ContextEtiQry) {
			ContextEtiQry eti = (ContextEtiQry) contextStack.peek();
			if (opecod.equals("INEU")) {
				eti.getWindow().pushContext(new ContextEtiTyp());
			} else if (opecod.equals("ISEL")) {
				initButtons(eti);
			} else if (opecod.equals("IANZ")) {
				if (eti.selectedValue != null) {
					if (eti.selectedValue instanceof EtiTyp) {
						// Types are opened only when changeable; layouts are opened unless their
						// type is "@Zebra" (checked case-sensitively here).
						if (((EtiTyp) eti.selectedValue).getValue().data.veraenderbar.isTrue())
							eti.getWindow().pushContext(new ContextEtiTyp());
					} else if (eti.selectedValue instanceof EtiLay) {
						if (((EtiLay) eti.selectedValue).getValue().pKey.etiTypPKey.etityp.getContent()
								.trim().equals("@Zebra") == false)
							eti.getWindow().pushContext(new ContextEtiLay());
					}
				}
			} else if (opecod.equals("IDEL")) {
				int rc = JOptionPane.showConfirmDialog(eti.getWindow().getDesktopPane(),
						"Soll der Etikettentyp wirklich gelöscht werden?", "Etikettentyp löschen",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (rc == JOptionPane.YES_OPTION) {
					EtiTypCache cache = dc.cacheManager.get(EtiTypCache.class);
					// The neighbour to select afterwards is taken from the cache before the
					// delete: the next record, or the previous one when there is no next.
					DtaEtiTyp next = cache.getNext((DtaEtiTyp) eti.selectedValue.getValue(),
							new ArrayList<CacheFilterModes>());
					if (next == null)
						next = cache.getPrev((DtaEtiTyp) eti.selectedValue.getValue(),
								new ArrayList<CacheFilterModes>());
					try {
						cache.delete(((DtaEtiTyp) eti.selectedValue.getValue()).pKey);
						eti.getWindow().setStatusText(cache.getLastMessage());
						eti.model.removeRowValue(eti.selectedValue);

						// Walks backwards so removing a layout row that belongs to the deleted
						// type does not shift rows still to be visited.
						for (int i = eti.model.getRowCount() - 1; i >= 0; i--) {
							AbstractEtiValue<?> rowValue = eti.model.getRowValue(i);
							if (rowValue instanceof EtiLay
									&& ((EtiLay) rowValue).getValue().pKey.etiTypPKey.isContentEqual(
											((DtaEtiTyp) eti.selectedValue.getValue()).pKey))
								eti.model.removeRow(i);
						}

						// Reselection compares by identity, so only a row holding the very object
						// returned by the cache matches; if none matches, the handler falls
						// through to return true at the end.
						if (next != null) {
							for (int i = 0; i < eti.model.getRowCount(); i++) {
								if (eti.model.getRowValue(i).getValue() == next) {
									eti.selectedValue = eti.model.getRowValue(i);
									return true;
								}
							}
						}
					} catch (Exception e) {
						// A failed delete is only reported in the status line and leaves the list
						// unchanged from that point on.
						eti.getWindow().setStatusText(e.getMessage());
					}
				}
			} else if (opecod.equals("EDEL")) {
				int rc = JOptionPane.showConfirmDialog(eti.getWindow().getDesktopPane(),
						"Soll das Etikettenlayout wirklich gelöscht werden?", "Etikettenlayout löschen",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (rc == JOptionPane.YES_OPTION) {
					EtiLayCache cache = dc.cacheManager.get(EtiLayCache.class);
					DtaEtiLay next = cache.getNext((DtaEtiLay) eti.selectedValue.getValue(),
							new ArrayList<CacheFilterModes>());
					if (next == null)
						next = cache.getPrev((DtaEtiLay) eti.selectedValue.getValue(),
								new ArrayList<CacheFilterModes>());
					try {
						cache.delete(((DtaEtiLay) eti.selectedValue.getValue()).pKey);
						eti.getWindow().setStatusText(cache.getLastMessage());
						eti.model.removeRowValue(eti.selectedValue);
						if (next != null) {
							for (int i = 0; i < eti.model.getRowCount(); i++) {
								if (eti.model.getRowValue(i).getValue() == next) {
									eti.selectedValue = eti.model.getRowValue(i);
									return true;
								}
							}
						}
					} catch (Exception e) {
						eti.getWindow().setStatusText(e.getMessage());
					}
				}
			} else if (opecod.equals("PLUS")) {
				// The row's button text doubles as its expand state: "+" loads the type's layouts
				// as children and rows, "-" removes them again.
				EtiTyp etiTyp = (EtiTyp) eti.getAction().getActionObject();
				if (etiTyp.getButtonText().equals("+")) {
					Map<String, DtaEtiLay> etikettenBeschreibungMap = dc.cacheManager.get(EtiLayCache.class).getAll(
							etiTyp.getValue().pKey, dc.user.getBucKreisString(), eti.cacheFilterModesList);
					for (DtaEtiLay dtaEtiLay : etikettenBeschreibungMap.values()) {
						EtiLay etiLay = new EtiLay(dtaEtiLay);
						etiTyp.addChild(etiLay);
						eti.model.addRowValue(etiLay);
					}
					etiTyp.setButtonText("-");
				} else {
					for (AbstractEtiValue<?> dtaEtiLay : etiTyp.getChildren()) {
						// Clears the selection if it points at a row being removed, so no removed
						// row stays selected.
						if (dtaEtiLay == eti.selectedValue)
							eti.selectedValue = null;
						eti.model.removeRowValue(dtaEtiLay);
					}
					etiTyp.initChildren();
					etiTyp.setButtonText("+");
				}
			} else if (opecod.equals("ENEU")) {
				eti.getWindow().pushContext(new ContextEtiLay());
			} else if (opecod.equals("EANZ")) {
				if (eti.selectedValue != null && eti.selectedValue instanceof EtiLay) {
					if (((EtiLay) eti.selectedValue).getValue().pKey.etiTypPKey.etityp.getContent().trim()
							.equals("@Zebra") == false)
						eti.getWindow().pushContext(new ContextEtiLay());
				}
			} else if (opecod.equals("ERWE")) {
				// With erweitert set, EXTENDEDVIEW layouts are added under already expanded types,
				// and types whose BucKr is not "0000" are added as extra rows; otherwise the mode
				// is dropped and all rows whose Haushalt is not "0000" are removed.
				if (eti.erweitert) {
					// jetzt erweitert

					// hinzufügen
					for (AbstractEtiValue<?> modelRowValue : eti.model.rowValues()) {
						if (modelRowValue instanceof EtiTyp && modelRowValue.getChildren().size() > 0) {
							EtiTyp etiTyp = (EtiTyp) modelRowValue;
							Map<String, DtaEtiLay> etikettenBeschreibungMap = dc.cacheManager.get(EtiLayCache.class).getAll(
									etiTyp.getValue().pKey, dc.user.getBucKreisString(),
									CacheFilterModes.EXTENDEDVIEW);
							for (DtaEtiLay dtaEtiLay : etikettenBeschreibungMap.values()) {
								EtiLay etiLay = new EtiLay(dtaEtiLay);
								etiTyp.addChild(etiLay);
								eti.model.addRowValue(etiLay);
							}
						}
					}
					eti.cacheFilterModesList.add(CacheFilterModes.EXTENDEDVIEW);

					Map<String, DtaEtiTyp> papierLayoutMap = dc.cacheManager.get(EtiTypCache.class).getAll(dc.user.getManHH(),
							dc.user.getBucKreisString(), eti.cacheFilterModesList);

					Iterator<DtaEtiTyp> it = papierLayoutMap.values().iterator();
					while (it.hasNext()) {
						DtaEtiTyp dtaEtiTyp = it.next();
						if (dtaEtiTyp.getBucKr().equals("0000") == false) {
							EtiTyp etiTyp = new EtiTyp(dtaEtiTyp);
							eti.model.addRowValue(etiTyp);
						}
					}
				} else {
					eti.cacheFilterModesList.remove(CacheFilterModes.EXTENDEDVIEW);
					// ausgewählte Elemente evt. "merzen"
					for (AbstractEtiValue<?> modelRowValue : eti.model.rowValues()) {
						if (modelRowValue.getHaushalt().equals("0000") == false) {
							eti.model.removeRowValue(modelRowValue);
						}
					}
					if (eti.selectedValue != null && eti.selectedValue.getHaushalt().equals("0000") == false)
						eti.selectedValue = null;
				}
			} else {
				return false;
			}

		} else if (contextStack.peek() instanceof ContextEtiTyp) {
			ContextEtiTyp eti = (ContextEtiTyp) contextStack.peek();

			if (opecod.equals("CHPF")) {
				// Only A4 has fixed dimensions, swapped by orientation; other formats keep the
				// entered width and height and are merely recalculated.
				if (eti.papierFormat.equals("A4")) {
					if (eti.dtaEtiTyp.data.papierausrichtung.getContent().equals("H")) {
						eti.dtaEtiTyp.data.papierbreite.setContent(2100); // A4 H
						eti.dtaEtiTyp.data.papierhoehe.setContent(2970);
					} else {
						eti.dtaEtiTyp.data.papierbreite.setContent(2970); // A4 Q
						eti.dtaEtiTyp.data.papierhoehe.setContent(2100);
					}
				}
				calcEtiketten((ContextEtiTyp) contextStack.peek());
			} else if (opecod.equals("IWRT")) {

				// The orientation text is stored as "H" for Hochformat and "Q" for anything else
				// before saving.
				if (eti.papierOrientierung.equals("Hochformat"))
					eti.dtaEtiTyp.data.papierausrichtung.setContent("H");
				else
					eti.dtaEtiTyp.data.papierausrichtung.setContent("Q");

				EtiTypCache cache = dc.cacheManager.get(EtiTypCache.class);
				if (eti.modus == 1) {
					eti.dtaEtiTyp.pKey.manHH.copyFrom(dc.user.getManHH());
					try {
						eti.dtaEtiTyp = cache.insert(eti.dtaEtiTyp);
						eti.getWindow().setStatusText(cache.getLastMessage());
						// The context is popped only after a successful save, so on failure the
						// editor stays open with the message in the status line.
						eti.getWindow().popContext();
					} catch (Exception e) {
						// On a failed insert the key field gets attribute 'X' while the editor
						// stays open.
						eti.dtaEtiTyp.pKey.etityp.setFAttribut('X');
						eti.getWindow().setStatusText(e.getMessage());
					}
				} else {
					try {
						eti.dtaEtiTyp = cache.update(eti.dtaEtiTyp);
						eti.getWindow().setStatusText(cache.getLastMessage());
						eti.getWindow().popContext();
					} catch (Exception e) {
						eti.getWindow().setStatusText(e.getMessage());
					}
				}
			} else if (opecod.equals("CNCL")) {
				eti.getWindow().popContext();
			} else if (opecod.equals("CALC")) {
				calcEtiketten((ContextEtiTyp) contextStack.peek());
			} else if (opecod.equals("IAEN")) {
				eti.modus = 2;
				initButtons(eti);
			} else {
				return false;
			}
		} else if (contextStack.peek() instanceof ContextEtiLay) {
			ContextEtiLay eti = (ContextEtiLay) contextStack.peek();

			if (opecod.equals("IWRT")) {
				EtiLayCache etiLayCache = dc.cacheManager.get(EtiLayCache.class);
				EtiPosCache etiPosCache = dc.cacheManager.get(EtiPosCache.class);
				// The layout itself is inserted or updated outside the try, so a failure there
				// propagates with modus unchanged.
				if (eti.modus == 1) {
					eti.dtaEtiLay = etiLayCache.insert(eti.dtaEtiLay);
					eti.getWindow().setStatusText(etiLayCache.getLastMessage());
				} else {
					eti.dtaEtiLay = etiLayCache.update(eti.dtaEtiLay);
					eti.getWindow().setStatusText(etiLayCache.getLastMessage());
				}
				try {
					// Positions are replaced wholesale: all stored positions of the layout are
					// deleted, then every model row is cloned, rekeyed to the saved layout and
					// inserted.
					etiPosCache.deleteAll(eti.dtaEtiLay.pKey);
					for (int i = 0; i < eti.model.getRowCount(); i++) {
						DtaEtiPos dtaEtiPos = eti.model.getRowValue(i);
						DtaEtiPos newValue = (DtaEtiPos) dtaEtiPos.clone();
						newValue.pKey.etiLayPKey.copyFrom(eti.dtaEtiLay.pKey);
						// For "@Datei" layouts the row order becomes the key, e.g. the third row
						// is stored as xpos 2, ypos 0.
						if (eti.isDatei) {
							newValue.pKey.xpos.setContent(i);
							newValue.pKey.ypos.setContent(0);
						}
						newValue = etiPosCache.insert(newValue);
					}
					eti.getWindow().popContext();
				} catch (Exception e) {
					// The layout already exists once this point is reached, so modus 2 makes a
					// retried save take the update path; the exception is rethrown to the caller.
					eti.modus = 2;
					throw e;
				}
				initButtons(eti);

			} else if (opecod.equals("CNCL")) {
				eti.getWindow().popContext();
			} else if (opecod.equals("IDIR")) {
				if (!eti.dtaEtiLay.data.ordner.isContentEmpty())
					FileDialog.setDefaultDirectory(eti.dtaEtiLay.data.ordner.toString().trim());
				String dir = FileDialog.execute(eti.getWindow().getDesktopPane(), "Barcode-Verzeichnis", "Übernehmen");
				if (dir != null)
					eti.dtaEtiLay.data.ordner.setContent(dir);

			} else if (opecod.equals("IAEN")) {
				eti.modus = 2;
				initButtons(eti);

			} else if (opecod.equals("STYP")) {
				initButtons(eti);

			} else if (opecod.equals("PSEL")) {
				initButtons(eti);

			} else if (opecod.equals("PDSL")) {
				eti.getWindow().pushContext(new ContextEtiPos());
				initButtons(eti);

			} else if (opecod.equals("POSH")) {
				eti.getWindow().pushContext(new ContextEtiPos());
				initButtons(eti);
				
			} else if (opecod.equals("POSA")) {
				eti.getWindow().pushContext(new ContextEtiPos());
				initButtons(eti);
			} else if (opecod.equals("POSB")) {
				eti.getWindow().pushContext(new ContextEtiPos());
				initButtons(eti);

			} else if (opecod.equals("POSL")) {
				int rc = JOptionPane.showConfirmDialog(eti.getWindow().getDesktopPane(),
						"Soll das Element gelöscht werden?", "Element löschen", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (rc == JOptionPane.YES_OPTION) {
					// After deletion the same index is selected, stepping back when it was the
					// last row: with 3 rows and index 2 removed, index 1 is selected; removing the
					// only row gives -1 and no selection.
					int idx = eti.model.getRowIndexFrom(eti.selectedValue);
					eti.model.removeRowValue(eti.selectedValue);
					if (idx >= eti.model.getRowCount())
						idx--;
					if (idx > -1)
						eti.selectedValue = eti.model.getRowValue(idx);
					else
						eti.selectedValue = null;
					initButtons((ContextEtiLay) contextStack.peek());
				}
			} else if (opecod.equals("ETST")) {
				// Positions are keyed "xpos|ypos" in a TreeMap, so they are passed sorted by that
				// text, and rows sharing both coordinates collapse into the last one.
				Map<String, DtaEtiPos> posMap = new TreeMap<>();
				eti.model.rowValues()
						.forEach(d -> posMap.put(d.pKey.xpos.toInternalString() + "|" + d.pKey.ypos.toInternalString(),
								d));
				// testEtiketten is named by class and method for the progress bar; the formatter
				// travels as its class name so testEtiketten can set the same formatter again.
				B2ProgressBar pb = new B2ProgressBar("Test Etiketten", CtrlEti.class, "testEtiketten",
						new Object[] { eti.dtaEtiTyp, eti.dtaEtiLay, posMap,
								InvNumFormatterFactory.getInstance().getFormatter().getClass().getName() });
				pb.start();
				// A failure in the test run is recorded by the progress bar and shown as an error
				// message instead of being thrown.
				if (pb.getLastException() != null)
					dc.setFehlermeldung(pb.getLastException().toString());
			} else {
				return false;
			}
		} else if (contextStack.peek() instanceof ContextEtiPos) {
			ContextEtiPos eti = (ContextEtiPos) contextStack.peek();

			if (opecod.equals("TAKE")) {
				// Bounds are checked only for non-"@Datei" layouts: with a label width of 600.00,
				// xpos 500 plus breite 120 gives 620 > 600 and fails; only ypos itself is compared
				// against the height.
				if (eti.isDatei == false) {
					DtaEtiTyp dtaEtiTyp = dc.cacheManager.get(EtiTypCache.class)
							.get(eti.dtaEtiPos.pKey.etiLayPKey.etiTypPKey);
					if (eti.dtaEtiPos.data.breite.getContent() + eti.dtaEtiPos.pKey.xpos.getContent() > getEtikettenBreite(
							dtaEtiTyp).intValue()) {
						throw new RuntimeException("Position ist zu breit.");
					} else if (eti.dtaEtiPos.pKey.ypos.getContent() > getEtikettenHoehe(dtaEtiTyp).intValue()) {
						throw new RuntimeException("Position ist zu tief.");
					}
				}
				try {
					// A formula error keeps the editor open, shows the message and still returns
					// true, so the opcode counts as handled.
					checkFormula(eti.dtaEtiLay, eti.dtaEtiPos);
				} catch (Exception e) {
					if (B2Protocol.getLogLevel() >= 200)
						B2Protocol.getInstance().error(e);
					eti.getWindow().setStatusText(e.getMessage());
					return true;
				}

				eti.dtaEtiPos.data.ausrichtung.setContent(eti.AUSRICHTUNGEN.indexOf(eti.ausrichtung));
				// An edit that the position comparator rates equal to its original closes at once;
				// otherwise a position already found in the model is flagged on xpos and ypos and
				// the editor stays open.
				if (eti.original != null
						&& DtaEtiPosComparator.getInstance().compare(eti.dtaEtiPos, eti.original) == 0) {
					eti.getWindow().popContext();
				} else if (eti.model.getRowIndexFrom(eti.dtaEtiPos) >= 0) {
					eti.getWindow().setStatusText("Position existiert bereits");
					eti.dtaEtiPos.pKey.xpos.setFAttribut('X');
					eti.dtaEtiPos.pKey.ypos.setFAttribut('X');
				} else {
					eti.getWindow().popContext();
				}
			} else if (opecod.equals("CNCL")) {
				eti.getWindow().popContext();

			} else if (opecod.equals("CHFONT")) {
				// Barcode and QR-Code fonts carry no styling, so bold, italic and underline are
				// cleared when one of them is chosen.
				if (eti.dtaEtiPos.data.schrift.getContent().trim().equals("Barcode")
						|| eti.dtaEtiPos.data.schrift.getContent().trim().equals("QR-Code")) {
					eti.dtaEtiPos.data.fett.setContent(false);
					eti.dtaEtiPos.data.kursiv.setContent(false);
					eti.dtaEtiPos.data.unterstrichen.setContent(false);
				}
			} else {
				return false;
			}
		} else
			return false;

		return true;
	}

	@SuppressWarnings("deprecation")
	private void calcEtiketten(ContextEtiTyp context) {
		context.isValidEtikett = true;
		try {
			// Orientation is written into the data before the sizes are computed, keeping the
			// stored "H"/"Q" in step with the selection.
			if (context.papierOrientierung.equals("Hochformat"))
				context.dtaEtiTyp.data.papierausrichtung.setContent("H");
			else
				context.dtaEtiTyp.data.papierausrichtung.setContent("Q");
			context.etikettenBreite.setContent(getEtikettenBreite(context.dtaEtiTyp));
			context.etikettenHoehe.setContent(getEtikettenHoehe(context.dtaEtiTyp));
		} catch (Exception e) {
			context.isValidEtikett = false;
		}
	}

	/**
	 * Width per label is the usable width minus the gaps between columns, divided by the column
	 * count and rounded half-down to 2 places, e.g. 2100 - 100 - 100 = 1900, minus 2 gaps of 50
	 * gives 1800, and 3 columns give 600.00.
	 */
	public static BigDecimal getEtikettenBreite(DtaEtiTyp dtaEtiTyp) throws Exception {
		BigDecimal papierbreite = new BigDecimal(dtaEtiTyp.data.papierbreite.getContent());
		BigDecimal nutzbreite = papierbreite.subtract(new BigDecimal(dtaEtiTyp.data.papierrandlinks.getContent()))
				.subtract(new BigDecimal(dtaEtiTyp.data.papierrandrechts.getContent()));
		BigDecimal summeEtikettenBreite = nutzbreite.subtract(new BigDecimal(dtaEtiTyp.data.anzahlspalten.getContent() - 1)
				.multiply(new BigDecimal(dtaEtiTyp.data.etikettenspaltenabstand.getContent())));
		// A negative total raises an Exception; a column count of 0 leads to an
		// ArithmeticException from the division.
		if (summeEtikettenBreite.compareTo(new BigDecimal(0)) < 0)
			throw new Exception("Etiketten-Breite < 0");

		BigDecimal etikettenBreite = summeEtikettenBreite.divide(new BigDecimal(dtaEtiTyp.data.anzahlspalten.getContent()), 2,
				BigDecimal.ROUND_HALF_DOWN);
		return etikettenBreite;
	}

	/**
	 * Same calculation as getEtikettenBreite for rows: e.g. 2970 - 150 - 150 = 2670 with 8 rows
	 * and no gap gives 333.75.
	 */
	private BigDecimal getEtikettenHoehe(DtaEtiTyp dtaEtiTyp) throws Exception {
		BigDecimal papierhoehe = new BigDecimal(dtaEtiTyp.data.papierhoehe.getContent());
		BigDecimal nutzhoehe = papierhoehe.subtract(new BigDecimal(dtaEtiTyp.data.papierrandoben.getContent()))
				.subtract(new BigDecimal(dtaEtiTyp.data.papierrandunten.getContent()));
		BigDecimal summeEtikettenHoehe = nutzhoehe
				.subtract(new BigDecimal(dtaEtiTyp.data.anzahlzeilen.getContent() - 1)
						.multiply(new BigDecimal(dtaEtiTyp.data.etikettenzeilenabstand.getContent())));
		if (summeEtikettenHoehe.compareTo(new BigDecimal(0)) < 0)
			throw new Exception("Etiketten-Höhe < 0");

		BigDecimal etikettenHoehe = summeEtikettenHoehe.divide(new BigDecimal(dtaEtiTyp.data.anzahlzeilen.getContent()), 2,
				BigDecimal.ROUND_HALF_DOWN);
		return etikettenHoehe;
	}

	/**
	 * In extended mode the EXTENDEDVIEW filter is used for the count, so layouts counted here
	 * match those ERWE adds.
	 */
	public boolean isEtikettenLayoutVorhanden(ContextEtiQry context, EtiTyp etiTyp) {
		EtiLayCache etiLayCache = dc.cacheManager.get(EtiLayCache.class);
		if (context.erweitert) {
			return etiLayCache.size(etiTyp.getValue().pKey, dc.user.getBucKreisString(),
					CacheFilterModes.EXTENDEDVIEW) > 0;
		}
		return etiLayCache.size(etiTyp.getValue().pKey, dc.user.getBucKreisString()) > 0;
	}

	/**
	 * Overloads return a fixed value per row type: true for types, false for layouts.
	 */
	public boolean isEtikettenTyp(EtiTyp value) {
		return true;
	}

	public boolean isEtikettenTyp(EtiLay value) {
		return false;
	}

	/**
	 * Hides the row button only when veraenderbar is explicitly false.
	 */
	public boolean isBtnVisible(EtiLay value) {
		if (value.getValue().data.veraenderbar.isFalse())
			return false;
		return true;
	}

	public boolean isBtnVisible(EtiTyp value) {
		if (value.getValue().data.veraenderbar.isFalse())
			return false;
		return true;
	}

	/**
	 * True when the row belongs to a BucKreis other than the user's.
	 */
	public boolean isHaushaltAnzeigen(EtiTyp value) {
		if (value.getHaushalt().equals(dc.user.getBucKreisString()))
			return false;
		return true;
	}

	public boolean isHaushaltAnzeigen(EtiLay value) {
		if (value.getHaushalt().equals(dc.user.getBucKreisString()))
			return false;
		return true;
	}

	public boolean isBk0000() {
		if (dc.user.getBucKreisString().equals("0000"))
			return true;
		return false;
	}

	public boolean isBenutzerdefiniert(ContextEtiTyp context) {
		// True only while creating or editing (modus 1 or 2) with the last entry of papierFormate
		// selected.
		return (context.modus == 1 || context.modus == 2) && context.papierFormate.get(context.papierFormate.size() - 1)
				.equals(context.papierFormat);
	}

	public boolean isBearbeitenPosition(ContextEtiLay context) {
		return context.selectedValue != null;
	}

	public String getPosition(DtaEtiPos dtaEtiPos) {
		// Example: xpos 120 and ypos 40 give "120/40".
		return dtaEtiPos.pKey.xpos.getContent() + "/" + dtaEtiPos.pKey.ypos.getContent();
	}

	public String getAusrichtung(DtaEtiPos dtaEtiPos) {
		return ContextEtiPos.AUSRICHTUNGEN.get(dtaEtiPos.data.ausrichtung.getContent());
	}

	/**
	 * Example: "Arial" size 10 bold gives "Arial(10) - Fett"; a QR-Code omits the size.
	 */
	public String getSchrift(DtaEtiPos dtaEtiPos) {
		StringBuffer result = new StringBuffer();
		result.append(dtaEtiPos.data.schrift.getContent().trim());
		if (!dtaEtiPos.data.schrift.getContent().trim().equals("QR-Code")) {
			result.append("(");
			result.append(dtaEtiPos.data.groesse.getContent());
			result.append(")");
		}
		if (dtaEtiPos.data.fett.isTrue())
			result.append(" - Fett");
		if (dtaEtiPos.data.kursiv.isTrue())
			result.append(" - Kursiv");
		if (dtaEtiPos.data.unterstrichen.isTrue())
			result.append(" - Unterstrichen");
		return result.toString();
	}

	public String getFormel(DtaEtiPos dtaEtiPos) {
		return dtaEtiPos.data.formel.toString().trim();
	}

	@SuppressWarnings("deprecation")
	public String getEtikettengroesseText(DtaEtiLay dtaEtiLay) throws Exception {
		DtaEtiTyp dtaEtiTyp = dc.cacheManager.get(EtiTypCache.class).get(dtaEtiLay.pKey.etiTypPKey);
		return "<html>" + decimalFormat.format(getEtikettenBreite(dtaEtiTyp)) + " mm<sup>-1</sup> * "
				+ decimalFormat.format(getEtikettenHoehe(dtaEtiTyp)) + " mm<sup>-1</sup></html>";
	}

	/**
	 * Parses the position's formula together with the free items, throwing on the first error;
	 * TAKE catches this to keep the editor open.
	 */
	public static void checkFormula(DtaEtiLay dtaEtiLay, DtaEtiPos dtaEtiPos) throws Exception {
		DialogController dc = DialogController.getInstance();
		Map<String, FreeItem> fiMap;
		// Only inventory labels get the free items from FidMethods; other label kinds check the
		// formula with no free items.
		if (dtaEtiLay.data.invetikett.isTrue()) {
			fiMap = FidMethods.createFreeItems(dc.cacheManager, dc.user.getMandantString(),
					dc.user.getBucKreisString(), "", "", null);
		} else {
			fiMap = new HashMap<>();
		}

		// die mitgegebene Formel auch parsen
		DtaFreeItem dfi = new DtaFreeItem();
		// The formula is wrapped as a text free item of length 255 in category "Formel", so the
		// parser evaluates it like any defined item.
		dfi.data.datatyp.fromExternalString("Text");
		dfi.data.len.setContent(255);
		dfi.data.kategorie.fromExternalString("Formel");
		dfi.data.formel.fromExternalString(dtaEtiPos.data.formel.getContent().trim());
		FreeItem newFi = new FreeItem(dfi);
		fiMap.put(newFi.getName(), newFi);

		FormelParser fp = new FormelParser();
		fp.init(fiMap,
				new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(),
						dtaEtiLay.pKey.etiTypPKey.manHH));
		// The four placeholders are bound to empty strings, so formulas that refer to them still
		// resolve during the check.
		fp.putVariable("@BARCODE", "");
		fp.putVariable("@KOPF", "");
		fp.putVariable("@FUSS", "");
		fp.putVariable("@DUPLIKAT", "");

		fp.computeAllFormeln(true);
	}

	/**
	 * False for Barcode and QR-Code fonts and in read-only editors; isNichtQRCode excludes only
	 * QR-Code.
	 */
	public boolean isNichtBarcode(ContextEtiPos context) {
		return !context.dtaEtiPos.data.schrift.getContent().trim().equals("Barcode")
				&& !context.dtaEtiPos.data.schrift.getContent().trim().equals("QR-Code")
				&& context.isBtnUebernehmenSichtbar;
	}

	public boolean isNichtQRCode(ContextEtiPos context) {
		return !context.dtaEtiPos.data.schrift.getContent().trim().equals("QR-Code")
				&& context.isBtnUebernehmenSichtbar;
	}

	public String getEinheit() {
		return "<html>mm<sup>-1</sup></html>";
	}

	public String getPositionEinheit() {
		return "<html>Position (X/Y) in mm<sup>-1</sup></html>";
	}

	public String getBreiteEinheit() {
		return "<html>Breite in mm<sup>-1</sup></html>";
	}

	/**
	 * Rows of the user's own BucKreis use the default font, all others italic.
	 */
	public Font getFont(EtiLay etiLay) {
		if (etiLay.getHaushalt().equals(dc.user.getBucKreisString()))
			return LookAndFeel.getInstance().getDefaultFont();
		else
			return LookAndFeel.getInstance().getDefaultFontItalic();
	}

	public Font getFont(EtiTyp etiTyp) {
		if (etiTyp.getHaushalt().equals(dc.user.getBucKreisString()))
			return LookAndFeel.getInstance().getDefaultFont();
		else
			return LookAndFeel.getInstance().getDefaultFontItalic();
	}

	/**
	 * Renders one test sheet with the sample number "19" filled to the formatter's size; anz is
	 * columns times rows, e.g. 3 x 8 gives 24 labels.
	 */
	public static void testEtiketten(B2ProgressBar sender, Object[] params) throws Exception {
		DtaEtiTyp etiTyp = (DtaEtiTyp) params[0];
		DtaEtiLay etiLay = (DtaEtiLay) params[1];
		@SuppressWarnings("unchecked")
		Map<String, DtaEtiPos> positionenMap = (Map<String, DtaEtiPos>) params[2];
		// Restores the formatter chosen in the dialog by class name before its size is read.
		InvNumFormatterFactory.getInstance().setFormatter(params[3].toString());

		int size = InvNumFormatterFactory.getInstance().getFormatter().getSize();
		int anz = etiTyp.data.anzahlspalten.getContent() * etiTyp.data.anzahlzeilen.getContent();
		new Preview().execute(null, "Test Etiketten", 1, 1, -1,
				new LayoutBarcode3Client(sender, etiTyp, positionenMap, B2Convert.fillLeft("19", size, '0'),
						anz, 0, 0, false, false, BarcodeMode.INVENTAR, false, false,
						true));
	}
}
