package de.ixnovo.Kai;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiBereichData;
import de.ixnovo.Kai.data.DtaAbiBereichPKey;
import de.ixnovo.Kai.data.DtaEtagePKey;
import de.ixnovo.Kai.data.DtaGebaeudePKey;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaRaumPKey;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import java.sql.ResultSet;

public class Application extends AbstractApplication implements B3MessageListener {
	private AbstractSql sql;

	/**
	 * Builds a check area with only the gebaeude set, and the check includes child haushalte.
	 */
	private String checkGebaeudeAgainstAbiBereich(DtaGebaeudePKey pKey) throws Exception {
		DtaAbiBereich	abiBereich = new DtaAbiBereich();
		
		abiBereich.pKey.abistammPKey.manHH.copyFrom(pKey.manHH);
		abiBereich.data.gebaeude.copyFrom(pKey.gebaeude);
		return uniqueAbiBereiche(abiBereich.pKey, abiBereich.data, true, false);
	}

	private String checkEtageAgainstAbiBereich(DtaEtagePKey pKey) throws Exception {
		DtaAbiBereich	abiBereich = new DtaAbiBereich();
		
		abiBereich.pKey.abistammPKey.manHH.copyFrom(pKey.gebaeudeKey.manHH);
		abiBereich.data.gebaeude.copyFrom(pKey.gebaeudeKey.gebaeude);
		abiBereich.data.etage.copyFrom(pKey.etage);
		return uniqueAbiBereiche(abiBereich.pKey, abiBereich.data, true, false);
	}

	private String checkRaumAgainstAbiBereich(DtaRaumPKey pKey) throws Exception {
		DtaAbiBereich	abiBereich = new DtaAbiBereich();
		
		abiBereich.pKey.abistammPKey.manHH.copyFrom(pKey.etageKey.gebaeudeKey.manHH);
		abiBereich.data.gebaeude.copyFrom(pKey.etageKey.gebaeudeKey.gebaeude);
		abiBereich.data.etage.copyFrom(pKey.etageKey.etage);
		abiBereich.data.raum.copyFrom(pKey.raum);
		return uniqueAbiBereiche(abiBereich.pKey, abiBereich.data, true, false);
	}

	/**
	 * Checks the full combination of org, location and typ, but only in the inventory's own
	 * haushalt (mitKinder false). Because status>0 is required, sachplan stamm entries with status
	 * 0 are ignored.
	 */
	private String checkInventarAgainstAbiBereich(DtaInvPKey invPKey, DtaInvData invData) throws Exception {
		DtaAbiBereich	abiBereich = new DtaAbiBereich();
		
		abiBereich.pKey.abistammPKey.manHH.copyFrom(invPKey.manHH);
		abiBereich.data.orgeinheit.copyFrom(invData.orgEinheit);
		abiBereich.data.bereich.copyFrom(invData.bereich);
		abiBereich.data.gebaeude.copyFrom(invData.gebaeude);
		abiBereich.data.etage.copyFrom(invData.etage);
		abiBereich.data.raum.copyFrom(invData.raum);
		abiBereich.data.hauptTyp.copyFrom(invData.hauptTyp);
		abiBereich.data.unterTyp.copyFrom(invData.unterTyp);
		return uniqueAbiBereiche(abiBereich.pKey, abiBereich.data, false, false);
	}

