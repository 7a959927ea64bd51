/*
 * Spring service that reads, saves and deletes label types (EtikettenTyp), label layouts and the
 * positions placed on a layout, scoped to a client (mandant) and booking circle (buckr). Reads go
 * through SQLHelper search-key queries. Single-item lookups fall back to booking circle "0000"
 * when nothing is found. Writes send a put request through anfragen3 and then either re-read the
 * row or convert the response back onto the pojo. Read methods are cached in "ETIKETTEN", and
 * every save and delete clears that whole cache. A null booking circle yields defaults built in
 * memory from BarcodeLayout: first types, then layouts derived from those types, then positions
 * derived from those layouts.
 */
package de.ixnovo.Kai.server.services.etikettenService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.SQLRuntimeException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.client.barcodes.BarcodeLayout;
import de.ixnovo.Kai.client.barcodes.DruckerTyp;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.EtikettenLayout;
import de.ixnovo.Kai.pojo.EtikettenPosition;
import de.ixnovo.Kai.pojo.EtikettenTyp;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.shared.enumeration.BarcodeMode;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;
import de.ixnovo.spring.annotations.WebCacheMethod;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Implementierung der Etikettenverwaltung.
 * 
 */
@Service
@Primary
@CacheConfig(cacheNames = "ETIKETTEN")
public class EtikettenServiceImpl extends AbstractKaiServiceImpl implements EtikettenService {
	/**
	 * Spring's default key generator uses every parameter, so the caller is part of the cache key
	 * along with the id.
	 */
	@Cacheable
	@Override
	public EtikettenTyp getEtikettenTypById(User caller, Long id) throws ServiceException {
		return getPojoById(id, EtikettenTyp.class);
	}

	@Cacheable
	@Override
	public EtikettenLayout getEtikettenLayoutById(User caller, Long id) throws ServiceException {
		return getPojoById(id, EtikettenLayout.class);
	}

	/**
	 * Precondition: buckr must not be null, since its client and booking circle are read straight
	 * away. Returns null when neither the given booking circle nor "0000" has the type.
	 */
	@Cacheable
	@WebCacheMethod
	@Override
	public EtikettenTyp getEtikettenTyp(User caller, @WebCacheParam Buchungskreis buckr, String etiTyp) throws ServiceException {
		EtikettenTyp search = new EtikettenTyp();
		search.setMandant(buckr.getMandant());
		search.setBuckr(buckr.getBuckr());
		search.setEtityp(etiTyp);
		EtikettenTyp result = SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ETITYP");
		/*
		 * Nichts gefunden? Dann mal mit dem 0000er-Buchungskreis probieren.
		 */
		if (result == null) {
			// Skips the retry when the search already used "0000", so the same query never runs
			// twice. For example, buckr "0100" with no matching type leads to a second lookup
			// under "0000".
			if (!search.getBuckr().equals("0000")) {
				search.setBuckr("0000");
				result = SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ETITYP");
			}
		}
		return result;
	}

	/**
	 * Works like getEtikettenTyp, but the search key adds etilay. Because of the fallback, the
	 * returned layout may carry buckr "0000" rather than the requested booking circle.
	 */
	@Cacheable
	@WebCacheMethod
	@Override
	public EtikettenLayout getEtikettenLayout(User caller, @WebCacheParam Buchungskreis buckr, String etiTyp, String etiLay) throws ServiceException {
		EtikettenLayout search = new EtikettenLayout();
		search.setMandant(buckr.getMandant());
		search.setBuckr(buckr.getBuckr());
		search.setEtityp(etiTyp);
		search.setEtilay(etiLay);
		EtikettenLayout result = SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ETITYP_ETILAY");
		/*
		 * Nichts gefunden? Dann mal mit dem 0000er-Buchungskreis probieren.
		 */
		if (result == null) {
			if (!search.getBuckr().equals("0000")) {
				search.setBuckr("0000");
				result = SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ETITYP_ETILAY");
			}
		}
		return result;
	}

