package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvTmp;
import de.ixnovo.Kai.data.DtaInvTmpData;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaZaehlListeData;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.pojo.User;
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

/**
 * Diese Klasse implementiert die eigentliche Geschaeftslogik
 */
public class Application extends AbstractApplication implements B3MessageListener {
    private AbstractSql sql;

    private B2DataItem invtmpget(B2ByteBuffer b,String opCode,String userID) throws Exception {
	ResultSet rs, rsZl, rsInv, rsErg, rsView;
	
    B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvTmpReq,this);
    B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
    
    req.liesDich(b);
    
    // The formatter must be set for this client/budget before the number's formatter is used for
    // validation.
    setInvNumFormatter(((DtaZaehlListePKey)req.pKey).gangkey.abikey.manHH);
    
    if(opCode.equals("IANZ") || opCode.equals("IANI")) {
	    IInvNumFormatter invnumF=(IInvNumFormatter)((DtaZaehlListePKey)req.pKey).nummer.getFormatter();
	    if(!invnumF.isValidInvNr(((DtaZaehlListePKey)req.pKey).nummer.toString().trim())) {
	    	//Inventarnummer entspricht nicht der Formatierungsvorschrift
	    	setMessageText(invnumF.getLastError());
	    	// Return code 96 marks an inventory number that fails the client's format rules; 98
	    	// below marks an unknown opCode, 1 not found, 2 missing permission.
	    	setReturnCode(96);
	    	return resp;
	    }	    

    	rs=sql.executeQuery("select " + 
			resp.data.getSelectString() + 
			" from inventartmp where " + 
			req.pKey.getWhereString(),
			new Object[] {req.pKey });

	 	try {
	 		// An existing inventartmp row takes precedence: it is returned as is and neither the
	 		// count list nor the result list is consulted.
	 		if (rs.next()) {
	 			//Inventar-Tmp-Puffer nummer schon aufgeholt
	 			DtaInvPKey dtaInvPKey;
	 			DtaInvTmpData dtaInvTmpData=(DtaInvTmpData)resp.data;

	 			dtaInvTmpData.setContent(rs);
	 			dtaInvPKey=new DtaInvPKey();
	 			dtaInvPKey.manHH.copyFrom(((DtaZaehlListePKey)req.pKey).gangkey.abikey.manHH);
				//Berechtigung fuer das Inventar pruefen
	 			if(!checkBerechtigungInventar(userID,dtaInvPKey,dtaInvTmpData)) {
	 				setReturnCode(2);
	 				return resp;
	 			}
	 		}
	 		else {
	 			DtaZaehlListeData dta=new DtaZaehlListeData();
	 			DtaZaehlListePKey pKey=(DtaZaehlListePKey)req.pKey;
	
	 			if(opCode.equals("IANZ")) {
	 				//Zaehldaten aus der Zaehlliste holen
	 				rsZl=sql.executeQuery("select "+
				 		dta.getSelectString()+
					 	" from zaehlliste where "+
					 	pKey.getWhereString(),
						new Object[] {pKey });				
	
	 				try {
		 				if(rsZl.next()) {
		 					DtaInvPKey dtaInvPKey;
		 					DtaInvTmpData dtaInvTmpData;
		
			 				dta.setContent(rsZl);
			 				
			 				//Daten aus Inventar holen
			 				dtaInvPKey=new DtaInvPKey();
			 				dtaInvPKey.manHH.copyFrom(pKey.gangkey.abikey.manHH);
			 				dtaInvPKey.nummer.copyFrom(pKey.nummer);
			 				dtaInvTmpData=(DtaInvTmpData)resp.data;

			 				rsInv=sql.executeQuery("select "+
							 	dtaInvTmpData.getSelectString()+
							 	" from inventar_view where "+
							 	dtaInvPKey.getWhereString(),
								new Object[] {dtaInvPKey });			 				


			 				try {
								if(!rsInv.next()) {
					 				setReturnCode(1);
					 				setMessageText("Inventur-Daten zu Inventar "+dtaInvPKey.nummer.toString()+" nicht gefunden.");					
								}
								else {
									dtaInvTmpData.setContent(rsInv);
									//die Ist-Daten ueberschreiben die Soll-Daten, sofern vorhanden
									if(dta.istgebaeude.isContentEmpty()) {
										dtaInvTmpData.gebaeude.copyFrom(dta.sollgebaeude);
										dtaInvTmpData.etage.copyFrom(dta.solletage);
										dtaInvTmpData.raum.copyFrom(dta.sollraum);
										dtaInvTmpData.menge.copyFrom(dta.sollmenge);
									}
									else {
										dtaInvTmpData.gebaeude.copyFrom(dta.istgebaeude);
										dtaInvTmpData.etage.copyFrom(dta.istetage);
										dtaInvTmpData.raum.copyFrom(dta.istraum);
										dtaInvTmpData.menge.copyFrom(dta.istmenge);
									}

									// The unit always comes from the count list, whichever branch
									// supplied the location.
									dtaInvTmpData.einheit.copyFrom(dta.einheit);

									//Berechtigung pruefen
									if (!checkBerechtigungInventar(userID,dtaInvPKey,dtaInvTmpData)) {
										setReturnCode(2);
										return resp;
									}									
								}
							} finally {
								sql.close(rsInv);
							}
		 				}
		 				else {
		 					setReturnCode(1);
		 	 				setMessageText("Z\u00e4hldaten zu Inventar "+pKey.nummer.toString()+" nicht gefunden.");
		 				}	 				
	 				} finally {
	 					sql.close(rsZl);
	 				}
	 			}
	 			else if(opCode.equals("IANI")) {
	 				//Die Ergebnisliste wird zuerst im Gang selbst durchsucht (ohne chkabgang 'U'),
	 				//ersatzweise im Gang 000.
	 				DtaErgListe dtaErgListe=new DtaErgListe();

	 				dtaErgListe.pKey.abikey.copyFrom(pKey.gangkey.abikey);
	 				dtaErgListe.pKey.gangnr.copyFrom(pKey.gangkey.gangnr);
	 				dtaErgListe.pKey.nummer.copyFrom(pKey.nummer);

 					// First lookup ignores rows with chkabgang 'U' in the aisle itself; the
 					// fallback search in aisle 000 below has no such filter.
 					rsErg=sql.executeQuery("select "+
						dtaErgListe.data.getSelectString()+
						" from ergebnisliste where "+
						dtaErgListe.pKey.getWhereString() + 
						" and chkabgang<>'U'",
						new Object[] {dtaErgListe.pKey });

 					try {
 						boolean exists=rsErg.next();

 						if(!exists) {
 							// The first result set is closed before rsErg is reassigned; the
 							// finally block then closes only the second one.
 							sql.close(rsErg);
		 					//ersatzweise im Gang 000 suchen
	 						dtaErgListe.pKey.gangnr.setContent("000");
	 						rsErg=sql.executeQuery("select "+
	 							dtaErgListe.data.getSelectString()+
	 							" from ergebnisliste where "+
	 							dtaErgListe.pKey.getWhereString(),
	 							new Object[] {dtaErgListe.pKey });
	 						exists=rsErg.next();
	 					}

 						if(exists) {
			 				dtaErgListe.data.setContent(rsErg);
			 				
			 				//Daten aus Inventar holen
			 				DtaInvTmp dtaInvTmp=new DtaInvTmp();
			 				dtaInvTmp.pKey.copyFrom(pKey);

					 		rsView=sql.executeQuery("select "+
							 	dtaInvTmp.data.getSelectString()+
							 	" from inventar_view where mandant=? and haushalt=? and nummer=?",
							 	new Object[] {dtaInvTmp.pKey.gangkey.abikey.manHH, dtaInvTmp.pKey.nummer });
					 		
					 		try {
								if(rsView.next()) {
									dtaInvTmp.data.setContent(rsView);			 				

					 				DtaInvPKey dtaInvPKey=new DtaInvPKey();
					 				dtaInvPKey.manHH.copyFrom(pKey.gangkey.abikey.manHH);
					 				
					 				DtaInvTmpData dtaInvTmpData=new DtaInvTmpData();
					 				// A separate copy of the raw view row is kept for the
					 				// permission check, because dtaInvTmp.data is overwritten with
					 				// the result-list values below.
					 				dtaInvTmpData.setContent(rsView);
						
									//die IST-Daten aus der Ergebnisliste
					 				dtaInvTmp.data.gebaeude.copyFrom(dtaErgListe.data.gebaeude);
					 				dtaInvTmp.data.etage.copyFrom(dtaErgListe.data.etage);
					 				dtaInvTmp.data.raum.copyFrom(dtaErgListe.data.raum);
					 				dtaInvTmp.data.menge.copyFrom(dtaErgListe.data.menge);
									dtaInvTmp.data.einheit.copyFrom(dtaErgListe.data.einheit);
									//Abgangskennzeichen und -grund nur bei Abgangsart "A" uebernehmen
									if(dtaErgListe.data.chkabgang.toString().equals("A")) {
										dtaInvTmp.data.kzAbgang.copyFrom(dtaErgListe.data.chkabgang);
										dtaInvTmp.data.grundabgang.copyFrom(dtaErgListe.data.grundabgang);
									}
									else {
										dtaInvTmp.data.kzAbgang.setContent("");
										dtaInvTmp.data.grundabgang.setContent("");
									}
									// The departure date is always cleared, even when kzAbgang "A"
									// is taken over.
									dtaInvTmp.data.datumAbgang.setContent("");

									// The inventartmp row is written and the photo copied before
									// the permission check, so a refused user still leaves the
									// buffered row behind.
									sql.executeUpdate("insert into inventartmp "+dtaInvTmp.getInsertString(),
										new Object[] {dtaInvTmp });
									//Das Auto-Foto umkopieren
									copyFoto(dtaInvTmp.pKey);
				 								 				
				 					//Berechtigung pruefen
				 					if (!checkBerechtigungInventar(userID,dtaInvPKey,dtaInvTmpData)) {
				 						// On refused permission the data is still copied into the
				 						// response, unlike the other paths, which return return
				 						// code 2 with resp.data as filled so far.
				 						resp.data.copyFrom(dtaInvTmp.data);
				 						setReturnCode(2);
				 						return resp;
				 					}
									resp.data.copyFrom(dtaInvTmp.data);
								}
								else {
					 				setReturnCode(1);
	 								setMessageText("Inventar "+((DtaZaehlListePKey)req.pKey).nummer.toString()+" nicht gefunden.");					
								}
							} finally {
								sql.close(rsView);
				 			}						
	 					}
	 					else {
			 				setReturnCode(1);
			 				setMessageText("Inventur-Daten zu Inventar "+dtaErgListe.pKey.nummer.toString()+" nicht gefunden.");
	 					}	 				
 					} finally {
 						sql.close(rsErg);
 					}
	 			}
			}
		} finally {
			sql.close(rs);
		}
    }
    else {
    	setReturnCode(98);
    }
    
