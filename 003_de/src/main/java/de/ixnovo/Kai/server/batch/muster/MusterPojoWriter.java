/*
 * Saves imported templates as inventory records. Each row is checked against the job's booking
 * circle and the template number range, and for INSUPD and UPDATE it is matched with an existing
 * record. The row is then stripped of movement and location data, merged with the stored record or
 * with its type's field definitions, and saved. REORG goes to the inventory service's
 * reorganisation instead, and any other mode is rejected.
 */
package de.ixnovo.Kai.server.batch.muster;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.MaBu;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.PojoWriter;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;
import de.ixnovo.spring.PojoHelper;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class MusterPojoWriter extends PojoWriter<Inventar> {
	private final Buchungskreis buckrParam;

	public MusterPojoWriter(String name, ServiceProvider serviceProvider,
							User user, Buchungskreis buckr, ImportMode mode) throws ServiceException {
		super(name, serviceProvider, user, buckr, mode);
		buckrParam = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
	}

	@Override
	protected void setMaBu(MaBu value) {
		// The parent setter only runs for objects that have no booking circle, so a booking circle
		// already set on the value is kept.
		if (value.getBuckr() == null) {
			super.setMaBu(value);
		}
	}

	@Override
	public void writeItem(Inventar invx) throws Exception {
		// All later changes are made on inv, so invx, the item the step passed in, is left
		// unmodified.
		Inventar inv = PojoHelper.createPojoClone(invx);
		if (mode == ImportMode.REORG)
			serviceProvider.getInventarService().reorgInventar(user, inv);
		else if (mode == ImportMode.INSERT || mode == ImportMode.INSUPD || mode == ImportMode.UPDATE) {
			inv.setMandant(buckr.getMandant());
			if (!Optional.ofNullable(inv.getBuckr()).orElse("").isBlank()) {
				// A job running under booking circle "0000" accepts any booking circle in the row.
				// Under any other booking circle the row must name the job's own: a job on "0100"
				// rejects a row for "0200".
				if (!buckr.getBuckr().equals("0000") && !buckr.getBuckr().equals(inv.getBuckr()))
					throw new ServiceException("Falscher Buchungskreis " + inv.getBuckr() + ".");
				if (serviceProvider.getMandantenService().getBuchungskreis(user, inv.getMandant(), inv.getBuckr()) == null)
					throw new ServiceException("Buchungskreis " + inv.getBuckr() + " ungültig.");
			}
			if (!Optional.ofNullable(inv.getNummer()).orElse("").isBlank() &&
					!Methods.isInTemplateRange(inv.getNummer())) {
				throw new ServiceException("Inventar kann nicht als Muster importiert werden.");
			}
			Inventar oldInv = null;
			// Only INSUPD and UPDATE reach this point. INSUPD with no match continues as a new
			// record, while UPDATE needs both a number and an existing record.
			if (mode != ImportMode.INSERT) {
				if (mode == ImportMode.UPDATE &&
						Optional.ofNullable(inv.getNummer()).orElse("").isBlank())
					throw new ServiceException("Musternummer erforderlich.");
				oldInv = serviceProvider.getInventarService().getInventar(user,
						inv.getMandant(), inv.getBuckr(), inv.getNummer());
				if (mode == ImportMode.UPDATE && oldInv == null)
					throw new ServiceException("Muster " + inv.getNummer() + " nicht vorhanden.");
				if (oldInv != null &&
						!Optional.ofNullable(inv.getBuckr()).orElse("").isBlank() &&
						!oldInv.getBuckr().equals(inv.getBuckr()))
					throw new ServiceException("Falscher Buchungskreis " + inv.getBuckr() + ".");
			}

			// reset inventar "Bewegungsdaten"
			inv.setFremdschluessel(null);
			inv.setOrgeinheit(null);
			inv.setBereich(null);
			inv.setInvmuster(null);
			inv.setStandort1(null);
			inv.setStandort2(null);
			inv.setStandort3(null);
			inv.setKzabgang(null);
			inv.setDatumzugang(null);
			inv.setDatumabgang(null);
			inv.setMenge(null);
			inv.setNoaanlbu(null);
			inv.setApplid(null);
			inv.setAnlkey(null);
			inv.setBatchnum(null);
			inv.setIskoppelnummer(null);
			inv.setGrundabgang(null);
			inv.setDatumstatusaenderung(null);
			inv.setDatumerfassung(null);
			inv.setDatumletzteinventur(null);
			inv.setUseridstatusaenderung(null);
			Map<String, Freifeld> ffMap;
			// An existing record always supplies the id, booking circle and photo flag, and it
			// supplies the six base fields only where the row left them null; its free fields
			// become the map to fill. A new record starts from the free-field definitions of its
			// main and sub type. Both maps are sorted by name and keep the first entry of any
			// duplicate name.
			if (oldInv != null) {
				inv.setId(oldInv.getId());
				inv.setBuckr(oldInv.getBuckr());
				if (inv.getNummer() == null)
					inv.setNummer(oldInv.getNummer());
				if (inv.getHaupttyp() == null)
					inv.setHaupttyp(oldInv.getHaupttyp());
				if (inv.getUntertyp() == null)
					inv.setUntertyp(oldInv.getUntertyp());
				if (inv.getBez() == null)
					inv.setBez(oldInv.getBez());
				if (inv.getBeschreib() == null)
					inv.setBeschreib(oldInv.getBeschreib());
				if (inv.getEinheit() == null)
					inv.setEinheit(oldInv.getEinheit());
				inv.setWithfoto(oldInv.getWithfoto());
				ffMap = serviceProvider.getInventarService().getFreifelder(user, oldInv, false, false).stream()
						.collect(Collectors.toMap(Freifeld::getName, v -> v, (k1, k2) -> k1,
								TreeMap::new));
			} else {
				ffMap = serviceProvider.getFreifeldDefService().getFreifeldList(user, inv.getMandant(), inv.getBuckr(),
						inv.getHaupttyp(), inv.getUntertyp(), null).stream()
						.collect(Collectors.toMap(Freifeld::getName, v -> v, (k1, k2) -> k1,
								TreeMap::new));
			}
			List<String> writeableRubrikList = null;
			// A rubric is writable when it is not a movement rubric and it either has no
			// visibility expression or its calculated visibility, upper-cased, is not found in
			// "A|N". A result of "a" or "N" therefore excludes the rubric. Checked exceptions from
			// the calculation are wrapped so they can leave the lambda, then rewrapped as
			// ServiceException below.
			try {
				writeableRubrikList = serviceProvider.getRubrikService()
						.getAllRubriken(user, buckr, true).stream()
						.filter(r -> {
							try {
								return !r.isBewegung() &&
										(Optional.ofNullable(r.getFsichtbar()).orElse("").isBlank() ||
												!"A|N".contains(serviceProvider.getRubrikService().calcRubrikSichtbarkeit(user,
														buckr, inv, r, ffMap).toUpperCase()));
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						})
						.map(r -> r.getRubrik())
						.collect(Collectors.toList());
			} catch (RuntimeException e) {
				throw new ServiceException(e);
			}
			String xmlString = B2Utils.decompress(inv.getFreeitemsdata());
			// Only fields already in the map and in a writable rubric take values from the row's
			// decompressed XML. Other names in the import data are dropped.
			for (Map.Entry<String, Freifeld> entry : ffMap.entrySet()) {
				if (writeableRubrikList.contains(entry.getValue().getRubrik())) {
					String ffValue = Freifeld.extractDataFromXmlString(entry.getKey(), xmlString);
					if (ffValue != null) { // do not reset if import data has no data
						entry.getValue().setValue(ffValue);
					}
				}
			}
			// The XML is rebuilt from the map in name order and replaces whatever free-item data
			// the row brought.
			inv.setFreeitemsdata(Freifeld.toXMLString(ffMap.values()));
			inv.setHistorycomment("Import");
			serviceProvider.getInventarService().saveInventar(user, inv, null, null, false);
		} else
			throw new ServiceException("Modus " + mode.name() + " wird nicht unterstützt.");
	}
}