	@Cacheable
	@WebCacheMethod
	@Override
	public List<EtikettenTyp> getAllEtikettenTypen(User caller, @WebCacheParam Buchungskreis buckr, boolean extended,
			BarcodeMode barcodeMode) throws ServiceException {
		// With no booking circle, the defaults from BarcodeLayout are used instead of the
		// database.
		List<EtikettenTyp> result = buckr == null ? getAllDefaultEtikettenTypen() : getAllPojos(buckr, EtikettenTyp.class, extended);

		/*
		 * Nun wollen wir nur die sehen, für die es ein Label gibt.
		 */
		if (barcodeMode != BarcodeMode.ALL) {
			// Collects the etityp of every layout that matches the mode. A type is kept only if at
			// least one such layout exists for it.
			List<String> etiTypWithLayouts = getAllEtikettenLayouts(caller, buckr, extended, barcodeMode).stream().map(v -> v.getEtityp()).toList();
			result = result.stream().filter(v -> etiTypWithLayouts.contains(v.getEtityp())).collect(Collectors.toList());
		}

		return result;
	}

	@Cacheable
	@WebCacheMethod
	@Override
	public List<EtikettenLayout> getAllEtikettenLayouts(User caller, @WebCacheParam Buchungskreis buckr, boolean extended,
			BarcodeMode barcodeMode) throws ServiceException {
		// In any mode except ALL, a layout stays only if the flag for that mode is set: ANLAGE
		// uses anlagenetikett, INVENTAR uses invetikett and STANDORT uses raumetikett. A mode
		// covered by none of these three branches keeps nothing.
		List<EtikettenLayout> result = buckr == null ? getAllDefaultEtikettenLayouts() : getAllPojos(buckr, EtikettenLayout.class, extended);
		if (barcodeMode != BarcodeMode.ALL) {
			result = result.stream()
					.filter(v -> (barcodeMode == BarcodeMode.ANLAGE && v.getAnlagenetikett()) || (barcodeMode == BarcodeMode.INVENTAR && v.getInvetikett())
							|| (barcodeMode == BarcodeMode.STANDORT && v.getRaumetikett()))
					.collect(Collectors.toList());
		}
		return result;
	}

	@Cacheable
	@WebCacheMethod
	@Override
	public List<EtikettenPosition> getAllEtikettenPositionen(User caller, @WebCacheParam final Buchungskreis buckr, boolean extended)
			throws ServiceException {
		// A null booking circle returns the full set of generated default positions across all
		// default layouts.
		if (buckr == null)
			return getAllDefaultEtikettenPositionen();

		return getAllPojos(buckr, EtikettenPosition.class, extended);
	}

	@Cacheable
	@WebCacheMethod
	@Override
	public List<EtikettenPosition> getEtikettenPositionen(User caller, EtikettenLayout etiLay) throws ServiceException {
		// Builds the search from the layout's own four key fields and has no "0000" fallback. A
		// layout obtained through the fallback carries buckr "0000", so its positions are read
		// from there as well.
		EtikettenPosition search = new EtikettenPosition();
		search.setMandant(etiLay.getMandant());
		search.setBuckr(etiLay.getBuckr());
		search.setEtityp(etiLay.getEtityp());
		search.setEtilay(etiLay.getEtilay());
		return SQLHelper.selectAllSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ETITYP_ETILAY");
	}

	@Transactional
	@CacheEvict(allEntries = true)
	@Override
	public EtikettenTyp saveEtikettenTyp(User caller, EtikettenTyp etiTyp) throws ServiceException {
		try {
			B3MessagePutRequest req;
			B3MessagePutResponse resp;

			// The pojo is turned into a data group. Its key part and data part fill row 0 of the
			// ETTPUT request.
			DtaEtiTyp dtaEtiTyp = PojoConverter.convertToDataGroup(etiTyp, DtaEtiTyp.class);

			req = MessageFactory.newPutReq(MessageFactory.putEttReq);
			resp = MessageFactory.newPutResp(MessageFactory.putEttResp);
			req.getPKeyZeile(0).copyFrom(dtaEtiTyp.pKey);
			req.getDataZeile(0).copyFrom(dtaEtiTyp.data);

			// A null id means a new record and sends "IWRT"; any other id sends "IUPD".
			anfragen3(caller.getUserid(), "ETTPUT", etiTyp.getId() == null ? "IWRT" : "IUPD", req, resp);

			if (etiTyp.getId() == null) {
				// After an insert the pojo still holds mandant, buckr and etityp. These serve as
				// the search key to reload the stored row, including its new id.
				etiTyp = SQLHelper.selectSearchKey(getSql(), etiTyp, "SKEY_MANDANT_BUCKR_ETITYP");
			} else {
				// After an update, the data returned in the response is copied back onto the pojo
				// the caller passed in.
				etiTyp = PojoConverter.convertToPojo(resp.data, etiTyp);
			}

			return etiTyp;
		} catch (ServiceException e) {
			// A ServiceException passes through unchanged. Any other exception is wrapped via
			// B2Protocol, so callers only ever see ServiceException.
			throw e;
		} catch (Exception e) {
			throw new ServiceException(B2Protocol.getInstance().error(e));
		}
	}

