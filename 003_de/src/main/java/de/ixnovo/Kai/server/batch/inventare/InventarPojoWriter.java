/*
 * Writes imported inventory records through the inventory service, one writeItem call per record,
 * with the work chosen by the ImportMode from the superclass. REORG hands the record straight to
 * reorgInventar. INSERT, INSUPD and UPDATE check the Buchungskreis and number, look up an existing
 * record and fill fields the import left null from it. They then merge the free fields (Freifeld)
 * into a name-sorted map, where only fields in writeable, non-movement rubrics take imported
 * values, and a template (Invmuster) may supply or enforce values before saveInventar stores the
 * result. Any other mode is rejected with a ServiceException.
 */
package de.ixnovo.Kai.server.batch.inventare;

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

/**
 * Spezieller Writer für den Import von Inventaren.
 */
public class InventarPojoWriter extends PojoWriter<Inventar> {

	/**
	 * Buchungskreis parameters loaded once at construction; used only to name the org unit and
	 * area in the permission error messages.
	 */
	private final Buchungskreis buckrParam;

	public InventarPojoWriter(String name, ServiceProvider serviceProvider, User user, Buchungskreis buckr, ImportMode mode) throws ServiceException {
		super(name, serviceProvider, user, buckr, mode);
		buckrParam=serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
	}

	@Override
	protected void setMaBu(MaBu value) {
		// Only a MaBu without a Buchungskreis is passed on to the superclass; one that carries a
		// Buchungskreis is dropped here.
		if(value.getBuckr()==null)
			super.setMaBu(value);
	}

