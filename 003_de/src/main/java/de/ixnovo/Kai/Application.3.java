package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaRubrikData;
import de.ixnovo.Kai.data.DtaRubrikPKey;
import de.ixnovo.Kai.data.DtaStapelData;
import de.ixnovo.Kai.data.DtaStapelPKey;
import de.ixnovo.Kai.data.DtaUser;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Diese Klasse bietet dem Client Daten-Services an.
 * @see AbstractApplication
 */
public class Application extends AbstractApplication implements B3MessageListener
{
	/**
	 * The stack cache name is the RubrikCache class name; the rubric operations above raise the
	 * separate name "StapelCache".
	 */
	public static final String STAPEL_CACHENAME=RubrikCache.class.getSimpleName();
	private AbstractSql sql;
	private JournalWorker journalWorker;
	private static Map<String, Map<String, Integer>> cacheVersions;

	/**
	 * Cache-Nachricht.
	 * @param	b			Eingabepuffer für Parameter
	 * @param	opCode		Operation
	 * @return B2DataItem Antwort
	 * @throws	Exception		genereller Fehler
	 */
	private B2DataItem cache(B2ByteBuffer b, String opCode)
	throws Exception
	{
		DtaMandantPKey manHH;
		B3MessageGetRequest req;
		B3MessageGetResponse resp;
		B2DataItem cacheName;

		// Caches are cleared on every cache message, before the request is read.
		clearCaches();
		req=(B3MessageGetRequest)MessageFactory.newGetReq(MessageFactory.getCacheVersionReq, this);
		resp=(B3MessageGetResponse)MessageFactory.newGetResp(MessageFactory.getCacheVersionResp);
		req.liesDich(b);
		if(opCode.equals("GET")) {
			manHH=(DtaMandantPKey)req.pKey;
			if(!manHH.mandant.isContentEmpty()) {
				Map<String, Integer> cacheVersionProMandant=cacheVersions.get(manHH.getMandant());
				if(cacheVersionProMandant!=null) {
					for(String key:cacheVersionProMandant.keySet()) {
						B2DataElementIntegerItem cacheVersion=new B2DataElementIntegerItem(10);
						cacheVersion.setContent(cacheVersionProMandant.get(key));
						resp.data.registerItem(key, cacheVersion);
					}
				}
			}
			// Global versions are registered after the per-mandant ones, so a cache name present
			// in both is answered with the GLOBAL value when registerItem replaces existing items.
			Map<String, Integer> cacheVersionGlobal=cacheVersions.get("GLOBAL");
			if(cacheVersionGlobal!=null) {
				for(Map.Entry<String, Integer> entry:cacheVersionGlobal.entrySet()) {
					B2DataElementIntegerItem cacheVersion=new B2DataElementIntegerItem(10);
					cacheVersion.setContent(cacheVersionGlobal.get(entry.getKey()));
					resp.data.registerItem(entry.getKey(), cacheVersion);
				}
			}		
		}
		else if(opCode.equals("INC")) {
			manHH=(DtaMandantPKey)req.pKey;
			cacheName=req.pKey.getItemByFieldName("CACHENAME");
			if(cacheName!=null) {
				// INC and INCO differ only in the last flag passed to incCacheVersion.
				incCacheVersion(manHH.mandant.toString(), cacheName.toString().trim(), true);
			}
		}
		else if(opCode.equals("INCO")) {
			manHH=(DtaMandantPKey)req.pKey;
			cacheName=req.pKey.getItemByFieldName("CACHENAME");
			if(cacheName!=null) {
				incCacheVersion(manHH.mandant.toString(), cacheName.toString().trim(), false);
			}
		}
		else {
			// Return code 98 marks an unknown opCode; the empty response is still returned.
			setReturnCode(98);
		}
		return resp;
	}

	/**
	 * Each thread keeps its own user map, so no locking is needed; entries live as long as the
	 * thread and are never evicted here.
	 */
	private ThreadLocal<Map<String,DtaUser>> userCacheThreadLocal=new ThreadLocal<Map<String,DtaUser>>();