	/**
	 * Returns the abinummer of the first abibereich that overlaps pruefBereich, or null if none
	 * does. With mitKinder, a hit from another haushalt comes back as "haushalt/abinummer". Rows
	 * follow the query order, so the first match by haushalt, gebaeude, etage, raum wins.
	 */
	private String uniqueAbiBereiche(DtaAbiBereichPKey pKey, DtaAbiBereichData pruefBereich, boolean mitKinder, boolean isSachplan) throws Exception {
		DtaAbiBereich	abiBereich = new DtaAbiBereich();
		String where;
		
		if (mitKinder)
			where = Methods.getBucKrWhere("b", pKey.getBucKr(), false, true);
		else
			where = Methods.getBucKrWhere("b", pKey.getBucKr(), false, false);
		
		String sachPlanCheck;
		
		if (isSachplan)
			sachPlanCheck = "";
		else
			sachPlanCheck = "and s.status>0";
			
		// The entry with pKey's own abinummer and bernummer is excluded so that it never collides
		// with itself. The left join can yield a stamm with no bereich; its fields load as empty
		// and therefore match everything.
		ResultSet	rs = sql.executeQuery("select "+abiBereich.getSelectString("b")+" from abistamm s left join abibereich b on s.mandant=b.mandant and s.haushalt=b.haushalt and s.abinummer=b.abinummer where s.mandant=? "+where+" and not(b.abinummer=? and b.bernummer=?) and s.status<=3 "+sachPlanCheck+" order by b.haushalt, b.gebaeude, b.etage, b.raum", new Object[] {pKey.abistammPKey.manHH.mandant, pKey.abistammPKey.abinummer, pKey.bernummer});
		try {
			String	result, haushalt;
			while(rs.next()) {
				result = null;
				abiBereich.setContent(rs);

				haushalt = abiBereich.pKey.getBucKr();
				// An empty field on either side acts as a wildcard. A deeper level is compared
				// only when the level above is equal. For example, the same gebaeude with one
				// side's etage empty is a hit, but a different raum on the same etage is not.
				if (abiBereich.isContentEqual(pruefBereich))
					result = abiBereich.pKey.abistammPKey.abinummer.toString();
				else {
					// gebäude
					if (!abiBereich.data.gebaeude.isContentEmpty() && !pruefBereich.gebaeude.isContentEmpty()) {
						if (abiBereich.data.gebaeude.isContentEqual(pruefBereich.gebaeude)) {
							// etage
							if (!abiBereich.data.etage.isContentEmpty() && !pruefBereich.etage.isContentEmpty()) {
								if (abiBereich.data.etage.isContentEqual(pruefBereich.etage)) {
									// raum
									if (!abiBereich.data.raum.isContentEmpty() && !pruefBereich.raum.isContentEmpty()) {
										if (abiBereich.data.raum.isContentEqual(pruefBereich.raum))
											result = abiBereich.pKey.abistammPKey.abinummer.toString();
									} else
										result = abiBereich.pKey.abistammPKey.abinummer.toString();
								}
							} else
								result = abiBereich.pKey.abistammPKey.abinummer.toString();
						}
					} else
						result = abiBereich.pKey.abistammPKey.abinummer.toString();
				}
				
				// Typ and orgeinheit are further filters on a location hit. A conflicting value
				// resets result to null, and an empty value keeps the hit.
				if (result != null) {
					// haupttyp
					if (!abiBereich.data.hauptTyp.isContentEmpty() && !pruefBereich.hauptTyp.isContentEmpty()) {
						if (abiBereich.data.hauptTyp.isContentEqual(pruefBereich.hauptTyp)) {
							// untertyp
							if (!abiBereich.data.unterTyp.isContentEmpty() && !pruefBereich.unterTyp.isContentEmpty()) {
								if (abiBereich.data.unterTyp.isContentEqual(pruefBereich.unterTyp))
									result = abiBereich.pKey.abistammPKey.abinummer.toString();
								else
									result = null;
							} else
								result = abiBereich.pKey.abistammPKey.abinummer.toString();
						} else
							result = null;
					} else
						result = abiBereich.pKey.abistammPKey.abinummer.toString();
				}
				if (result != null) {
					// orgeinheit
					if (!abiBereich.data.orgeinheit.isContentEmpty() && !pruefBereich.orgeinheit.isContentEmpty()) {
						if (abiBereich.data.orgeinheit.isContentEqual(pruefBereich.orgeinheit)) {
							// bereich
							if (!abiBereich.data.bereich.isContentEmpty() && !pruefBereich.bereich.isContentEmpty()) {
								if (abiBereich.data.bereich.isContentEqual(pruefBereich.bereich))
									result = abiBereich.pKey.abistammPKey.abinummer.toString();
								else
									result = null;
							} else
								result = abiBereich.pKey.abistammPKey.abinummer.toString();
						} else
							result = null;
					} else
						result = abiBereich.pKey.abistammPKey.abinummer.toString();
				}
				if (result != null) {
					// A match in a different haushalt is prefixed so that the caller can tell it
					// apart from one in the requested haushalt.
					if (mitKinder && !haushalt.equals(pKey.getBucKr())) {
						return haushalt.trim()+"/"+result;
					}
					return result;
				}
			}
		} finally {
			// The result set is closed on every path, including the early return from inside the
			// loop.
			sql.close(rs);
		}
		return null;
	}
}