	@Transactional
	@CacheEvict(allEntries = true)
	@Override
	public EtikettenLayout saveEtikettenLayout(User caller, EtikettenLayout etikettenLayout, List<EtikettenPosition> etikettenPositionenList)
			throws ServiceException {
		try {
			B3MessagePutRequest req;
			B3MessagePutResponse resp;

			DtaEtiLay dtaEtiLay = PojoConverter.convertToDataGroup(etikettenLayout, DtaEtiLay.class);

			req = MessageFactory.newPutReq(MessageFactory.putEtlReq);
			resp = MessageFactory.newPutResp(MessageFactory.putEtlResp);
			req.getPKeyZeile(0).copyFrom(dtaEtiLay.pKey);
			req.getDataZeile(0).copyFrom(dtaEtiLay.data);

			// The layout itself is written or updated the same way as a type, via ETLPUT with
			// "IWRT" or "IUPD".
			anfragen3(caller.getUserid(), "ETLPUT", etikettenLayout.getId() == null ? "IWRT" : "IUPD", req, resp);

			if (etikettenLayout.getId() == null) {
				etikettenLayout = SQLHelper.selectSearchKey(getSql(), etikettenLayout, "SKEY_MANDANT_BUCKR_ETITYP_ETILAY");
			} else {
				etikettenLayout = PojoConverter.convertToPojo(resp.data, etikettenLayout);
			}

			// A null position list leaves existing positions untouched. An empty list deletes them
			// all. A non-empty list replaces them completely.
			if (etikettenPositionenList != null) {
				EtikettenPosition search = new EtikettenPosition();
				search.setMandant(etikettenLayout.getMandant());
				search.setBuckr(etikettenLayout.getBuckr());
				search.setEtityp(etikettenLayout.getEtityp());
				search.setEtilay(etikettenLayout.getEtilay());
				// Every existing position of the layout is deleted before the new ones are
				// inserted. delCount keeps the number removed for the journal entry.
				int delCount = SQLHelper.deleteSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_ETITYP_ETILAY");

				if (etikettenPositionenList.size() > 0) {
					// Maps free-field definitions by name, keeping the first one on a duplicate
					// name. A FreeItemException is rethrown as a RuntimeException and then wrapped
					// into a ServiceException by the outer catch.
					Map<String, FreeItem> fiMap = serviceProvider.getFreifeldDefService().getFreifeldList(caller, etikettenLayout.getMandant(), etikettenLayout.getBuckr(), null, null, null).stream().map(v -> {
						try {
							return new FreeItem(v);
						} catch (FreeItemException e) {
							throw new RuntimeException(e);
						}
					}).collect(Collectors.toMap(k -> k.getName(), v -> v, (k1, k2) -> k1, TreeMap::new));

					// Declares the placeholder variables with empty values, so formulas that refer
					// to @BARCODE, @KOPF, @FUSS or @DUPLIKAT pass the check.
					Map<String, Object> varMap = new HashMap<>();
					varMap.put("@BARCODE", "");
					varMap.put("@KOPF", "");
					varMap.put("@FUSS", "");
					varMap.put("@DUPLIKAT", "");
					FormelFunctions formelFunctions = new FormelFunctions(serviceProvider, caller, dtaEtiLay.pKey.etiTypPKey.manHH);

					for (EtikettenPosition etipos : etikettenPositionenList) {
						// The id is cleared so that each position is inserted as a new row. Its
						// key fields are overwritten from the saved layout, so every position
						// belongs to that layout.
						etipos.setId(null);
						etipos.setMandant(etikettenLayout.getMandant());
						etipos.setBuckr(etikettenLayout.getBuckr());
						etipos.setEtityp(etikettenLayout.getEtityp());
						etipos.setEtilay(etikettenLayout.getEtilay());

						try {
							try {
								// The position's formula is wrapped in a temporary unnamed Text
								// formula field of length 255, so FormelParser can check it
								// against the known free fields and variables.
								FreifeldDef ffd = new FreifeldDef();
								ffd.setName("");
								ffd.setDatatyp("Text");
								ffd.setLen(255);
								ffd.setKategorie("Formel");
								ffd.setFormel(etipos.getFormel());
								FreeItem newFi = new FreeItem(new Freifeld(ffd,null));

								FormelParser.checkFormel(newFi, fiMap, varMap, formelFunctions);
							} catch (FreeItemException e) {
								// An invalid formula stops the loop. Positions inserted before it
								// remain in the transaction that the exception ends.
								throw new ServiceValidationException(e.getMessage(), e);
							}
							SQLHelper.insert(getSql(), etipos);
						} catch (SQLRuntimeException e) {
							// A duplicate key becomes a validation error on field "xpos". For
							// example, two positions both at 10/20 make the second insert fail
							// with "Position 10/20 existiert bereits.".
							if (getSql().isDuplicateKey(e))
								throw new ServiceValidationException("Position " + etipos.getXpos() + "/" + etipos.getYpos() + " existiert bereits.", "xpos");
							else
								throw e;
						}
					}

					// The journal records the size of the submitted list, not the number of rows
					// deleted before.
					serviceProvider.getJournalService().log("ETPPUT", "IWRT", etikettenLayout.getMandant(), etikettenLayout.getBuckr(), caller, null, null, 0,
							etikettenPositionenList.size() + " Darstellungselemente geändert.");
				} else if (delCount > 0) {
					// A deletion is logged only when the list was empty and at least one position
					// was actually removed.
					serviceProvider.getJournalService().log("ETPPUT", "IWRT", etikettenLayout.getMandant(), etikettenLayout.getBuckr(), caller, null, null, 0,
							delCount + " Darstellungselemente gelöscht.");
				}
			}
			return etikettenLayout;

		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException(B2Protocol.getInstance().error(e));
		}
	}