    return resp;
}

	private B2DataItem invtmpput(B2ByteBuffer b,String opCode,String userID) throws Exception {
		B3MessagePutRequest req=MessageFactory.newPutReq(MessageFactory.putInvTmpReq,this);
		B3MessagePutResponse resp=MessageFactory.newPutResp(MessageFactory.putInvTmpResp);

		req.liesDich(b);

		setInvNumFormatter(((DtaZaehlListePKey)req.getPKeyZeile(0)).gangkey.abikey.manHH);

		if(opCode.equals("IWRI")) {
			//Inventur-Daten schreiben
			DtaZaehlListePKey pKey;
			DtaInvTmpData dta;
			DtaInvTmp dtaInvTmp;
			User user;

			pKey=(DtaZaehlListePKey)req.getPKeyZeile(0);
			dta=(DtaInvTmpData)req.getDataZeile(0);

			user=getUser(pKey.gangkey.abikey.manHH.mandant.toString().trim(),userID);
			
			// A null result means insertInventarTmp has already set the return code and message,
			// so the empty response is sent back.
			dtaInvTmp=insertInventarTmp(user,opCode,pKey,dta);
			if(dtaInvTmp==null)
				return resp;

			//zurueckliefern der evtl. korrigierten Werte
			((DtaInvTmp)resp.data).pKey.copyFrom(dtaInvTmp.pKey);
			((DtaInvTmp)resp.data).data.copyFrom(dtaInvTmp.data);
		} else if (opCode.equals("IUPI")
			|| opCode.equals("IUPN")
			|| opCode.equals("CHKI")
			|| opCode.equals("CHKN")) {
			// Inventurdaten pruefen und in inventartmp aendern bzw. (nur IUPI) neu anlegen
			DtaZaehlListePKey invTmpPKey;
			DtaInvTmpData invTmpData;
			DtaInvTmpData oldInvTmpData;
			DtaInvPKey invPKey;
			DtaInvData invData;
			DtaInvData origInvData;
			DtaInvData oldInvData; 
			boolean insertTmpRecord;
			User user;

			invTmpPKey=(DtaZaehlListePKey)req.getPKeyZeile(0);
			invTmpData=(DtaInvTmpData)req.getDataZeile(0);

			//Fremdschluessel pruefen fuer Eintrag in inventartmp oder inventar
			if(!checkFremdschluessel(opCode,invTmpPKey,invTmpData)) {
				((DtaInvTmp)resp.data).pKey.copyFrom(invTmpPKey);
				((DtaInvTmp)resp.data).data.copyFrom(invTmpData);
				return resp;
			}

			// Only IUPI may create a new inventartmp row; the other opCodes require an existing
			// row and fail with return code 1.
			insertTmpRecord=false;
			origInvData=null;

			//Inventurtmp-Daten holen
			oldInvTmpData=new DtaInvTmpData();
			ResultSet rs=sql.executeQuery("select "+oldInvTmpData.getSelectString()+
				"from inventartmp where "+invTmpPKey.getWhereString(),
				new Object[] {invTmpPKey });
			
			try {
				if(rs.next()) {
					oldInvTmpData.setContent(rs);
				}
				else {
					// Nicht vorhanden. Neuer Record muss geschrieben werden
					if(opCode.equals("IUPI")){
						//IUPI ohne Eintrag in inventartmp
						insertTmpRecord=true;

						// Inhalt wie Originaldaten
						origInvData=new DtaInvData();
						// Clearing the db field name keeps fremdschluessel out of the select, so
						// it is not read from inventar.
						origInvData.fremdschluessel.setDbFieldName(null);
		
						ResultSet rsInv=sql.executeQuery("select "+origInvData.getSelectString()+
							" from inventar where mandant=? and nummer=?",
							new Object[] {invTmpPKey.gangkey.abikey.manHH.mandant, invTmpPKey.nummer });
						
						try {
							if(rsInv.next()) {
								origInvData.setContent(rsInv);
								
								//Tmp-Daten mit den Originaldaten vorbelegen, eine Menge von null aus der Eingabe uebernehmen
								oldInvTmpData.copyFrom(origInvData);
								// A zero quantity entered by the user wins over the original
								// quantity, which would otherwise be used as old value for the
								// checks.
								if(invTmpData.menge.isContentZero())
									oldInvTmpData.menge.copyFrom(invTmpData.menge);
							}
							else {
								setMessageText("Inventargut "+invTmpPKey.nummer.toString().trim()
									+ " nicht vorhanden.");
								setReturnCode(1);
								((DtaInvTmp)resp.data).pKey.copyFrom(invTmpPKey);
								((DtaInvTmp)resp.data).data.copyFrom(invTmpData);
								return resp;			
							}
						} finally {
							sql.close(rsInv);
						}						
					}
					else {
						// Ohne Eintrag in inventartmp nur bei IUPI zulaessig
						setMessageText("Inventargut "+invTmpPKey.gangkey.abikey.abinummer.toString().trim()
								+"/"+ invTmpPKey.gangkey.gangnr.toString().trim()+
								"/"+invTmpPKey.nummer.toString().trim()+" nicht vorhanden.");
							setReturnCode(1);
							((DtaInvTmp)resp.data).pKey.copyFrom(invTmpPKey);
							((DtaInvTmp)resp.data).data.copyFrom(invTmpData);
							return resp;			
					}
				}
			} finally {
				sql.close(rs);
			}
			
			//INV-PKey aus dem Tmp-Schluessel bilden
			invPKey=new DtaInvPKey();
			invPKey.manHH.copyFrom(invTmpPKey.gangkey.abikey.manHH);
			invPKey.nummer.copyFrom(invTmpPKey.nummer);

			//die Eingabedaten als Inventardaten uebernehmen
			invData=new DtaInvData();
			invData.copyFrom(invTmpData);

			// For IUPI without a tmp row, the original data was already loaded above and is
			// reused; otherwise it is loaded here and stays null if inventar has no row.
			if(origInvData==null) {
				//Originaldaten holen
				origInvData=new DtaInvData();
				origInvData.fremdschluessel.setDbFieldName(null);

				rs=sql.executeQuery("select "+origInvData.getSelectString()+
					" from inventar where mandant=? and nummer=?",
					new Object[] {invTmpPKey.gangkey.abikey.manHH.mandant, invTmpPKey.nummer });
				
				try {
					if(rs.next()){
						origInvData.setContent(rs);
					}
					else {
						origInvData=null;
					}
				} finally {
					sql.close(rs);
				}
			}
			
			//Vergleichsdaten fuer die Pruefung
			oldInvData=new DtaInvData();
			// CHKI validates against the original inventar data, all others against the buffered
			// tmp data; for CHKI origInvData must not be null here.
			if(opCode.equals("CHKI"))
				//oldInvData wurden aus Original befuellt
				oldInvData.copyFrom(origInvData);
			else
				//oldInvData wurden schon aus oldInvTmpData herangezogen
				oldInvData.copyFrom(oldInvTmpData);
			
			//user aus mandant und user_id ermitteln
			user=getUser(invPKey.manHH.mandant.toString().trim(),userID);

			//Formelfelder neu berechnen
			updateFormelFelder(user,invPKey,invData,null,true);

			//Pruefungen
			if(validateInvData(user,invPKey,invData,invPKey,oldInvData,opCode,insertTmpRecord)) {
				//Domainen-Pruefungen sind i.O. gelaufen
				
				//geprueften Inhalt uebernehmen
				invTmpData.copyFrom(invData);

				if(insertTmpRecord) {
					//noch kein Eintrag in inventartmp, also insert
					DtaInvTmp dtaInvTmp=new DtaInvTmp();
					dtaInvTmp.pKey.copyFrom(invTmpPKey);
					dtaInvTmp.data.copyFrom(invTmpData);

					// The insert must affect exactly one row; otherwise CHKI/CHKN copy the photo,
					// the others delete it, and the request fails.
					if(sql.executeUpdate("insert into inventartmp "+dtaInvTmp.getInsertString(),new Object[] {dtaInvTmp }) !=1) {
						//Auto-Foto loeschen bzw. bei CHKI/CHKN umkopieren
						if(opCode.equals("CHKI") || opCode.equals("CHKN"))
							copyFoto(invTmpPKey);
						else
							deleteFoto(invTmpPKey);
						
						setMessageText("Inventargut "+invTmpPKey.gangkey.abikey.abinummer.toString().trim()
							+"/"+ invTmpPKey.gangkey.gangnr.toString().trim()+
							"/"+invTmpPKey.nummer.toString().trim()+" kann nicht angelegt werden.");
						setReturnCode(1);
						((DtaInvTmp)resp.data).pKey.copyFrom(dtaInvTmp.pKey);
						((DtaInvTmp)resp.data).data.copyFrom(dtaInvTmp.data);
						return resp;			
					}
				}
				else {
					// wenn wir im Updatemodus sind, vergleichen, ob sich der Datenbestand geaendert hat
					if(!invTmpData.isContentEqual(oldInvTmpData)) {
						if(sql.executeUpdate("update inventartmp set "+invTmpData.getUpdateString()+" where "+invTmpPKey.getWhereString(),
								new Object[] {invTmpData, invTmpPKey }) ==1) {
							// ausser bei CHKI oder CHKN das Auto-Foto loeschen
							if(!opCode.equals("CHKI") && !opCode.equals("CHKN"))
								deleteFoto(invTmpPKey);
							
							setMessageText("Inventargut "+invTmpPKey.gangkey.abikey.abinummer.toString().trim()
								+"/"+ invTmpPKey.gangkey.gangnr.toString().trim()+
								"/"+invTmpPKey.nummer.toString().trim()+" ge\u00e4ndert.");
						}
						else {
							setMessageText("Update-Fehler.");							
							setReturnCode(1);
						}
					}
				}
			}
			else {
				// Domainen-Pruefungen sind nicht i.O. gelaufen.
				// also Datensatz nicht speichern
				setReturnCode(1);
				// Even on failed checks the corrected values are returned so the client can show
				// them.
				invTmpData.copyFrom(invData);
			}
			
			// aufgeholten Datensatz wieder zurueckliefern 
			((DtaInvTmp)resp.data).pKey.copyFrom(invTmpPKey);
			((DtaInvTmp)resp.data).data.copyFrom(invTmpData);
			return resp;
		} else if (opCode.equals("IUPL")) {
			// uebergebenen Datensatz in inventartmp einfuegen
			DtaInvTmp invtmp;

			invtmp=new DtaInvTmp();
			invtmp.pKey.copyFrom(req.getPKeyZeile(0));
			invtmp.data.copyFrom(req.getDataZeile(0));
			// IUPL inserts the given row unchecked and ignores the update count.
			sql.executeUpdate("insert into inventartmp "+invtmp.getInsertString(), new Object[] {invtmp });

			//Auto-Foto loeschen
			deleteFoto(invtmp.pKey);
		} else
			setReturnCode(98);
		return resp;		
	}

	private B2DataItem rlstqry(B2ByteBuffer b,String opCode) throws Exception {
	    ResultSet rs;
	    
    	B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryRlstReq,this);
    	B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryRlstResp);
        
        req.liesDich(b);
        
        if(opCode.equals("IQRY")) {
        	String token = req.token.toString();
        	// The token is read as fixed-width paging cursor: chars 0-10 gebaeude, 10-14 etage,
        	// 14-20 raum; a token shorter than 20 chars throws StringIndexOutOfBoundsException.
        	String g = token.substring(0,10);
        	String e = token.substring(10,14);
        	String r = token.substring(14,20);
        	int count;
        	
	    	// Keyset paging: the nested OR selects only rows strictly after (gebaeude, etage,
	    	// raum) of the token, so the ORDER BY from getSelectSuffix must use the same column
	    	// order or rows are skipped or repeated.
	    	rs=sql.executeQuery("select "+
				resp.getSelectString()+
				"from raumliste where ("+
				req.sKey.getWhereString()+") and (gebaeude>? or (gebaeude=? and (etage>? or (etage=? and raum>?)))) "+
				sql.getSelectSuffix("mandant, haushalt, abinummer, gangnr, gebaeude, etage, raum",-1),
				new Object[] { req.sKey, g, g, e, e, r });
	    	
	    	try {
	    		// Reads at most resp.zeile.length rows; stops early when the result set is
	    		// exhausted, so count is the number of filled lines.
	    		for(count=0;count<resp.zeile.length && rs.next();count++) {
	    			resp.getZeile(count).setContent(rs);
	    			DtaRaumListe dta = (DtaRaumListe)resp.getZeile(count);
	    			// The token is overwritten on each row, so after the loop it holds the key of
	    			// the last row returned and serves as cursor for the next request.
	    			resp.token.setContent(dta.pKey.gebaeude.toString()+dta.pKey.etage.toString()+dta.pKey.raum.toString());
	    		}
	    		resp.count.setContent(count);
	    	} finally {
	    		sql.close(rs);
	    	}
        }
        else
        	setReturnCode(98);
        
        return resp;
     }
}