	// Liefert den Benutzer, dessen Berechtigungen gelten (pro Thread gecacht).
	private DtaUser getPermUser(String mandant, String userID) throws SQLException, Exception {
		Map<String,DtaUser> userCache=userCacheThreadLocal.get();
		if(userCache==null) {
			userCache=new HashMap<String, DtaUser>();
			userCacheThreadLocal.set(userCache);
		}
		// The cache key joins mandant and userID with "|"; the query trims both, but the key does
		// not, so values differing only in padding get separate entries.
		DtaUser result=userCache.get(mandant+"|"+userID);
		if(result==null) {
			result=new DtaUser();
			ResultSet rs=sql.executeQuery("select "+result.getSelectString()+
									" from benutzer where (mandant=? or mandant=?) and userid=?",
									new Object[]{"",mandant.trim(),userID.trim()});
			try {
				if(rs.next()) {
					result.setContent(rs);
					result=getPermUser(result);
					// Only found users are cached; an unknown user is returned as an empty DtaUser
					// and queried again on the next call.
					userCache.put(mandant+"|"+userID,result);
				}
			} finally {
				sql.close(rs);
			}
		}
		return result;
	}

	// Folgt der Kette der permissionparent-Einträge bis zum letzten vorhandenen Benutzer.
	private DtaUser getPermUser(DtaUser user) throws SQLException, Exception {
		// Each step replaces the user with its permissionparent; a parent that is not found ends
		// the walk and keeps the last found user. The loop has no cycle check, so parents that
		// point back to each other never end it.
		while(user.data.permissionparent.isContentEmpty()==false) {
			ResultSet rs=sql.executeQuery("select "+user.getSelectString()+
									" from benutzer where (mandant=? or mandant=?) and userid=?",
									new Object[]{"",user.pKey.mandant.toString().trim(),user.data.permissionparent.toString().trim()});
			try {
				if(rs.next()) {
					user=new DtaUser();
					user.setContent(rs);
				}
				else {
					break;
				}
			} finally {
				sql.close(rs);
			}
		}
		return user;
	}