	@Transactional
	@CacheEvict(allEntries = true)
	@Override
	public Boolean deleteEtikettenTyp(User caller, EtikettenTyp etikettenTyp, boolean includeChildren) throws ServiceException {
		try {
			B3MessagePutRequest req;
			B3MessagePutResponse resp;

			DtaEtiTyp dtaEtiTyp = PojoConverter.convertToDataGroup(etikettenTyp, DtaEtiTyp.class);

			req = MessageFactory.newPutReq(MessageFactory.putEttReq);
			resp = MessageFactory.newPutResp(MessageFactory.putEttResp);
			req.getPKeyZeile(0).copyFrom(dtaEtiTyp.pKey);
			req.getDataZeile(0).copyFrom(dtaEtiTyp.data);

			// includeChildren selects "ADEL" instead of "IDEL". The method returns true only when
			// the request raised no error; every failure surfaces as a ServiceException.
			anfragen3(caller.getUserid(), "ETTPUT", includeChildren ? "ADEL" : "IDEL", req, resp);

			return true;
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException(B2Protocol.getInstance().error(e));
		}
	}

	@Transactional
	@CacheEvict(allEntries = true)
	@Override
	public Boolean deleteEtikettenLayout(User caller, EtikettenLayout etikettenLayout) throws ServiceException {
		try {
			B3MessagePutRequest req;
			B3MessagePutResponse resp;

			DtaEtiLay dtaEtiLay = PojoConverter.convertToDataGroup(etikettenLayout, DtaEtiLay.class);

			req = MessageFactory.newPutReq(MessageFactory.putEtlReq);
			resp = MessageFactory.newPutResp(MessageFactory.putEtlResp);
			req.getPKeyZeile(0).copyFrom(dtaEtiLay.pKey);
			req.getDataZeile(0).copyFrom(dtaEtiLay.data);

			// The layout is deleted with "IDEL" using its key and data. The result is true when no
			// exception was thrown.
			anfragen3(caller.getUserid(), "ETLPUT", "IDEL", req, resp);

			return true;
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException(B2Protocol.getInstance().error(e));
		}
	}

	/**
	 * Builds one type per BarcodeLayout under booking circle "0000", with no client set. An
	 * orientation of 1 becomes "H"; any other value becomes "Q".
	 */
	private List<EtikettenTyp> getAllDefaultEtikettenTypen() {
		List<EtikettenTyp> result = new ArrayList<>();

		BarcodeLayout.getLayouts().stream().forEach(bt -> {
			EtikettenTyp et = new EtikettenTyp();
			et.setBuckr("0000");
			et.setEtityp(bt.getName());
			et.setBezeichnung(bt.getBeschreibung());
			et.setPapierbreite(bt.getPapierBreite());
			et.setPapierhoehe(bt.getPapierHoehe());
			et.setPapierausrichtung(bt.getOrientation() == 1 ? "H" : "Q");
			et.setPapierrandoben(bt.getRandOben());
			et.setPapierrandunten(bt.getRandUnten());
			et.setPapierrandlinks(bt.getRandLinks());
			et.setPapierrandrechts(bt.getRandRechts());
			et.setAnzahlspalten(bt.getColumns());
			et.setAnzahlzeilen(bt.getRows());
			et.setEtikettenzeilenabstand(bt.getRowAbstand());
			et.setEtikettenspaltenabstand(bt.getColAbstand());
			et.setVeraenderbar(bt.isVeraenderbar());
			result.add(et);
		});

		return result;
	}