	/**
	 * Methode wird für jedes zu speichernde Element aufgerufen.
	 * @param invx
	 * @throws Exception
	 */
	@Override
	public void writeItem(Inventar invx) throws Exception {
		// All later changes go to the object returned by createPojoClone, not to the item handed
		// in.
		Inventar inv = PojoHelper.createPojoClone(invx);
		if(mode==ImportMode.REORG) {
			serviceProvider.getInventarService().reorgInventar(user, inv);
		} else if(mode==ImportMode.INSERT || mode==ImportMode.INSUPD || mode==ImportMode.UPDATE) {
			inv.setMandant(buckr.getMandant());
			// An imported Buchungskreis must match the writer's own unless that one is "0000", and
			// it must exist for the Mandant; a blank value skips both checks.
			if(!Optional.ofNullable(inv.getBuckr()).orElse("").isBlank()) {
				if(!buckr.getBuckr().equals("0000") && !buckr.getBuckr().equals(inv.getBuckr())) throw new ServiceException("Falscher Buchungskreis "+inv.getBuckr()+".");
				if(serviceProvider.getMandantenService().getBuchungskreis(user, inv.getMandant(), inv.getBuckr())==null)
					throw new ServiceException("Buchungskreis "+inv.getBuckr()+" ungültig.");
			}

			// A number inside the template range is refused, so an import cannot create or
			// overwrite a template record.
			if(!Optional.ofNullable(inv.getNummer()).orElse("").isBlank() && Methods.isInTemplateRange(inv.getNummer())) throw new ServiceException("Inventar kann nicht als Muster importiert werden.");
			Inventar oldInv = null;
			// Lookup for INSUPD and UPDATE goes by number when given, otherwise by Fremdschlüssel;
			// UPDATE needs one of the two and a hit, while INSUPD with neither or no hit falls
			// through to a new record.
			if(mode!=ImportMode.INSERT) {
				if(mode==ImportMode.UPDATE && Optional.ofNullable(inv.getNummer()).orElse("").isBlank() && Optional.ofNullable(inv.getFremdschluessel()).orElse("").isBlank()) {
					throw new ServiceException("Inventarnummer oder Fremdschlüssel erforderlich.");
				} else if(!Optional.ofNullable(inv.getNummer()).orElse("").isBlank()) {
					oldInv = serviceProvider.getInventarService().getInventar(user, inv.getMandant(), inv.getNummer());
					if(mode==ImportMode.UPDATE && oldInv==null) throw new ServiceException("Inventar "+inv.getNummer()+" nicht vorhanden.");
				} else if(!Optional.ofNullable(inv.getFremdschluessel()).orElse("").isBlank()) {
					oldInv = serviceProvider.getInventarService().getInventarByFS(user, inv.getMandant(), inv.getFremdschluessel());
					if(mode==ImportMode.UPDATE && oldInv==null) throw new ServiceException("Inventar mit Fremdschlüssel "+inv.getFremdschluessel()+" nicht vorhanden.");
				}
				// A found record keeps its Buchungskreis; an import naming a different one is
				// refused rather than moving the record.
				if(oldInv!=null && !Optional.ofNullable(inv.getBuckr()).orElse("").isBlank()) {
					if(!oldInv.getBuckr().equals(inv.getBuckr())) throw new ServiceException("Falscher Buchungskreis "+inv.getBuckr()+".");
				}
			}
			Map<String, Freifeld> ffMap;
			if(oldInv!=null) {
				// A record in a running inventory count (Abinummer set) cannot be changed; the
				// message adds the Buchungskreis only when the writer is bound to "0000".
				if(!Optional.ofNullable(oldInv.getAbinummer()).orElse("").isBlank()) {
					if(buckr.getBuckr().equals("0000")) {
						throw new ServiceException("Inventargut kann wegen laufender Inventur "+oldInv.getBuckr()+"/"+oldInv.getAbinummer()+" nicht geändert werden.");
					} else {
						throw new ServiceException("Inventargut kann wegen laufender Inventur "+oldInv.getAbinummer()+" nicht geändert werden.");
					}
				}
				// Id and Buchungskreis always come from the stored record, so the save updates it;
				// below, null in the import means keep the old value, while any non-null value,
				// even blank, overwrites it.
				inv.setId(oldInv.getId());
				inv.setBuckr(oldInv.getBuckr());
				if(inv.getNummer()==null) {
					inv.setNummer(oldInv.getNummer());
				}
				if(inv.getFremdschluessel()==null) {
					inv.setFremdschluessel(oldInv.getFremdschluessel());
				}
				if(inv.getHaupttyp()==null) {
					inv.setHaupttyp(oldInv.getHaupttyp());
				}
				if(inv.getUntertyp()==null) {
					inv.setUntertyp(oldInv.getUntertyp());
				}
				if(inv.getOrgeinheit()==null) {
					inv.setOrgeinheit(oldInv.getOrgeinheit());
				}
				if(inv.getBereich()==null) {
					inv.setBereich(oldInv.getBereich());
				}
				if(inv.getInvmuster()==null) {
					inv.setInvmuster(oldInv.getInvmuster());
				}
				if(inv.getBez()==null) {
					inv.setBez(oldInv.getBez());
				}
				if(inv.getBeschreib()==null) {
					inv.setBeschreib(oldInv.getBeschreib());
				}
				if(inv.getStandort1()==null) {
					inv.setStandort1(oldInv.getStandort1());
				}
				if(inv.getStandort2()==null) {
					inv.setStandort2(oldInv.getStandort2());
				}
				if(inv.getStandort3()==null) {
					inv.setStandort3(oldInv.getStandort3());
				}
				if(inv.getKzabgang()==null) {
					inv.setKzabgang(oldInv.getKzabgang());
				}
				if(inv.getDatumzugang()==null) {
					inv.setDatumzugang(oldInv.getDatumzugang());
				} else if(inv.getDatumzugang().getTime()==0) {
					inv.setDatumzugang(null); // leere Daten abfangen
				}
				if(inv.getDatumabgang()==null) {
					inv.setDatumabgang(oldInv.getDatumabgang());
				} else if(inv.getDatumabgang().getTime()==0) {
					inv.setDatumabgang(null); // leere Daten abfangen
				}
				if(inv.getMenge()==null) {
					inv.setMenge(oldInv.getMenge());
				}
				if(inv.getEinheit()==null) {
					inv.setEinheit(oldInv.getEinheit());
				}
				if(inv.getNoaanlbu()==null) {
					inv.setNoaanlbu(oldInv.getNoaanlbu());
				}
				if(inv.getApplid()==null) {
					inv.setApplid(oldInv.getApplid());
				}
				if(inv.getAnlkey()==null) {
					inv.setAnlkey(oldInv.getAnlkey());
				}
				if(inv.getBatchnum()==null) {
					inv.setBatchnum(oldInv.getBatchnum());
				}
				if(inv.getIskoppelnummer()==null) {
					inv.setIskoppelnummer(oldInv.getIskoppelnummer());
				}
				if(inv.getGrundabgang()==null) {
					inv.setGrundabgang(oldInv.getGrundabgang());
				}
				// Photo flag and the status and capture fields are never taken from the import on
				// update.
				inv.setWithfoto(oldInv.getWithfoto());
				inv.setDatumstatusaenderung(oldInv.getDatumstatusaenderung());
				inv.setDatumerfassung(oldInv.getDatumerfassung());
				inv.setDatumletzteinventur(oldInv.getDatumletzteinventur());
				inv.setUseridstatusaenderung(oldInv.getUseridstatusaenderung());
				// Existing free fields keyed by name in sorted order; with duplicate names the
				// first one is kept.
				ffMap = serviceProvider.getInventarService().getFreifelder(user, oldInv, false, false).stream()
						.collect(Collectors.toMap(k -> k.getName(), v -> v, (k1, k2) -> k1, TreeMap::new ));
			} else {
				// leere Daten abfangen
				if(inv.getDatumzugang()!=null && inv.getDatumzugang().getTime()==0) inv.setDatumzugang(null);
				if(inv.getDatumabgang()!=null && inv.getDatumabgang().getTime()==0) inv.setDatumabgang(null);
				// Statusfelder bei Neuanlage zurücksetzen
				inv.setDatumstatusaenderung(null);
				inv.setDatumerfassung(null);
				inv.setDatumletzteinventur(null);
				inv.setUseridstatusaenderung(null);
				// For a new record the free-field definitions for its Mandant, Buchungskreis,
				// Haupttyp and Untertyp form the map that imported and template values are written
				// into.
				ffMap = serviceProvider.getFreifeldDefService().getFreifeldList(user, inv.getMandant(), inv.getBuckr(), inv.getHaupttyp(), inv.getUntertyp(), null).stream()
						.collect(Collectors.toMap(k -> k.getName(), v -> v, (k1, k2) -> k1, TreeMap::new ));
			}

			// beschreibbare Rubriken ermitteln
			List<String> writeableRubrikList = null;
			try {
				writeableRubrikList = serviceProvider.getRubrikService().getAllRubriken(user, buckr, true).stream()
						.filter(r -> {
							try {
								// A rubric is writeable when it is not a movement rubric and
								// either has no visibility rule or its computed visibility,
								// upper-cased, is not contained in "A|N", so "A" or "N" exclude
								// it.
								return !r.isBewegung() && ( Optional.ofNullable(r.getFsichtbar()).orElse("").isBlank() || !"A|N".contains(serviceProvider.getRubrikService().calcRubrikSichtbarkeit(user, buckr, inv, r, ffMap).toUpperCase()) );
							} catch(Exception e) {
								// Checked exceptions cannot leave the stream lambda, so they are
								// wrapped here and turned into a ServiceException by the catch
								// below.
								throw new RuntimeException(e);
							}
						})
						.map(r -> r.getRubrik())
						.collect(Collectors.toList());
			} catch(RuntimeException e) {
				throw new ServiceException(e);
			}
			// The user needs permission for the org unit and area; the message names the area only
			// when one is set.
			if(!serviceProvider.getOrgEinheitService().checkOrgeinheitBereichBerechtigung(user, buckr, inv.getOrgeinheit(), inv.getBereich(), false)) {
				if(Optional.ofNullable(inv.getBereich()).orElse("").isBlank())
					throw new ServiceException("Keine Berechtigung für "+buckrParam.getBezeichnungorgeinheit()+" "+inv.getOrgeinheit()+".");
				else
					throw new ServiceException("Keine Berechtigung für "+buckrParam.getBezeichnungbereich()+" "+inv.getOrgeinheit()+"/"+inv.getBereich()+".");
			}
			// Imported free-field values arrive compressed in freeitemsdata and are read per field
			// name from the unpacked XML.
			String xmlString = B2Utils.decompress(inv.getFreeitemsdata());

			// Only fields in writeable rubrics take an imported value, and a null value leaves the
			// field as it was, so old values survive an update.
			for(Map.Entry<String, Freifeld> entry : ffMap.entrySet()) {
				if(writeableRubrikList.contains(entry.getValue().getRubrik())) {
					String ffValue = Freifeld.extractDataFromXmlString(entry.getKey(), xmlString);
					if(ffValue!=null) {
						entry.getValue().setValue(ffValue);
					}
				}
			}

			// With a template, a blank Bez is taken from it, a Bez that differs ignoring case and
			// surrounding spaces is refused, and Beschreib is copied on INSERT only.
			if(!Optional.ofNullable(inv.getInvmuster()).orElse("").isBlank()) {
				Inventar muster = serviceProvider.getInventarService().getInventar(user, inv.getMandant(), inv.getBuckr(), inv.getInvmuster());
				if(muster!=null) {
					if(Optional.ofNullable(inv.getBez()).orElse("").isBlank()) {
						inv.setBez(muster.getBez());
					} else {
						if(!inv.getBez().trim().equalsIgnoreCase(muster.getBez().trim()))
							throw new ServiceException("Abweichende Bezeichnung zur Vorlage "+muster.getNummer());
					}
					if(mode==ImportMode.INSERT) inv.setBeschreib(muster.getBeschreib());
					// Template free fields flagged "H" fill empty fields and reject differing ones
					// in every mode; fields flagged "W" overwrite the value on INSERT only.
					for(Freifeld musterFF : serviceProvider.getInventarService().getFreifelder(user, muster, true, true)) {
						if("H".equals(musterFF.getFreifeldDef().getMusterflag())) {
							Freifeld ff = ffMap.get(musterFF.getName());
							if(ff.isEmpty()) {
								ff.setValue(musterFF.getValue());
							} else if(!ff.isEqual(musterFF.getValue())) {
								throw new ServiceException(ff.getName()+": abweichender Feldinhalt zur Vorlage "+muster.getNummer());
							}
						} else if("W".equals(musterFF.getFreifeldDef().getMusterflag()) && mode==ImportMode.INSERT) {
							Freifeld ff = ffMap.get(musterFF.getName());
							ff.setValue(musterFF.getValue());
						}
					}
				} else {
					// A missing template is an error only on INSERT; in the other modes the
					// template steps are simply skipped.
					if(mode==ImportMode.INSERT) throw new ServiceException("Vorlage "+inv.getInvmuster()+" nicht vorhanden.");
				}
			}
			// The merged map, in name order, replaces the free-field data, and the record is saved
			// with the history comment "Import".
			inv.setFreeitemsdata(Freifeld.toXMLString(ffMap.values()));
			inv.setHistorycomment("Import");
			serviceProvider.getInventarService().saveInventar(user, inv, null, null, false);
		} else {
			throw new ServiceException("Modus "+mode.name()+" wird nicht unterstützt.");
		}
	}
}