	/**
	 * Rubrikenlisten-Nachricht.
	 * @param	b			Eingabepuffer für Parameter
	 * @param	opCode		Operation
	 * @return B2DataItem Antwort
	 * @throws	Exception		genereller Fehler
	 */
	private B2DataItem rbkqry(B2ByteBuffer b, String opCode)
	throws Exception
	{
		DtaMandantPKey pKey;
		DtaRubrik dtaRubrik;
		B3MessageQryRequest req;
		B3MessageQryResponse resp;
		ResultSet rs;
		String where;
		String bucKr;
		String mandant;
		String rubrik;
		int count;

		if(opCode.equals("IQRY")||opCode.equals("IQRX")||opCode.equals("IQRE")) {
			req=(B3MessageQryRequest)MessageFactory.newQryReq(MessageFactory.qryRbkReq, this);
			resp=(B3MessageQryResponse)MessageFactory.newQryResp(MessageFactory.qryRbkResp);
			req.liesDich(b);
			pKey=(DtaMandantPKey)req.sKey;
			if(opCode.equals("IQRX")||opCode.equals("IQRE")) {
				where=Methods.getBucKrWhere("", pKey.haushalt.toString(), true, opCode.equals("IQRE"));
				if(!isFeatureBewegLicensed(pKey.getMandant())) {
					where+=" and bewegung=0";
				}
				rs=sql.executeQuery("select "+resp.getSelectString()+
									"from  rubrik where mandant=?  "+where+" and rubrik>?"+
									sql.getSelectSuffix("mandant, rubrik", -1),
									new Object[]{pKey.mandant.toString(),B2Convert.fill(req.token.toString().trim(),8)});
			}
			else {
				if(isFeatureBewegLicensed(pKey.getMandant())) {
					rs=sql.executeQuery("select "+resp.getSelectString()+
										"from rubrik where mandant=? and haushalt=? and rubrik>?"+
										sql.getSelectSuffix("mandant, haushalt, rubrik", -1),
									 new Object[]{pKey,B2Convert.fill(req.token.toString().trim(),8)});
				}
				else {
					rs=sql.executeQuery("select "+resp.getSelectString()+
										"from rubrik where mandant=? and haushalt=? and rubrik>? and bewegung=0"+
										sql.getSelectSuffix("mandant, haushalt, rubrik", -1),
									 new Object[]{pKey,B2Convert.fill(req.token.toString().trim(),8)});
				}
			}
			count=0;
			try {
				// Paging relies on rubrik>? and the ordering suffix; resp.token is overwritten per
				// row so it ends on the last rubrik returned.
				while(count<resp.zeile.length && rs.next()) {
					resp.getZeile(count).setContent(rs);
					resp.token.setContent(((DtaRubrik)resp.getZeile(count)).pKey.rubrik.toString());
					count++;
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		}
		else if(opCode.equals("BULK")) {
			req=(B3MessageQryRequest)MessageFactory.newQryReq(MessageFactory.qryBulkReq, this);
			resp=(B3MessageQryResponse)MessageFactory.newQryResp(MessageFactory.qryRbkResp);
			req.liesDich(b);
			mandant=((DtaMandantPKey)req.sKey).mandant.toString();
			// The BULK token holds haushalt in characters 0-3 and rubrik in 4-11, matching the
			// token written below; a token shorter than 12 characters throws here.
			bucKr=req.token.toString().substring(0,4);
			rubrik=req.token.toString().substring(4,12);
			rs=sql.executeQuery("select "+resp.getSelectString()+
								"from rubrik where mandant=? and (haushalt>? or haushalt=? and rubrik>?)"+sql.getSelectSuffix("mandant, haushalt, rubrik", -1),
								new Object[]{mandant,bucKr,bucKr,rubrik});
			try {
				count=0;
				// The loop stops at resp.zeile.length rows even when more match, so one response
				// is at most one page; the token then carries the last key for the next call.
				while(count<resp.zeile.length && rs.next()) {
					dtaRubrik=(DtaRubrik)resp.getZeile(count);
					dtaRubrik.setContent(rs);
					// The next BULK token is haushalt plus rubrik of the last row sent, e.g.
					// "0000" followed by the 8-character rubrik, so the next query starts strictly
					// after that pair.
					resp.token.setContent(dtaRubrik.pKey.manHH.haushalt.toString()+dtaRubrik.pKey.rubrik.toString());
					count++;
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		}
		else if(opCode.equals("CNT")) {
			req=(B3MessageQryRequest)MessageFactory.newQryReq(MessageFactory.qryRbkReq, this);
			resp=(B3MessageQryResponse)MessageFactory.newQryResp(MessageFactory.qryCountResp);
			req.liesDich(b);
			pKey=(DtaMandantPKey)req.sKey;
			rs=sql.executeQuery("select count(*) from rubrik where mandant=? and haushalt=?",
								new Object[]{pKey});
			try {
				if(rs.next()) {
					resp.count.setContent(1);
					((DtaCountData)resp.getZeile(0)).count.setContent(rs.getInt(1));
				}
			} finally {
				sql.close(rs);
			}
		}
		else {
			setReturnCode(98);
			return null;
		}
		return resp;
	}

	/**
	 * Rubriken-Bearbeitung.
	 * @param	b			Eingabepuffer für Parameter
	 * @param	opCode		Operation
	 * @return B2DataItem Antwort
	 * @throws	Exception		genereller Fehler
	 */
	private B2DataItem rbkput(B2ByteBuffer b, String opCode, String userID)
	throws Exception
	{
		B3MessagePutRequest req;
		B3MessagePutResponse resp;
		DtaRubrikPKey pKey;
		DtaRubrikData data;
		DtaRubrik oldRubrik;
		String messageText;
		int count;
		B3AbstractDataGroupItem oldData;

		req=(B3MessagePutRequest)MessageFactory.newPutReq(MessageFactory.putRbkReq, this);
		resp=(B3MessagePutResponse)MessageFactory.newPutResp(MessageFactory.putRbkResp);
		req.liesDich(b);
		resp.data.copyFrom(req.getDataZeile(0));
		pKey=(DtaRubrikPKey)req.getPKeyZeile(0);
		data=(DtaRubrikData)req.getDataZeile(0);
		if(opCode.equals("IWRT")||opCode.equals("IUPD")) {
			if(pKey.rubrik.isContentEmpty())
			{
				setReturnCode(99);
				setMessageText("Rubrik erforderlich.");
				return resp;
			}
			if(data.bezeichnung.isContentEmpty())
			{
				setReturnCode(99);
				setMessageText("Bezeichnung erforderlich.");
				return resp;
			}
		}
		if(opCode.equals("IWRT")) {
// Einfügung
			if(data.bewegung.isTrue()) {
				data.fsichtbar.setContent("");
			}
			// The rubric key must be unused across both child and parent bucket circles, so a
			// central rubric blocks the same key locally and the other way round.
			count=this.count2("rubrik",pKey.manHH,new B2DataElementItem[]{pKey.rubrik},false,BuckreisEnum.BUKREISKINDER,BuckreisEnum.BUKREISVATER);
			if(count>0) {
				setReturnCode(99);
				oldRubrik=getRubrik(pKey.manHH,pKey.rubrik.getContent());
				// A key already taken by a movement rubric gets its own message when the new one
				// is not a movement rubric.
				if(oldRubrik!=null && oldRubrik.data.bewegung.isTrue() && data.bewegung.isFalse()) {
					messageText=((DtaRubrikPKey)req.getPKeyZeile(0)).rubrik.toString().trim()+" ist bereits als Bewegungsrubrik angelegt.";
				}
				else {
					messageText="Rubrik "+((DtaRubrikPKey)req.getPKeyZeile(0)).rubrik.toString().trim()+" existiert bereits.";
				}
				setMessageText(messageText);
				return resp;
			}
			// Description uniqueness uses the flag true, unlike the key check above; in the update
			// branch below the same check runs only when the description changed ignoring case.
			count=this.count2("rubrik",pKey.manHH,new B2DataElementItem[]{data.bezeichnung},true,BuckreisEnum.BUKREISKINDER,BuckreisEnum.BUKREISVATER);
			if(count>0) {
				setReturnCode(99);
				setMessageText("Bezeichnung "+data.bezeichnung.getContent().trim()+" existiert bereits.");
				return resp;
			}
			sql.executeUpdate("insert into rubrik "+req.getInsertString(),new Object[]{req});
			setMessageText("Rubrik "+((DtaRubrikPKey)req.getPKeyZeile(0)).rubrik.toString().trim()+" angelegt.");
			journalWorker.add("RBKPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, null, data, 0, getMessageText());
			incCacheVersion(pKey.getMandant(), "StapelCache", true);
		}
		else if(opCode.equals("IUPD")) {
// Rubrik updaten
			oldRubrik=getRubrik(pKey.manHH,pKey.rubrik.getContent());
			// When free fields exist for the rubric, its movement flag is frozen; a missing rubric
			// is reported as 96 here before the flag is compared.
			count=this.count("freeitemsdef",pKey.manHH,new B2DataElementItem[]{pKey.rubrik},2);
			if(count>0) {
// Bewegung darf nicht geändert werden, wenn es Freifelder zur Rubrik gibt
				if(oldRubrik==null) {
					setMessageText("Rubrik "+pKey.rubrik.toString().trim()+" nicht vorhanden.");
					setReturnCode(96);
					return resp;
				}
				if(oldRubrik.data.bewegung.getContent()!=data.bewegung.getContent()) {
					setReturnCode(1);
					setMessageText("Bewegung kann bei vorhandenen Freifeldern nicht mehr verändert werden.");
					return resp;
				}
			}
			if(oldRubrik!=null && !oldRubrik.data.bezeichnung.toString().equalsIgnoreCase(data.bezeichnung.toString())) {
				count=this.count2("rubrik",pKey.manHH,new B2DataElementItem[]{data.bezeichnung},true,BuckreisEnum.BUKREISKINDER,BuckreisEnum.BUKREISVATER);
				if(count>0) {
					setReturnCode(99);
					setMessageText("Bezeichnung "+data.bezeichnung.getContent().trim()+" existiert bereits.");
					return resp;
				}
			}
			if(sql.executeUpdate("update rubrik set "+data.getUpdateString()+" where "+pKey.getWhereString(),new Object[]{data,pKey})>0) {
				setMessageText("Rubrik "+pKey.rubrik.toString().trim()+" geändert.");
				// oldRubrik.data is read here; the update succeeds only if the row exists, so
				// getRubrik is expected to have found it.
				journalWorker.add("RBKPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldRubrik.data, data, 0, getMessageText());
				incCacheVersion(pKey.getMandant(),"StapelCache",true);
			}
			else {
				setMessageText("Rubrik "+pKey.rubrik.toString().trim()+" nicht vorhanden.");
				setReturnCode(96);
			}
		}
		else if(opCode.equals("SFOR")) {
// Sichtbarkeitsregel der Rubrik updaten
			oldData=get("rubrik",pKey,data.getClass());
			if(sql.executeUpdate("update rubrik set fsichtbar=? where "+pKey.getWhereString(),
							new Object[]{data.fsichtbar,pKey})>0) {
				setMessageText("Sichtbarkeits-Regel für Rubrik "+pKey.rubrik.toString().trim()+" geändert.");
				journalWorker.add("RBKPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, oldData, data, 0, getMessageText());
				incCacheVersion(pKey.getMandant(),"StapelCache",true);
			}
			else {
				setMessageText("Rubrik "+pKey.rubrik.toString().trim()+" nicht vorhanden.");
				setReturnCode(96);
			}
		}
		else if(opCode.equals("IDEL")) {
// Rubrik löschen
			count=this.count2("rubrik",pKey.manHH,new B2DataElementItem[]{pKey.rubrik},false,BuckreisEnum.BUKREISVATER);
			if(count==1) {
// Wenn es eine zentrale Rubrik ist, dürfen keine Freifelder existieren.
				count=this.getDiffCountForChilds("rubrik","freeitemsdef",pKey.manHH,new B2DataElementItem[]{pKey.rubrik});
				if(count>0) {
					setReturnCode(1);
					if(count==1) {
						setMessageText("Für die Rubrik "+pKey.rubrik.toString().trim()+" existiert noch ein Freifeld.");
					}
					else {
						setMessageText("Für die Rubrik "+pKey.rubrik.toString().trim()+" existieren noch "+count+" Freifelder.");
					}
					return resp;
				}
			}
			// The delete runs even when no row matches; the message and journal entry are written
			// regardless.
			sql.executeUpdate("delete from rubrik where "+pKey.getWhereString(),
							new Object[]{pKey});
			setMessageText("Rubrik "+pKey.rubrik.toString().trim()+" gelöscht.");
			journalWorker.add("RBKPUT", opCode, pKey.getMandant(), pKey.getBucKr(), userID, pKey, data, null, 0, getMessageText());
			incCacheVersion(pKey.getMandant(),"StapelCache",true);
		}
		else {
			setReturnCode(98);
		}
		return resp;
	}

	/**
	 * Stapel-Bearbeitung.
	 * @param	b			Eingabepuffer für Parameter
	 * @param	opCode		Operation
	 * @return B2DataItem Antwort
	 * @throws	Exception		genereller Fehler
	 */
	private B2DataItem staput(B2ByteBuffer b, String opCode)
	throws Exception
	{
		B3MessagePutRequest req;
		B3MessagePutResponse resp;
		DtaStapelPKey pKey;
		DtaStapelData data;
		int count;

		req=(B3MessagePutRequest)MessageFactory.newPutReq(MessageFactory.putStapelReq, this);
		resp=(B3MessagePutResponse)MessageFactory.newPutResp(MessageFactory.putStapelResp);
		req.liesDich(b);
		pKey=(DtaStapelPKey)req.getPKeyZeile(0);
		data=(DtaStapelData)req.getDataZeile(0);
		if(opCode.equals("IWRT")||opCode.equals("IUPD")) {
			// Insert and update are both done as delete plus insert inside one transaction, so a
			// failed insert rolls back the delete as well.
			sql.beginTransaction();
			try {
				count=sql.executeUpdate("delete from stapel where mandant=? and haushalt=? and userid=? and modus=? and nummer=?",
								new Object[]{pKey.manHH,pKey.userid,pKey.modus,pKey.nummer});
				// IUPD writes only when a row was deleted, otherwise it returns code 1; IWRT
				// always inserts.
				if(count>0 || opCode.equals("IWRT")) {
					sql.executeUpdate("insert into stapel "+req.getInsertString(),new Object[]{req});
				}
				else {
					setReturnCode(1);
				}
				sql.commit();
				// The cache version is raised even when IUPD found nothing to replace.
				incCacheVersion(pKey.manHH.getMandant(),STAPEL_CACHENAME,true);
			} catch(Exception e) {
				sql.rollback();
				throw e;
			}
		}
		else if(opCode.equals("IDEL")) {
			if(pKey.nummer.isContentEmpty()) {
				if(data.zuordnung.isContentEmpty()) {
					// Haushalt "0000" deletes stack entries for inventory of every haushalt; any
					// other haushalt limits deletion to its own inventory.
					if(pKey.manHH.haushalt.getContent().equals("0000")) {
// Hauptstelle
						sql.executeUpdate("delete from stapel where mandant=? and userid=? and modus=? and exists (select 1 from inventar where stapel.mandant=inventar.mandant and stapel.nummer=inventar.nummer)",
							new Object[]{pKey.manHH.mandant,pKey.userid,pKey.modus});
					}
					else {
// Nur Inventar dieses Haushalts
						sql.executeUpdate("delete from stapel where mandant=? and userid=? and modus=? and exists (select 1 from inventar where stapel.mandant=inventar.mandant and inventar.haushalt=? and stapel.nummer=inventar.nummer)",
							new Object[]{pKey.manHH.mandant,pKey.userid,pKey.modus,pKey.manHH.haushalt});
					}
				}
				else {
					if(pKey.manHH.haushalt.getContent().equals("0000")) {
// Hauptstelle
						sql.executeUpdate("delete from stapel where mandant=? and userid=? and modus=? and zuordnung=? and exists (select 1 from inventar where stapel.mandant=inventar.mandant and stapel.nummer=inventar.nummer)",
							new Object[]{pKey.manHH.mandant,pKey.userid,pKey.modus,data.zuordnung});
					}
					else {
// Nur Inventar dieses Haushalts
						sql.executeUpdate("delete from stapel where mandant=? and userid=? and modus=? and zuordnung=? and exists (select 1 from inventar where stapel.mandant=inventar.mandant and inventar.haushalt=? and stapel.nummer=inventar.nummer)",
							new Object[]{pKey.manHH.mandant,pKey.userid,pKey.modus,data.zuordnung,pKey.manHH.haushalt});
					}
				}
			}
			else {
				// With a nummer given, the haushalt is not used; zuordnung narrows the delete only
				// when set.
				if(data.zuordnung.isContentEmpty()) {
					sql.executeUpdate("delete from stapel where mandant=? and nummer=? and userid=? and modus=?",
					new Object[]{pKey.manHH.mandant,pKey.nummer,pKey.userid,pKey.modus});
				}
				else {
					sql.executeUpdate("delete from stapel where mandant=? and nummer=? and userid=? and modus=? and zuordnung=?",
					new Object[]{pKey.manHH.mandant,pKey.nummer,pKey.userid,pKey.modus,data.zuordnung});
				}
			}
			incCacheVersion(pKey.manHH.getMandant(),STAPEL_CACHENAME,true);
		}
		else {
			setReturnCode(98);
		}
		return resp;
	}
}