	private List<EtikettenLayout> getAllDefaultEtikettenLayouts() {
		List<EtikettenLayout> result = new ArrayList<>();

		// The default layouts are derived from the default types, so both lists always cover the
		// same set of etityp values.
		getAllDefaultEtikettenTypen().forEach(et -> {
			
			// Rereads the BarcodeLayout by type name to check its DruckerTyp flags.
			BarcodeLayout bl = BarcodeLayout.getLayout(et.getEtityp());
			EtikettenLayout el = new EtikettenLayout();
			el.setBuckr("0000");
			el.setEtityp(et.getEtityp());
			el.setInvetikett(bl.contains(DruckerTyp.INVENTARBARCODE));
			el.setRaumetikett(bl.contains(DruckerTyp.RAUMBARCODE));
			
			// A layout flagged UNVERAENDERBAR gets a single fixed "Standard" layout described by
			// the BarcodeLayout. Every other type gets two layouts, "Standard" and "ohne Barcode".
			if (bl.contains(DruckerTyp.UNVERAENDERBAR)) {
				el.setVeraenderbar(false);
				el.setEtilay("Standard");
				el.setBezeichnung(bl.getBeschreibung());
				result.add(el);
			} else {
				el.setVeraenderbar(true);
				el.setEtilay("Standard");
				el.setBezeichnung("Etikett mit Barcode");
				result.add(el);
				
				// The clone is needed because the first object has already been added to the
				// result. Changing it in place would turn both entries into "ohne Barcode".
				el = PojoHelper.createPojoClone(el);
				el.setEtilay("ohne Barcode");
				el.setBezeichnung("Etikett ohne Barcode");
				result.add(el);
			}

		});
		return result;
	}

