package de.ixnovo.Kai.client.inventar;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.MengeneinheitCache;
import de.ixnovo.Kai.cache.MusterCache;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.Kai.data.DtaHisDetail;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.springframework.stereotype.Component;

@Component
public class CtrlInventar extends SubCtrl {

	/**
	 * Initialisiere AnlBu
	 * @throws Exception
	 */
	private void initAnlBu(ContextInv contextInv) throws Exception {
		// All three contexts are cleared first, so with an uninitialized proxy they stay null and
		// hasAnlZuo keeps its old value.
		contextInv.contextAnlDlg = null;
		contextInv.contextAnlPKey = null;
		contextInv.contextAnlSKey = null;
		if( AnlBuProxy.getInstance().isInitialized() ) {
			// Mode 3 is the default; mode 1 needs context mode 2, a set application id, a dialog
			// connection and right 23.
			int mode = 3;
			if( contextInv.mode == 2 && !contextInv.inv.data.applid.isContentEmpty() &&
					AnlBuProxy.getInstance().canDialogVerbinden() && dc.user.granted(23) )
				mode = 1;
			// The "Export" context is tried only when the "Dialog" context could not be created;
			// if both fail, contextAnlPKey stays null and gets no mode or view.
			contextInv.contextAnlPKey = KaiClient.getInstance().getCtrlAnl().createAnlContext( contextInv.inv.pKey.manHH, null, true, false, false, false, 3, "Dialog", true, false, false );
			if( contextInv.contextAnlPKey == null )
				contextInv.contextAnlPKey = KaiClient.getInstance().getCtrlAnl().createAnlContext( contextInv.inv.pKey.manHH, null, true, false, false, false, 3, "Export", true, false, false );
			if( contextInv.contextAnlPKey != null ) {
				contextInv.contextAnlPKey.mode = mode;
				contextInv.contextAnlPKey.cadXml = CtrlAnl.createAnlXmlContext( "/anlbu/keyView.xml", true, contextInv.contextAnlPKey.mAtf );
			}
			contextInv.contextAnlSKey = KaiClient.getInstance().getCtrlAnl().createAnlContext( contextInv.inv.pKey.manHH, null, false, true, false, false, 1, "Dialog", true, false, false );
			if( contextInv.contextAnlSKey != null ) {
				contextInv.contextAnlSKey.mode = 1;
				contextInv.contextAnlSKey.cadXml = CtrlAnl.createAnlXmlContext( "/anlbu/searchView.xml", true, contextInv.contextAnlSKey.mAtf);
			}
			// Filling the key map needs a matching application id, a complete key and a dialog
			// connection. If contextAnlPKey stayed null above, key2Map receives a null map.
			if( contextInv.inv.data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID()) && CtrlAnl.isKeyComplete( contextInv.inv.pKey.manHH, contextInv.inv.data.anlkey.toString() ) &&
				AnlBuProxy.getInstance().canDialogVerbinden() ) {
				CtrlAnl.key2Map( contextInv.inv.data.anlkey.toString(), contextInv.contextAnlPKey.mAtf );
				
				// A dialog context is built only for a non-coupling record, or when GDPdU import
				// is possible.
				if( contextInv.inv.data.iskoppelnummer.isFalse() || AnlBuProxy.getInstance().canGDPdUImport() ) {
					contextInv.contextAnlDlg = KaiClient.getInstance().getCtrlAnl().createAnlContext( contextInv.inv.pKey.manHH, contextInv.inv, true, false, true, true, 0, "Dialog", false, true, true );
					contextInv.contextAnlDlg.formatDlg = true;
					contextInv.contextAnlDlg.mode = 3;
					CtrlAnl.key2Map( contextInv.inv.data.anlkey.toString(), contextInv.contextAnlDlg.mAtf );
					
					// die initiale Berechnung der normalen Felder
					contextInv.contextAnlDlg.formelParser.init( contextInv.contextAnlDlg.mAtf, contextInv.contextAnlDlg.formelFunctions );
					contextInv.contextAnlDlg.formelParser.computeAllFormeln(false);
					
					// The dialog context is kept only when the record is not a coupling number and
					// getAnl returns 0. Otherwise contextAnlDlg is reset to null and the status
					// line is set, empty for a coupling number or the proxy message otherwise.
					if( contextInv.inv.data.iskoppelnummer.isContentEmpty() && KaiClient.getInstance().getCtrlAnl().getAnl( contextInv.inv.pKey.manHH, contextInv.contextAnlDlg.mAtf ) == 0 ) {
						// clone() der Map für die Z-Felder
						Map<String,AnlTabField> mAtf = CtrlAnl.cloneAtfMap( contextInv.contextAnlDlg.mAtf, 2 );
						
						// die Berechnung nochmal durchführen
						contextInv.contextAnlDlg.formelParser.init( mAtf, contextInv.formelFunctions );
						contextInv.contextAnlDlg.formelParser.computeAllFormeln(false);
						
						// nur die Z-Felder mergen
						for( Map.Entry<String, AnlTabField> entry : mAtf.entrySet() )
							if( entry.getKey().startsWith("Z") )
								contextInv.contextAnlDlg.mAtf.put( entry.getKey(), entry.getValue() );
	
						// Only the Z-fields are taken over from the second computation; every
						// other key keeps the value from the first computation on the dialog map.
						contextInv.contextAnlDlg.cadXml = CtrlAnl.createAnlXmlContext( 
								"/anlbu/" + AnlBuProxy.getInstance().getApplID() + "/view.xml",  
								false, contextInv.contextAnlDlg.mAtf );
					} else {
						contextInv.contextAnlDlg = null;
						if( contextInv.inv.data.iskoppelnummer.isTrue() )
							contextInv.getWindow().setStatusText("");
						else
							contextInv.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
					}
				}
			}
			// hasAnlZuo is true only when the stored application id, trimmed, equals the proxy's
			// id.
			contextInv.hasAnlZuo.setContent( contextInv.inv.data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID()) );
		}
	}

	/**
	 * Lese alle Haupttypen des Mandanten aus dem Cache
	 */
	private void initHauptTyp( ContextInv context ) {
		// A single main type is prefilled only for new data (mode 1) with an empty field. The sub
		// types are then read for the possibly just-set main type, so initUnterTyp must run after
		// the prefill.
		context.htMap = dc.cacheManager.get(HTypenCache.class).getAll(context.inv.pKey.manHH, CacheFilterModes.FLAT);
		// Wenn neue Daten zu bearbeiten sind und nur ein HTyp existiert
		// fülle Feld
		if( context.mode == 1 && context.inv.data.hauptTyp.isContentEmpty() && context.htMap.size() == 1 )
			context.inv.data.hauptTyp.copyFrom(context.htMap.get(context.htMap.keySet().iterator().next()).pKey.haupttyp);
		initUnterTyp(context);
	}
	
	/**
	 * Lese alle Untertypen des Haupttyps aus dem Cache
	 */
	private void initUnterTyp( ContextInv context ) {
		context.utMap = dc.cacheManager.get(UTypenCache.class).getAll( KeyConverter.getHTypeKey(context.inv), CacheFilterModes.FLAT);
		if( context.mode == 1 && !context.inv.data.hauptTyp.isContentEmpty() && context.inv.data.unterTyp.isContentEmpty() && context.utMap.size() == 1 )
			context.inv.data.unterTyp.copyFrom(context.utMap.get(context.utMap.keySet().iterator().next()).pKey.untertyp);
	}
	
	/**
	 * Lessen aller Mengeneinheiten des Mandanten aus dem Cache
	 */
	private void initEinheit( ContextInv context ) {

		// Mengeneinheiten nur bei Neueingabe vorbelegen
		context.uniMap = dc.cacheManager.get(MengeneinheitCache.class).getAll(context.inv.pKey.manHH, CacheFilterModes.FLAT);
		if( context.mode == 1 ) {
			// For new data a quantity of zero becomes 1, except for numbers in the template range.
			// The unit is taken from a single entry, otherwise "STK" if it exists, otherwise left
			// empty.
			if( context.inv.data.menge.isContentZero() && !Methods.isInTemplateRange(context.inv.pKey.nummer.toString()) )
				context.inv.data.menge.fromExternalString("1");
			if( context.inv.data.einheit.isContentEmpty() ) {
				if( context.uniMap.size() == 1 ) {
					context.inv.data.einheit.copyFrom(context.uniMap.get(context.uniMap.keySet().iterator().next()).pKey.einheit);
				} else if( context.uniMap.containsKey("STK") ) {
					context.inv.data.einheit.setContent("STK");
				}
			}
		}
	}
	
	/**
	 * Lese alle Gebäude des Mandanten aus dem Cache
	 */
	private void initGebaeude( ContextInv context ) {
		context.gebMap = dc.cacheManager.get(GebaeudeCache.class).getAll(context.inv.pKey.manHH, CacheFilterModes.FLAT);
		// Location prefills run as a chain: building, then floor, then room. Each level reads its
		// cache with the key of the level just filled, and each skips numbers in the template
		// range.
		if( context.mode == 1 && context.inv.data.gebaeude.isContentEmpty() && context.gebMap.size() == 1 && !Methods.isInTemplateRange(context.inv.pKey.nummer.toString()) )
			context.inv.data.gebaeude.copyFrom(context.gebMap.get(context.gebMap.keySet().iterator().next()).pKey.gebaeude);
		initEtage(context);
	}
	
	/**
	 * Lese alle Etagen des Gebäudes aus dem Cache
	 */
	private void initEtage( ContextInv context ) {
		context.etaMap = dc.cacheManager.get(EtageCache.class).getAll( KeyConverter.getGebaudeKey(context.inv), CacheFilterModes.FLAT);
		if( context.mode == 1 && !context.inv.data.gebaeude.isContentEmpty() && context.inv.data.etage.isContentEmpty() && context.etaMap.size() == 1 && !Methods.isInTemplateRange(context.inv.pKey.nummer.toString()) )
			context.inv.data.etage.copyFrom(context.etaMap.get(context.etaMap.keySet().iterator().next()).pKey.etage);
		initRaum(context);
	}
	
	/**
	 * Lese alle Räume der Etage aus dem Cache
	 */
	private void initRaum( ContextInv context ) {
		context.rauMap = dc.cacheManager.get(RaumCache.class).getAll( KeyConverter.getEtageKey(context.inv), CacheFilterModes.FLAT);
		if( context.mode == 1 && !context.inv.data.etage.isContentEmpty() && context.inv.data.raum.isContentEmpty() && context.rauMap.size() == 1 && !Methods.isInTemplateRange(context.inv.pKey.nummer.toString()) )
			context.inv.data.raum.copyFrom(context.rauMap.get(context.rauMap.keySet().iterator().next()).pKey.raum);
	}
	
	/**
	 * Lese alle Organisationeinheiten des Mandanten aus dem Cache
	 */
	private void initOrgeinheit( ContextInv context ) {
		context.orgMap = dc.cacheManager.get(OrgeinheitCache.class).getAll(context.inv.pKey.manHH, CacheFilterModes.FLAT);
		// Same chain pattern for organisation unit and area: prefill only in mode 1, only with
		// exactly one entry, and never in the template range.
		if( context.mode == 1 && context.inv.data.orgEinheit.isContentEmpty() && context.orgMap.size() == 1 && !Methods.isInTemplateRange(context.inv.pKey.nummer.toString()) )
			context.inv.data.orgEinheit.copyFrom(context.orgMap.get(context.orgMap.keySet().iterator().next()).pKey.orgeinheit);
		initBereich(context);
	}
	
	/**
	 * Lesen alle Bereiche der Organisationseinheit aus dem Cache
	 */
	private void initBereich( ContextInv context ) {
		context.berMap = dc.cacheManager.get(BereichCache.class).getAll( KeyConverter.getOrgeinheitKey(context.inv), CacheFilterModes.FLAT);
		if( context.mode == 1 && !context.inv.data.orgEinheit.isContentEmpty() && context.inv.data.bereich.isContentEmpty() && context.berMap.size() == 1 && !Methods.isInTemplateRange(context.inv.pKey.nummer.toString()) )
			context.inv.data.bereich.copyFrom(context.berMap.get(context.berMap.keySet().iterator().next()).pKey.bereich);
	}
	
	/**
	 * Liste aller Änderungen eines Inventars abfragen
	 */
	private ArrayList<DtaHisDetail> getHistoryDetails( DtaHis dtaHis ) {
		ArrayList<DtaHisDetail> result = new ArrayList<DtaHisDetail>();
		B3MessageQryRequest req = MessageFactory.newQryReq( MessageFactory.qryHisDetailReq );
		B3MessageQryResponse resp = MessageFactory.newQryResp( MessageFactory.qryHisDetailResp );
		req.sKey.copyFrom(dtaHis.pKey);
		// The start token is the largest int value.
		req.token.setContent("2147483647");
		int returnCode = dc.con.anfragen3("HIDQRY", "IQRY", req, resp);
		// Paging: a page is read while the return code is 0 and rows arrive. A page shorter than
		// the row array is the last one, otherwise the response token starts the next request. A
		// failing call simply ends the loop and returns the rows read so far.
		while( returnCode == 0 && resp.count.getContent() != 0 ) {
			for( int i = 0; i < resp.count.getContent(); i++ ) {
				DtaHisDetail dta = new DtaHisDetail();
				dta.copyFrom(resp.getZeile(i));
				result.add(dta);
			}
			if( resp.count.getContent() < resp.zeile.length )
				break;
			else
				req.token.copyFrom(resp.token);
			returnCode = dc.con.anfragen3("HIDQRY", "IQRY", req, resp);
		}
		return result;
	}
	
	/**
	 * The pattern result is cached under the plain concatenation of mandant, bucKr, main and sub
	 * type. For example, "1"+"23" and "12"+"3" give the same key. A non-zero return code throws
	 * before anything is put in the cache, so a failed read is never cached.
	 */
	public static Map<String,DtaInv> getMuster( B2Connection con, String mandant, String bucKr, String hauptTyp, String unterTyp, 
			boolean withInventarStack ) {
		Map<String,DtaInv> m = (Map<String, DtaInv>) CacheManager.getCache(MusterCache.class, 0).get(mandant + bucKr + hauptTyp + unterTyp );
		if( m == null ) {
			m = new LinkedHashMap<String, DtaInv>();
			B3MessageQryRequest req = MessageFactory.newQryReq( MessageFactory.qryMusReq );
			B3MessageQryResponse resp = MessageFactory.newQryResp( MessageFactory.qryInvResp );
			((DtaUTypePKey)req.sKey).hauptTypeKey.manHH.mandant.setContent(mandant);
			((DtaUTypePKey)req.sKey).hauptTypeKey.manHH.haushalt.setContent(bucKr);
			((DtaUTypePKey)req.sKey).hauptTypeKey.haupttyp.setContent(hauptTyp);
			((DtaUTypePKey)req.sKey).untertyp.setContent(unterTyp);
			int rc = con.anfragen3("MUSQRY", "IQRY", req, resp);
			while(  rc == 0 && resp.count.getContent() != 0 ) {
				for( int i = 0; i < resp.count.getContent(); i++ ) {
					DtaInv dta = new DtaInv();
					dta.copyFrom(resp.getZeile(i));
					m.put(dta.pKey.nummer.toString(), dta);
				}
				if( resp.count.getContent() < resp.zeile.length )
					break;
				else
					req.token.copyFrom(resp.token);
				rc = con.anfragen3("MUSQRY", "IQRY", req, resp);
			}
			if( rc != 0 )
				throw new RuntimeException(con.getMessage());
			CacheManager.getCache(MusterCache.class, 0).put(mandant + bucKr + hauptTyp + unterTyp, m );
		}
		if( withInventarStack ) {
			// The inventory stack entries come first. When both the stack and the pattern map are
			// non-empty, a separator entry "@-" is keyed by the upper template range bound. The
			// cached map itself is left unchanged because a new map is built.
			Map mMuster = new LinkedHashMap(DialogController.getInstance().getInventarStack());
			if( mMuster.size() > 0 && m.size() > 0 )
				mMuster.put(Methods.getTemplateRange()[1], "@-");
			mMuster.putAll(m);
			return mMuster;
		}
		return m;
	}
	
	/**
	 * Liste aller Inventare
	 */
	public String queryAllInventare( B2ProgressBar sender, Object[] params) throws Exception {
		// params[0] must be a ContextInvQry and params[1] a non-null object whose class name
		// selects the number formatter.
		InvNumFormatterFactory.getInstance().setFormatter(params[1].getClass().getName());
		
		ContextInvQry contextInvQry = (ContextInvQry) params[0];
		sender.setProgressRange(contextInvQry.listedRecordCount, contextInvQry.totalRecordCount);
		sender.setProgressValue(contextInvQry.listedRecordCount);
		int rc;
		String op;
		B3MessageQryRequest req;
		// Batch queries choose STQM for pattern search, STQA for search type A and STQY otherwise;
		// a normal query always uses IQRY with invSKey01.
		boolean isMuster = contextInvQry.suchArt.getContent().trim().equals(SuchArt.M.getCaption() );
		if( contextInvQry.isStapel ) {
			req = MessageFactory.newQryReq(MessageFactory.qryInvStapelReq);
			req.sKey.copyFrom( dc.user.getManHH());
			op="STQY"; // Stapelabfrage
			if( isMuster )
				op="STQM";
			else if( contextInvQry.suchArt.getContent().trim().equals(SuchArt.A.getCaption() ) )
				op="STQA";
		} else {
			req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
			req.sKey.copyFrom( contextInvQry.invSKey01);
			op = "IQRY";
		}
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
		req.token.copyFrom(contextInvQry.token);
		rc = dc.con.anfragen3("INVQRY",op, req, resp);
		// The read stops when free memory falls below 32000000 bytes (checked before each
		// request), on cancellation, or once more than 1000 results are held. The result is then
		// reported as aborted only for low memory or cancellation.
		boolean lowMem = !B2Utils.checkMemory(0,32000000L,true);
		// Details are opened for new lines only when every detail line was already open and at
		// least one exists; lines without free items never go into detailLines.
		boolean allDetailsOpen = contextInvQry.openLines.size() == contextInvQry.detailLines.size() && contextInvQry.openLines.size() > 0;
		while( rc == 0 && resp.count.getContent() > 0 && !sender.isCancelled() && !lowMem ) {
			for( int i = 0; i < resp.count.getContent(); i++ ) {
				DtaInv inv = (DtaInv) resp.getZeile(i).clone();
				Map<String,FreeItem> m = FidMethods.removeEmptyFreeItems(FidMethods.getFreeItems(dc.cacheManager, inv, null ));
				if( m.size() > 0 ) {
					contextInvQry.detailLines.add( inv );
					if( allDetailsOpen ) {
						contextInvQry.openLines.add( inv );
						contextInvQry.result.put(inv, FidMethods.sortAndFilterFreeItems( inv, m ));
					} else {
						contextInvQry.result.put(inv, null);
					}
				} else {
					contextInvQry.result.put(inv, null);
				}
			}
			sender.setProgressValue(contextInvQry.result.size());
			if( contextInvQry.result.size() > 1000 )
				break;
			else
				req.token.copyFrom(resp.token);
			lowMem = !B2Utils.checkMemory(0,32000000L,true);
			rc = dc.con.anfragen3("INVQRY",op,req,resp);
		}
		contextInvQry.listedRecordCount = contextInvQry.result.size();
		// The "more" button appears when the last page was full. The token is saved so the next
		// call continues from there.
		contextInvQry.showMoreButton = resp.count.getContent() == resp.zeile.length;
		contextInvQry.token.copyFrom(resp.token);
		if( rc == 0) {
			if( lowMem || sender.isCancelled() )
				return "Abfrage abgebrochen. " + contextInvQry.listedRecordCount + " Inventare gelesen.";
			else
				return "Abfrage durchgef\u00fchrt. " + contextInvQry.listedRecordCount + " Inventare gelesen.";
		} else
			return dc.con.getMessage();
	}
}
