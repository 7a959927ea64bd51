package de.ixnovo.Kai;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaInvTmpData;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaPerm;
import de.ixnovo.Kai.data.DtaPermData;
import de.ixnovo.Kai.data.DtaUser;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class Application extends AbstractApplication implements B3MessageListener {

	private AbstractSql sql;

	private String getOrgWhere(String userID, DtaMandantPKey manHH, boolean withBereich) throws Exception {
		DtaUser dtaUser = getPermUser(manHH.mandant.getContent(), userID);
		return getOrgWhere(userID, dtaUser, manHH, withBereich);
	}
	/**
	 * Ermittelt den Abschnitt der WHERE-Klausel zum Filtern nach Orgeinheit,ggf. Bereich
	 * 
	 * @param userID
	 * @param dtaUser
	 * @param manHH
	 * @param withBereich
	 * 
	 * @return WHERE-Abschnitt, leer wenn keine Einschränkung besteht
	 * @throws Exception 
	 */
	private String getOrgWhere(String userID, DtaUser dtaUser, DtaMandantPKey manHH, boolean withBereich) throws Exception {
		
		StringBuffer result = new StringBuffer();
		
		TreeMap<String,DtaPerm> permMap = getPermissionMap(dtaUser);
		
		// erst nach Mandant und Haushalt suchen
		DtaPerm dtaPerm = permMap.get(manHH.mandant.toString() + manHH.haushalt.toString());
		// gefunden?
		if (dtaPerm == null)
			// nur nach Mandant
			dtaPerm = permMap.get(manHH.mandant.toString() + "    ");
		// weder noch, dann komplett
		if (dtaPerm == null)
			// Sonst Komplett
			dtaPerm = permMap.get("       ");
		// keine Berechtigung
		if (dtaPerm == null)
			throw new Exception("Benutzer " + dtaUser.pKey.userid.toString().trim() + " hat keine Berechtigung für Mandant " + manHH.mandant.toString() + "/" + manHH.haushalt.toString());
		
		for (int i = 0; i < dtaPerm.data.oe.length; i++) {
			B2DataElementKeyItem oe = dtaPerm.data.oe[i];
			if (oe.isContentEmpty()) continue;
			
			if (result.length() != 0) result.append(" or");
			result.append("(");
			
			if (oe.toString().indexOf('%') != -1) {
				result.append("orgeinheit like '").append(oe.toString().trim()).append("'");
			} else {
				result.append("orgeinheit = '").append(oe.toString().trim()).append("'");
			}
			
			if (withBereich) {
				B2DataElementKeyItem be = dtaPerm.data.be[i];
				if (!be.isContentEmpty()) {
					result.append(" and ");
					if (be.toString().indexOf('%') != -1) {
						result.append("bereich like '").append(be.toString().trim()).append("'");
					} else {
						result.append("bereich = '").append(be.toString().trim()).append("'");
					}
				}
			}
			
			result.append(")");
		}
		
		if (result.length() > 0) {
			result.insert(0, " and (").append(")");
		}

		return result.toString();
	}
	/**
	 * Prüft, ob der Fremdschlüssel bereits verwendet wird.
	 * @param opCode
	 * @param invTmpPKey
	 * @param invTmpData
	 * @return false, wenn der Fremdschlüssel bereits verwendet wird
	 * @throws Exception
	 */
	private boolean checkFremdschluessel(String opCode, DtaZaehlListePKey invTmpPKey, DtaInvTmpData invTmpData)	throws Exception {

		// Fremdschüssel-Prüfung
		if (!invTmpData.fremdschluessel.isContentEmpty()) {
			
			if (opCode.equals("IUPN")) {
				ResultSet rs =
					sql.executeQuery("select count(*) from ergebnisliste where " +
			    		invTmpPKey.gangkey.abikey.getWhereString() +
			    		" and nummer<>? and fremdschluessel=? and chkauswahl<>' '",
			    		new Object[] { invTmpPKey.gangkey.abikey, invTmpPKey.nummer, invTmpData.fremdschluessel });
			    try {
			    	if (rs.next()) {
			    		if (rs.getInt(1) > 0) {
			    			setMessageText("Fremdschlüssel " + invTmpData.fremdschluessel.toString().trim() + " wird bereits verwendet.");
			    			setReturnCode(1);
			    			return false;
			    		}
			    	}
			    } finally { sql.close(rs); }
				rs =
					sql.executeQuery("select count(*) from inventarfremd where mandant=? and nummer<>? and fremdschluessel=?",
							new Object[] { invTmpPKey.gangkey.abikey.manHH.mandant, invTmpPKey.nummer, invTmpData.fremdschluessel });
				try {
			    	if (rs.next()) {
			    		if (rs.getInt(1) > 0) {
			    			setMessageText("Fremdschlüssel " + invTmpData.fremdschluessel.toString().trim() + " wird bereits verwendet.");
			    			setReturnCode(1);
			    			return false;
			    		}
			    	}
			    } finally { sql.close(rs); }
			    
			}
			else if (opCode.equals("IUPI")) {
				ResultSet rs =
			    	sql.executeQuery("select count(*) from zaehlliste where " +
				    		invTmpPKey.gangkey.getWhereString() +
				    		" and nummer<>? and fremdschluessel=?",
				    		new Object[] { invTmpPKey.gangkey, invTmpPKey.nummer, invTmpData.fremdschluessel });
				try {
			    	if (rs.next()) {
			    		if (rs.getInt(1) > 0) {
			    			setMessageText("Fremdschlüssel " + invTmpData.fremdschluessel.toString().trim() + " wird bereits verwendet.");
			    			setReturnCode(1);
			    			return false;
			    		}
			    	}
				} finally { sql.close(rs); }
			}
		}
		return true;
	}
	private boolean checkBerechtigungInventar(String userID, DtaInvPKey dtaInvPKey, DtaInvData dtaInvData) throws Exception {
		 
		DtaUser dtaUser = getPermUser(dtaInvPKey.manHH.mandant.getContent(), userID);

		
		DtaPermData permDta = new DtaPermData();
		String userid = dtaUser.pKey.userid.toString().trim();
		
		ResultSet rs;
		rs = sql.executeQuery("select " + permDta.getSelectString() + "from permissions " +
				"where userid=? and (mandant=' ' or mandant='' or (mandant=? and (buckr=' ' or buckr='' or buckr=?))) order by mandant desc, buckr desc", 
				new Object[] { userid, dtaInvPKey.manHH });
		try {
			if (rs.next()) { 
				permDta.setContent(rs); 
			}
			else {
				setMessageText("Keine Berechtigungsdaten für " + userID + "-" + dtaInvPKey.manHH.mandant.toString().trim() + 
						"-" + dtaInvPKey.manHH.haushalt.toString().trim() + " vorhanden.");
				return false;
				
			}
		} finally { sql.close(rs); }
		
		if (!dtaInvData.orgEinheit.isContentEmpty()) {
			boolean bFound = true;
			for (int i = 0; i < permDta.oe.length; i++) {
				if (!permDta.oe[i].isContentEmpty()) {
					bFound = false;
					int countOrgeinheit = 0;
					StringBuffer query = new StringBuffer();
					query.append("select count(*) from orgeinheit where mandant = ? ");
					query.append(Methods.getBucKrWhere("", dtaInvPKey.manHH.haushalt.toString(), true, false));
					
					String orgeinheit = permDta.oe[i].getContent();
					if (permDta.oe[i].toString().indexOf('%') != -1) {
						orgeinheit = orgeinheit.trim();
						query.append("and orgeinheit like ? ");
					} else {
						query.append("and orgeinheit = ? ");
					}
					query.append("and orgeinheit = ? ");
					
					ResultSet rsOrgeinheit = sql.executeQuery(query.toString(), new Object[] { dtaInvPKey.manHH.mandant, orgeinheit, dtaInvData.orgEinheit });
					try {
						if (rsOrgeinheit.next()) {countOrgeinheit = rsOrgeinheit.getInt(1); }	
					} finally { sql.close(rsOrgeinheit); }
					
					if (countOrgeinheit > 0) {
					    
						if (permDta.be[i].isContentEmpty()) {
							bFound = true;
							break;
						}
						else {
							int countBereich = 0;
							
							String bereich = permDta.be[i].getContent();
							// Tabellenname "orgeinheit" durch "bereich" ersetzen
							query.replace(21,31,"bereich");
							if (permDta.be[i].toString().indexOf('%') != -1) {
								bereich = bereich.trim();
								query.append("and bereich like ? ");
							} else {
								query.append("and bereich = ? ");
							}
							query.append("and bereich = ? ");

							ResultSet rsBereich = sql.executeQuery(query.toString(), 
									new Object[] { dtaInvPKey.manHH.mandant, orgeinheit, dtaInvData.orgEinheit, bereich, dtaInvData.bereich });
							try {
								if (rsBereich.next()) { countBereich = rsBereich.getInt(1); }
							} finally { sql.close(rsBereich); }
							if (countBereich > 0) {
								bFound = true;
								break;
							}
						}
					}
					
				}
			}
					
			if (!bFound) {
				 DtaMandant dtaMandant = getMandantHaushalt(dtaInvPKey.manHH);
				 if (dtaInvData.orgEinheit.isContentEmpty()) {
					 dtaInvData.orgEinheit.setFAttribut('X');
					 setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " erforderlich.");
				 } else {
				 if (dtaInvData.bereich.isContentEmpty()) {
					 dtaInvData.orgEinheit.setFAttribut('X');
					 setMessageText("Keine Berechtigung für " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " +
						dtaInvData.orgEinheit.toString().trim() + ".");
				 } else {
					 dtaInvData.bereich.setFAttribut('X');
					 setMessageText("Keine Berechtigung für " + dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + 
							dtaInvData.orgEinheit.toString().trim() + "-" + dtaInvData.bereich.toString().trim() + ".");
				 }
				 }
				return false;
			}
			
			return true;
		}
		return true;
	}
	private boolean checkBerechtigungInventar(String userID, DtaInvPKey dtaInvPKey, DtaInvTmpData dtaInvTmpData) throws Exception  {
		 
		DtaUser dtaUser = getPermUser(dtaInvPKey.manHH.mandant.getContent(), userID);

		DtaPermData permDta = new DtaPermData();
		String userid = dtaUser.pKey.userid.toString().trim();
		
		ResultSet rs;
		rs = sql.executeQuery("select " + permDta.getSelectString() + "from permissions where userid=? and (mandant=' ' or mandant='' or (mandant=? and (buckr=' ' or buckr='' or buckr=?))) order by mandant desc, buckr desc", 
				new Object[] { userid, dtaInvPKey.manHH });
		try {
		if (rs.next()) { 
			permDta.setContent(rs); 
		}
		else {
			setMessageText("Keine Berechtigungsdaten für " + userID + "-" + dtaInvPKey.manHH.mandant.toString().trim() + 
					"-" + dtaInvPKey.manHH.haushalt.toString().trim() + " vorhanden.");
			return false;
			
		}
		} finally { sql.close(rs); }
		
			boolean bFound = true;
			for (int i = 0; i < permDta.oe.length; i++) {
				if (!permDta.oe[i].isContentEmpty()) {
					bFound = false;
					int countOrgeinheit = 0;
					StringBuffer query = new StringBuffer();
					query.append("select count(*) from orgeinheit where mandant = ? ");
					query.append(Methods.getBucKrWhere("", dtaInvPKey.manHH.haushalt.toString(), true, false));
					
					String orgeinheit = permDta.oe[i].getContent();
					if (permDta.oe[i].toString().indexOf('%') != -1) {
						orgeinheit = orgeinheit.trim();
						query.append("and orgeinheit like ? ");
					} else {
						query.append("and orgeinheit = ? ");
					}
					query.append("and orgeinheit = ? ");
					
					ResultSet rsOrgeinheit = sql.executeQuery(query.toString(), new Object[] { dtaInvPKey.manHH.mandant, orgeinheit, dtaInvTmpData.orgEinheit });
					try {
						if (rsOrgeinheit.next()) {countOrgeinheit = rsOrgeinheit.getInt(1); }	
					} finally { sql.close(rsOrgeinheit); }
					
					if (countOrgeinheit > 0) {
					    
						if (permDta.be[i].isContentEmpty()) {
							bFound = true;
							break;
						}
						else {
							int countBereich = 0;
							
							String bereich = permDta.be[i].getContent();
							// Tabellenname "orgeinheit" durch "bereich" ersetzen
							query.replace(21,31,"bereich");
							if (permDta.be[i].toString().indexOf('%') != -1) {
								bereich = bereich.trim();
								query.append("and bereich like ? ");
							} else {
								query.append("and bereich = ? ");
							}
							query.append("and bereich = ? ");
							
							ResultSet rsBereich = sql.executeQuery(query.toString(), 
									new Object[] { dtaInvPKey.manHH.mandant, orgeinheit, dtaInvTmpData.orgEinheit, bereich, dtaInvTmpData.bereich });
							try {
								if (rsBereich.next()) { countBereich = rsBereich.getInt(1); }
							} finally { sql.close(rsBereich); }
							if (countBereich > 0) {
								bFound = true;
								break;
							}
						}
					}
					
				}
			}
					
			if (!bFound) {
				 DtaMandant dtaMandant = getMandantHaushalt(dtaInvPKey.manHH);
				 if (dtaInvTmpData.orgEinheit.isContentEmpty()) {
					 dtaInvTmpData.orgEinheit.setFAttribut('X');
					 setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " erforderlich.");
				 } else {
				 if (dtaInvTmpData.bereich.isContentEmpty()) {
					 dtaInvTmpData.orgEinheit.setFAttribut('X');
					 setMessageText("Keine Berechtigung für " + dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " +
							 dtaInvTmpData.orgEinheit.toString().trim() + ".");
				 } else {
					 dtaInvTmpData.bereich.setFAttribut('X');
					 setMessageText("Keine Berechtigung für " + dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + 
							 dtaInvTmpData.orgEinheit.toString().trim() + "-" + dtaInvTmpData.bereich.toString().trim() + ".");
				 }
				 }
				return false;
			}
			
			return true;
	}
	private String getHisWhere(DtaInvSKey01 skey01) throws Exception {
		StringBuilder result = new StringBuilder();
		
		if (!skey01.kennzDatumVon.isContentEmpty()) { 
			result.append(" and ");
			if (skey01.kennzDatumBis.toString().trim().equals("bis")) {
				result.append("zeitstempel>='").append(skey01.datumVon.toInternalString()).append("0000000000' and ");
				result.append("zeitstempel<='").append(skey01.datumBis.toInternalString()).append("9999999999' ");
			} else {
				if (skey01.kennzDatumVon.toString().trim().equals("=")) {
					result.append("zeitstempel>='").append(skey01.datumVon.toInternalString()).append("0000000000' and ");
					result.append("zeitstempel<='").append(skey01.datumVon.toInternalString()).append("9999999999' ");
				} else {
					if (skey01.kennzDatumVon.toString().trim().equals("von")) {
						result.append("zeitstempel>='").append(skey01.datumVon.toInternalString()).append("0000000000' ");
					} else {
						if (skey01.kennzDatumVon.toString().trim().equals("bis")) {
							result.append("zeitstempel<='").append(skey01.datumVon.toInternalString()).append("9999999999' ");
						}
					}
				}
			}
		}
		return result.toString();
	}	
	private int count(String tableName, DtaMandantPKey manHH, B2DataElementItem[] items, int buKreise) throws Exception {
		int result = 0;
		
		if (manHH != null && items != null) {
			String where = "";
			StringBuffer whereKlausel = new StringBuffer();
			whereKlausel.append(" and ");

			for (int i = 0; i < items.length; i++) {
				whereKlausel.append(items[i].getDbFieldName()).append("=? and ");
			}
			where = whereKlausel.toString().substring(0, whereKlausel.lastIndexOf("and "));
			
			ResultSet rs;
			// Einbezug von Kind- u. Vaterkommunen bei Werteliste
			if (buKreise > 0 && !manHH.haushalt.isContentEmpty() && !manHH.haushalt.toString().equals("0000")) {
				String welcherBuKreis = "";
				if (buKreise == 2) { welcherBuKreis = Methods.getBucKrWhere("" , manHH.haushalt.toString(), false, true); }
					else {
						if (buKreise == 1) {welcherBuKreis = Methods.getBucKrWhere("" , manHH.haushalt.toString(), true, false); }
						else { if (buKreise == 3) {welcherBuKreis = Methods.getBucKrWhere("" , manHH.haushalt.toString(), true, true); }}
					}
				 rs = sql.executeQuery("select count(*) from " + tableName + " where mandant=? " + welcherBuKreis + where, new Object[] {manHH.mandant, items});
				}
			else {
				// Haushalt beachten
				if (buKreise == -1 && !manHH.haushalt.isContentEmpty() && !manHH.haushalt.toString().equals("0000")) {
					 rs =
						sql.executeQuery("select count(*) from " + tableName + " where mandant=? and haushalt=? " + where,
								new Object[] {manHH, items});
					}
					else {  
						rs =
							sql.executeQuery("select count(*) from " + tableName + " where mandant=? " + where,
									new Object[] {manHH.mandant, items});
					}
				}
			try {
				if (rs.next()) {
					result = rs.getInt(1);
				}
			} finally { sql.close(rs); }
		}
		else {
			if (manHH != null) {
				ResultSet rs;
				// Einbezug von Kind- u. Vaterkommunen bei Inventarliste
				if (buKreise > 0 && !manHH.haushalt.isContentEmpty()) {
					String welcherBuKreis = "";
					if (buKreise == 2) { welcherBuKreis = Methods.getBucKrWhere("" , manHH.haushalt.toString(), false, true); }
						else {
							if (buKreise == 1) {welcherBuKreis = Methods.getBucKrWhere("" , manHH.haushalt.toString(), true, false); }
							else { if (buKreise == 3) {welcherBuKreis = Methods.getBucKrWhere("" , manHH.haushalt.toString(), true, true); }}
						}
					 rs = sql.executeQuery("select count(*) from " + tableName + " where mandant=? " + welcherBuKreis, new Object[] {manHH.mandant});
					}
				else {
					if (buKreise == -1) {
						 rs =
							sql.executeQuery("select count(*) from " + tableName + " where mandant=? ",
									new Object[] {manHH.mandant});
						}
						else {  
							rs =
								sql.executeQuery("select count(*) from " + tableName + " where mandant=? and haushalt=? ",
										new Object[] {manHH});
						}
					}
				try {
					if (rs.next()) {
						result = rs.getInt(1);
					}
				} finally { sql.close(rs); }
			}
			else {
				ResultSet rs = sql.executeQuery("select count(*) from " + tableName, null);
				try {
					if (rs.next()) {
						result = rs.getInt(1);
					}
				} finally { sql.close(rs); }
		    }
		}
		
		return result;
	}
	
	/**
	 * Zählt die Sätze einer Tabelle, die Bedingungen werden als Parameter übergeben.
	 *
	 * @param tableName
	 * @param manHH
	 * @param items
	 * @param ignoreCase
	 * @param buKreise
	 * @return Anzahl der gefundenen Sätze
	 * @throws Exception
	 */
	private int count2(String tableName, DtaMandantPKey manHH, B2DataElementItem[] items, boolean ignoreCase, BuckreisEnum... buKreise) throws Exception {
		int result = 0;

		List<BuckreisEnum> buKreisList = buKreise != null ? Arrays.asList(buKreise) : new ArrayList<>();
		boolean mitVaeter = buKreisList.contains(BuckreisEnum.BUKREISVATER);
		boolean mitKindern = buKreisList.contains(BuckreisEnum.BUKREISKINDER);
		boolean alle = buKreisList.contains(BuckreisEnum.BUKREISGESAMT);

		// Erst alles initialisieren
		ArrayList<B2DataItem> parameter = new ArrayList<>();
		StringBuffer whereKlausel = new StringBuffer();
		if (manHH != null) {
			// mandant bedingung erst mal classisch
			whereKlausel.append(" mandant=?");
			parameter.add(manHH.mandant);

			// Wenn nicht ALLE, dann Buchungskreis oder nicht buchungskreis
			if (!alle) {
				// Ohne alles nur BUKR
				if (!mitVaeter && !mitKindern) {
					whereKlausel.append(" and haushalt=?");
					parameter.add(manHH.haushalt);
				} else {
					// Mit Vätern/Kindern über die Buchungskreis-Bedingung
					whereKlausel.append(Methods.getBucKrWhere("", manHH.haushalt.toString(), mitVaeter, mitKindern));
				}
			}
		}
		for (int i = 0; i < items.length; i++) {
			B2DataItem item = items[i];
			if (whereKlausel.length() != 0) whereKlausel.append(" and ");
			else whereKlausel.append(" ");

			if (ignoreCase) {
				whereKlausel.append("LOWER(").append(items[i].getDbFieldName()).append(")=LOWER(?)");
			} else {
				whereKlausel.append(items[i].getDbFieldName()).append("=?");
			}

			parameter.add(item);
		}
		ResultSet rs = sql.executeQuery("select count(*) from " + tableName + " where" + whereKlausel.toString(), parameter.toArray());
		try {
			if (rs.next()) {
				result = rs.getInt(1);
			}
		} finally {
			sql.close(rs);
		}

		return result;
	}

	private B3AbstractDataGroupItem get(String tableName, B3AbstractDataGroupItem key, Class<? extends B3AbstractDataGroupItem> dataClass)
		throws Exception {
		B3AbstractDataGroupItem result = dataClass.getDeclaredConstructor().newInstance();
		StringBuffer sb = new StringBuffer();
		sb.append("select ").append(result.getSelectString()).append(" from ").append(tableName).append(" where ").append(key.getWhereString());

		ResultSet rs = sql.executeQuery(sb.toString(), new Object[] { key });
		try {
			if (rs.next()) {
				result.setContent(rs);
			} else {
				return null;
			}
		} finally {
			sql.close(rs);
		}

		return result;
	}

}