	private List<EtikettenPosition> getAllDefaultEtikettenPositionen() {
		List<EtikettenPosition> result = new ArrayList<>();
		
		getAllDefaultEtikettenLayouts().forEach(et -> {
			
			// The "@Datei" type gets one position per layout, with all geometry set to zero and
			// the plain @BARCODE formula.
			if (et.getEtityp().equals("@Datei")) {
				EtikettenPosition ep = new EtikettenPosition();
				ep.setBuckr("0000");
				ep.setEtityp(et.getEtityp());
				ep.setEtilay(et.getEtilay());
				ep.setXpos(0);
				ep.setYpos(0);
				ep.setBreite(0);
				ep.setAusrichtung(0);
				ep.setSchrift("");
				ep.setGroesse(0);
				ep.setFett(false);
				ep.setKursiv(false);
				ep.setUnterstrichen(false);
				ep.setFormel("@BARCODE");
				result.add(ep);
			} else {
			
			BarcodeLayout bl = BarcodeLayout.getLayout(et.getEtityp());

			// Label width is the paper width minus left and right margins and the gaps between
			// columns, divided by the column count, minus the label's left inset. Float division
			// avoids truncation. For example, (2100-50-50-2*25)/3 gives 650, and minus 20 gives
			// 630.
			int etikettenBreite = Math.round((float)(bl.getPapierBreite()-bl.getRandLinks()-bl.getRandRechts()-(bl.getColumns()-1)*bl.getColAbstand())/bl.getColumns()-bl.getEtikettRandLinks());
			
			// Unchangeable layouts get no generated positions at all.
			if (! bl.contains(DruckerTyp.UNVERAENDERBAR)) {
				EtikettenPosition ep = new EtikettenPosition();
				ep.setBuckr("0000");
				ep.setEtityp(et.getEtityp());
				ep.setEtilay(et.getEtilay());
				ep.setXpos(bl.getEtikettRandLinks());
				ep.setYpos(bl.getEtikettRandOben());
				ep.setBreite(etikettenBreite);
				ep.setAusrichtung(1);
				ep.setSchrift("Arial");
				ep.setGroesse(9);
				ep.setFett(true);
				ep.setKursiv(false);
				ep.setUnterstrichen(false);
				// Every changeable layout starts with a bold Arial 9 header line holding @KOPF at
				// the label's top inset.
				ep.setFormel("@KOPF");
				result.add(ep);
				
				// The "Standard" layout adds three lines below the header: the barcode in the
				// Barcode font at +70, the barcode value as Arial 8 text at +100, and the footer
				// at +145.
				if (et.getEtilay().equals("Standard")) {
					ep = new EtikettenPosition();
					ep.setBuckr("0000");
					ep.setEtityp(et.getEtityp());
					ep.setEtilay(et.getEtilay());
					ep.setXpos(bl.getEtikettRandLinks());
					ep.setYpos(bl.getEtikettRandOben()+70);
					ep.setBreite(etikettenBreite);
					ep.setAusrichtung(1);
					ep.setSchrift("Barcode");
					// The font size is 20 when getSchriftBarcode returns 99, and 22 otherwise.
					ep.setGroesse(bl.getSchriftBarcode()==99 ? 20 : 22);
					ep.setFett(false);
					ep.setKursiv(false);
					ep.setUnterstrichen(false);
					ep.setFormel("@BARCODE");
					result.add(ep);
					
					ep = new EtikettenPosition();
					ep.setBuckr("0000");
					ep.setEtityp(et.getEtityp());
					ep.setEtilay(et.getEtilay());
					ep.setXpos(bl.getEtikettRandLinks());
					ep.setYpos(bl.getEtikettRandOben()+100);
					ep.setBreite(etikettenBreite);
					ep.setAusrichtung(1);
					ep.setSchrift("Arial");
					ep.setGroesse(8);
					ep.setFett(false);
					ep.setKursiv(false);
					ep.setUnterstrichen(false);
					ep.setFormel("@BARCODE");
					result.add(ep);

					ep = new EtikettenPosition();
					ep.setBuckr("0000");
					ep.setEtityp(et.getEtityp());
					ep.setEtilay(et.getEtilay());
					ep.setXpos(bl.getEtikettRandLinks());
					ep.setYpos(bl.getEtikettRandOben()+145);
					ep.setBreite(etikettenBreite);
					ep.setAusrichtung(1);
					ep.setSchrift("Arial");
					ep.setGroesse(9);
					ep.setFett(true);
					ep.setKursiv(false);
					ep.setUnterstrichen(false);
					// Shows @DUPLIKAT when it is non-empty and falls back to @FUSS when its length
					// is 0.
					ep.setFormel("(laenge(@DUPLIKAT)=0) ? @FUSS : @DUPLIKAT");
					result.add(ep);
				} else {
					// The "ohne Barcode" layout prints the barcode value only as bold Arial 13
					// text at +80, followed by the same footer line at +145.
					ep = new EtikettenPosition();
					ep.setBuckr("0000");
					ep.setEtityp(et.getEtityp());
					ep.setEtilay(et.getEtilay());
					ep.setXpos(bl.getEtikettRandLinks());
					ep.setYpos(bl.getEtikettRandOben()+80);
					ep.setBreite(etikettenBreite);
					ep.setAusrichtung(1);
					ep.setSchrift("Arial");
					ep.setGroesse(13);
					ep.setFett(true);
					ep.setKursiv(false);
					ep.setUnterstrichen(false);
					ep.setFormel("@BARCODE");
					result.add(ep);
					
					ep = new EtikettenPosition();
					ep.setBuckr("0000");
					ep.setEtityp(et.getEtityp());
					ep.setEtilay(et.getEtilay());
					ep.setXpos(bl.getEtikettRandLinks());
					ep.setYpos(bl.getEtikettRandOben()+145);
					ep.setBreite(etikettenBreite);
					ep.setAusrichtung(1);
					ep.setSchrift("Arial");
					ep.setGroesse(9);
					ep.setFett(true);
					ep.setKursiv(false);
					ep.setUnterstrichen(false);
					ep.setFormel("(laenge(@DUPLIKAT)=0) ? @FUSS : @DUPLIKAT");
					result.add(ep);
				}
			}
			}
		});
		
		return result;
	}

	@Override
	@Cacheable
	@WebCacheMethod
	public Integer getEtikettenCount(User caller, @WebCacheParam Buchungskreis buckr) throws ServiceException {
		// Counts stored records of all three classes (types, layouts and positions) for the
		// booking circle through countPojos.
		return countPojos(buckr, EtikettenTyp.class, EtikettenLayout.class, EtikettenPosition.class);
	}
}
