package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.cache.ZaehllisteCache;
import de.ixnovo.Kai.data.DtaDownloadSuppRequest;
import de.ixnovo.Kai.data.DtaDownloadSuppResponse;
import de.ixnovo.Kai.data.DtaErgListePKey;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaSupportPackage;
import de.ixnovo.Kai.data.DtaSupportPackageRequest;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Application extends AbstractApplication implements B3MessageListener
{
	public final static String ZAEHLLISTE_CACHENAME = ZaehllisteCache.class.getSimpleName();
	private Properties serverProperties;
	private AbstractSql sql;
	private JournalWorker journalWorker;
	private static Map<String, Thread> supportPackagerThreads;

	/**
	 * Supportete Operationen: TAKE, IUPD
	 **/
	private B2DataItem elstput(B2ByteBuffer b, String opCode, String userID) throws Exception
	{
		B3MessagePutRequest req  = (B3MessagePutRequest)MessageFactory.newPutReq(MessageFactory.putElstReq,this);
		B3MessagePutResponse resp = (B3MessagePutResponse)MessageFactory.newPutResp(MessageFactory.putElstResp);
		req.liesDich(b);

		if (opCode.equals("IUPD"))
		{
			setInvNumFormatter(((DtaErgListePKey)req.getPKeyZeile(0)).abikey.manHH);
			if (sql.executeUpdate("update ergebnisliste set "+req.getDataZeile(0).getUpdateString()+" where "+req.getPKeyZeile(0).getWhereString(),
				new Object[] {req.getDataZeile(0), req.getPKeyZeile(0)})!=1)
			{
				setMessageText("Update-Fehler.");
				setReturnCode(1);
				return resp;
			}
			setMessageText("Ergebnis für Inventar "+((DtaErgListePKey)req.getPKeyZeile(0)).nummer.toString().trim()+" geändert.");
			resp.data.copyFrom(req.getDataZeile(0));
		}
		else if (opCode.equals("TAKE"))
		{
			setInvNumFormatter(((DtaErgListePKey)req.getPKeyZeile(0)).abikey.manHH);
			DtaErgListePKey dtaElPKey = (DtaErgListePKey)req.getPKeyZeile(0);
			// Aktuelles Inventar lesen
			DtaInv inv = new DtaInv();
			inv.pKey.manHH.copyFrom(dtaElPKey.abikey.manHH);
			inv.pKey.nummer.copyFrom(dtaElPKey.nummer);
			ResultSet rsInv=sql.executeQuery("select "+inv.data.getSelectString()+" from inventar_view where "+inv.pKey.getWhereString(), new Object[] {inv.pKey});
			try
			{
				if (rsInv.next())
					inv.data.setContent(rsInv);
				else
				{
					setReturnCode(1);
					setMessageText("Inventar nicht gefunden.");
					return resp;
				}
				// Schlüssel der bisherigen Inventur-Zuordnung des Inventars
				DtaErgListePKey dtaOrigElPKey = (DtaErgListePKey)dtaElPKey.clone();
				dtaOrigElPKey.abikey.abinummer.copyFrom(inv.data.abinummer);
				// Bisherige Zuordnung ignorieren
				if (!dtaOrigElPKey.abikey.abinummer.isContentEmpty())
				{
					if (sql.executeUpdate("update ergebnisliste set chkignore='X' where "+dtaOrigElPKey.getWhereString(), new Object[] {dtaOrigElPKey})==1)
					{
						// Kennzeichen zurücksetzen
						sql.executeUpdate("update ergebnisliste set chkfertig=' ', chkauswahl=' ' where mandant=? and haushalt=? and abinummer=? and nummer=?",
							new Object[] {dtaOrigElPKey.abikey, dtaOrigElPKey.nummer});
						// Ist-Daten (gangnr 999) leeren
						sql.executeUpdate("update ergebnisliste set gebaeude=' ', etage=' ', raum=' ', menge=0, einheit=' ', zeitstempel=' ', userid=' ' where mandant=? and haushalt=? and abinummer=? and gangnr='999' and nummer=?",
							new Object[] {dtaOrigElPKey.abikey, dtaOrigElPKey.nummer});
					}
				}
				// Neue Zuordnung aktivieren
				if (sql.executeUpdate("update ergebnisliste set chkignore=' ' where "+dtaElPKey.getWhereString(), new Object[] {dtaElPKey})==1)
				{
					// Bezeichnung und Ort des Inventars in den Soll-Datensatz (gangnr 000) übernehmen
					sql.executeUpdate("update ergebnisliste set bezeichnung=?, gebaeude=?, etage=?, raum=?, menge=?, einheit=? where mandant=? and haushalt=? and abinummer=? and gangnr='000' and nummer=?",
						 new Object[] {inv.data.bez, inv.data.gebaeude, inv.data.etage, inv.data.raum, inv.data.menge, inv.data.einheit,  dtaElPKey.abikey, dtaElPKey.nummer});
					// Kennzeichen zurücksetzen
					sql.executeUpdate("update ergebnisliste set chkfertig=' ', chkauswahl=' ' where mandant=? and haushalt=? and abinummer=? and nummer=?",
						new Object[] {dtaElPKey.abikey, dtaElPKey.nummer});
					// Fremdschlüssel auf die übrigen Positionen setzen
					sql.executeUpdate("update ergebnisliste set fremdschluessel=? where mandant=? and haushalt=? and abinummer=? and nummer=? and gangnr<>'000' and gangnr<>'999'",
						 new Object[] {inv.data.fremdschluessel, dtaElPKey.abikey, dtaElPKey.nummer});
					// Ist-Daten (gangnr 999) leeren
					sql.executeUpdate("update ergebnisliste set gebaeude=' ', etage=' ', raum=' ', menge=0, einheit=' ', zeitstempel=' ', userid=' ' where mandant=? and haushalt=? and abinummer=? and gangnr='999' and nummer=?",
						 new Object[] {dtaElPKey.abikey, dtaElPKey.nummer});
				}
				else
				{
					setReturnCode(1);
					setMessageText("Soll-Datensatz der Inventur "+dtaElPKey.abikey.abinummer.toString()+" nicht gefunden.");
					return resp;
				}
				// Inventur-Zuordnung im Inventar ändern
				DtaInvData newData = (DtaInvData)inv.data.clone();
				newData.abinummer.copyFrom(dtaElPKey.abikey.abinummer);
				newData.fremdschluessel.setDbFieldName(null);
				if (sql.executeUpdate("update inventar set "+newData.getUpdateString()+" where "+inv.pKey.getWhereString(), new Object[] {newData,inv.pKey})!=1)
				{
					setReturnCode(1);
					setMessageText("Inventur-Zuordnung konnte nicht geändert werden.");
					return resp;
				}
				// Historie
				User user =getUser(inv.pKey.manHH.mandant.toString().trim(),userID);
				writeHistorie("IUPD",null,inv.pKey,newData,inv.data,user,"",null,null,null);
			}
			finally
			{
				sql.close(rsInv);
			}
			incCacheVersion(dtaElPKey.abikey.manHH.getMandant(),ZAEHLLISTE_CACHENAME,true);
		}
		else setReturnCode(98);

		return resp;
	}

	/** Datei eines Wartungspakets im Dump-Verzeichnis des Mandanten **/
	private File getDumpFile(String mandant, String dateiname) throws ServiceException
	{
		String dumpDir = serverProperties.getProperty("DumpDir","../dump");
		Path baseDir = new File(dumpDir).toPath().toAbsolutePath().normalize();
		Path mandantDir = baseDir.resolve(mandant).normalize();
		Path filePath = mandantDir.resolve(dateiname).normalize();
		if (!mandantDir.startsWith(baseDir) || !filePath.startsWith(mandantDir) || filePath.equals(mandantDir))
			throw new ServiceException("Ungültiger Dateiname "+dateiname+".");
		return new File(dumpDir+"/"+mandant+"/"+dateiname);
	}

	/** Beendete Support-Packager-Threads ohne Fehler aus der Liste entfernen **/
	private void checkSupportPackagerThreads()
	{
		synchronized(supportPackagerThreads)
		{
			List<String> delList = null;
			for (Map.Entry<String, Thread> entry : supportPackagerThreads.entrySet())
				if (entry.getValue() != null && entry.getValue().isAlive())
					continue;
				else
				{
					Throwable throwable = B2UncaughtExceptionHandler.getInstance().getException(entry.getValue());
					if (throwable == null)
					{
						if (delList == null) delList = new ArrayList<>();
						delList.add(entry.getKey());
					}
				}
			if (delList != null) for (String key : delList) supportPackagerThreads.remove(key);
		}
	}

	/** "Wartungspaket - Übersicht"
	 * Supportete Operationen: IQRY
	 *
	 * Wartungspakete (*.zip) aus dem Dump-Verzeichnis des Mandanten mit Namen
	 * nach dem Token aufsteigend sortiert zurückgeben (1000 Stk. pro Response).
	 **/
	private B2DataItem suppqry(B2ByteBuffer b, String opCode) throws Exception
	{
		B3MessageQryRequest req=(B3MessageQryRequest)MessageFactory.newQryReq(MessageFactory.qrySupportPackagesReq,this);
		B3MessageQryResponse resp=(B3MessageQryResponse)MessageFactory.newQryResp(MessageFactory.qrySupportPackagesResp);
		req.liesDich(b);
		if (opCode.equals("IQRY"))
		{
			String mandant = ((DtaSupportPackageRequest)req.sKey).mandant.toString();
			File dumpDir=new File(serverProperties.getProperty("DumpDir","../dump")+"/"+mandant.trim());
			// Dump-Dir anlegen falls noch nicht vorhanden
			if (!dumpDir.exists())
			{
				if (!dumpDir.mkdirs())
					throw new ServiceException("Verzeichnis "+dumpDir+" kann nicht angelegt werden.");
			}
			// Verzeichnis vorhanden
			else if (dumpDir.isDirectory())
			{
				// Passende Dateien holen
				File[] supportFiles = dumpDir.listFiles(new FilenameFilter()
				{
					public boolean accept(File dir, String name)
					{
						return name.matches(".*\\.[zZ][iI][pP]");
					}
				});
				// Dateien sortieren
				Arrays.sort(supportFiles,new Comparator<File>()
				{
					public int compare(File o1, File o2)
					{
						return o1.getName().compareTo(o2.getName());
					}
				});
				// Nur Dateien nach dem Token übernehmen
				int actRecord = 0;
				for (File actFile : supportFiles)
				{
					if (req.token.isContentEmpty() || req.token.getContent().trim().compareTo(actFile.getName()) < 0)
					{
						// Support-Package erzeugen
						DtaSupportPackage dtaSupportPackage=null;
						String fehlermeldung = null;
						try
						{
							dtaSupportPackage = SupportPackager.createDtaSupportPackageFromZip(mandant, actFile);
							// Altes Format
							if (dtaSupportPackage == null)
								dtaSupportPackage = SupportPackager.createDtaSupportPackageOldStyle(mandant, actFile);
						}
						catch (Throwable t)
						{
							fehlermeldung = t.getMessage();
						}
						finally
						{
							// Fallback aus den Dateiattributen
							if (dtaSupportPackage == null)
							{
								dtaSupportPackage = SupportPackager.createDtaSupportPackageFromFileAttr(mandant, actFile);
								if (fehlermeldung != null)
									dtaSupportPackage.kommentar.setContent(dtaSupportPackage.kommentar.getContent()+" ("+fehlermeldung+")");
							}
						}
						resp.getZeile(actRecord++).copyFrom(dtaSupportPackage);
						resp.count.setContent(actRecord);
						resp.token.setContent(actFile.getName());
					}
					if (actRecord >= 1000) break;
				}
			}
			// Pfad ist kein Verzeichnis
			else
				setReturnCode(98);
		}
		return resp;
	}

	/** "Wartungspaket"
	 * Supportete Operationen: DWGT, EXPO, EXPC, IDEL, IMPO, STAT, IMPC
	 *
	 * Opcode DWGT
	 * => jeweils einen Teil der Daten der Datei laden
	 *
	 * Opcode EXPO
	 * => Hintergrund-Worker zum Erstellen starten
	 * => kann "Server busy" zurückgeben
	 *
	 * Opcode IDEL
	 * => Datei löschen
	 *
	 * Opcode IMPO
	 * => Hintergrund-Worker zum Einspielen starten
	 * => kann "Server busy" zurückgeben
	 *
	 * Opcode STAT
	 * => Status abfragen
	 *
	 * Opcode EXPC, IMPC
	 * => Hintergrund-Worker abbrechen
	 **/
	private B2DataItem suppget(B2ByteBuffer b, String opCode, String userID) throws Exception
	{
		B3MessageGetRequest req=null;
		B3MessageGetResponse resp=null;
		if (opCode.equals("DWGT"))
		{
			req=(B3MessageGetRequest)MessageFactory.newGetReq(MessageFactory.getDownloadSuppReq,this);
			resp=(B3MessageGetResponse)MessageFactory.newGetResp(MessageFactory.getDownloadSuppResp);
			req.liesDich(b);
			DtaDownloadSuppRequest dtaDownloadSuppRequest = (DtaDownloadSuppRequest)req.pKey;
			DtaDownloadSuppResponse dtaDownloadSuppResponse = (DtaDownloadSuppResponse)resp.data;
			File file = getDumpFile(dtaDownloadSuppRequest.dtaSupportPackage.targetManHH.getMandant().trim(),
					dtaDownloadSuppRequest.dtaSupportPackage.dateiname.toString().trim());
			// Prüfziffer nur bei Pos==0 ermitteln
			if (dtaDownloadSuppRequest.pos.isContentEmpty() || dtaDownloadSuppRequest.pos.toString().trim().equals("0"))
				dtaDownloadSuppResponse.pruefziffer.fromExternalString(Methods.getPruefzifferFromFile(file));
			// Dateigröße mitliefern
			dtaDownloadSuppResponse.size.fromExternalString(""+file.length());
			// Datei ab Position lesen
			long pos = Long.parseLong(dtaDownloadSuppRequest.pos.getContent().trim());
			FileInputStream fis = new FileInputStream(file);
			fis.skip(pos);
			try
			{
				byte[] daten=new byte[32767];
				int len = fis.read(daten);
				if (len != -1)
					dtaDownloadSuppResponse.daten.setByteContent(daten, len);
			}
			finally
			{
				fis.close();
			}
		}
		else if (opCode.equals("IMPO"))
		{
			req=(B3MessageGetRequest)MessageFactory.newGetReq(MessageFactory.getSupportPackageReq,this);
			resp=(B3MessageGetResponse)MessageFactory.newGetResp(MessageFactory.getSupportPackageResp);
			req.liesDich(b);
			DtaSupportPackage dtaSupportPackage = (DtaSupportPackage)req.pKey;
			// Thread starten
			synchronized(supportPackagerThreads)
			{
				String journalMessage = ""; // Text für das Journal
				Thread t;
				checkSupportPackagerThreads();
				t = supportPackagerThreads.get(dtaSupportPackage.targetManHH.mandant.toString().trim());
				if (t!=null && t.isAlive())
				{
					setMessageText("Es wird bereits ein Wartungspaket erstellt oder eingespielt.");
					journalMessage = getMessageText();
					setReturnCode(99); // Server busy
				}
				else
				{
					// Konfiguration besorgen
					String dumpDir = serverProperties.getProperty("DumpDir","../dump")+"/"+dtaSupportPackage.targetManHH.getMandant().trim();
					String schema = serverProperties.getProperty("dbSchema");
					if (schema == null && sql.getDataBaseType().equals("Oracle"))
						schema = sql.getSchema();
					// Worker-Thread erzeugen und starten
					t = new Thread(
					  new SupportPackager(dtaSupportPackage, dumpDir, sql, schema, serverProperties.getProperty("Kai_dbScriptDir", "/db")+"/create.sql")
					);
					B2UncaughtExceptionHandler.getInstance().setHandler(t);
					supportPackagerThreads.put(dtaSupportPackage.targetManHH.mandant.toString().trim(), t);
					t.start();
					setMessageText("Wartungspaket eingespielt.");
					journalMessage = "Wartungspaket wird eingespielt.";
				}
				journalWorker.add("SUPPPUT", opCode, dtaSupportPackage.targetManHH.mandant.getContent(),
				null,userID,getReturnCode(),journalMessage);
			}
			resp.data.copyFrom(dtaSupportPackage);
		}
		else if (opCode.equals("EXPO"))
		{
			req=(B3MessageGetRequest)MessageFactory.newGetReq(MessageFactory.getSupportPackageReq,this);
			resp=(B3MessageGetResponse)MessageFactory.newGetResp(MessageFactory.getSupportPackageResp);
			req.liesDich(b);
			DtaSupportPackage dtaSupportPackage = (DtaSupportPackage)req.pKey;
			// Neue Datei initialisieren
			Date d = new Date();
			String datum = new SimpleDateFormat("yyyyMMdd").format(d);
			String uhrzeit = new SimpleDateFormat("HHmmss").format(d);
			dtaSupportPackage.version.fromExternalString("02.03"+Methods.getImplVersion());
			dtaSupportPackage.userPKey.userid.fromExternalString(userID);
			dtaSupportPackage.resourceid.fromExternalString(""); // resourceid bleibt beim Erstellen leer
			dtaSupportPackage.dateiname.fromExternalString("Kai-02.03_"+userID+"_"+
								datum+"-"+uhrzeit+"_"+dtaSupportPackage.targetManHH.mandant.toString().trim()+"_SPS.zip");
			dtaSupportPackage.datum.setContent(datum);
			dtaSupportPackage.uhrzeit.fromExternalString(uhrzeit.substring(0, 2)+":"+uhrzeit.substring(2, 4)+":"+uhrzeit.substring(4));
			// Thread starten
			synchronized(supportPackagerThreads)
			{
				String journalMessage = ""; // Text für das Journal
				Thread t;
				checkSupportPackagerThreads();
				t = supportPackagerThreads.get(dtaSupportPackage.targetManHH.mandant.toString().trim());
				if (t!=null && t.isAlive())
				{
					setMessageText("Es wird bereits ein Wartungspaket erstellt oder eingespielt.");
					journalMessage = getMessageText();
					setReturnCode(99); // Server busy
				}
				else
				{
					// Konfiguration besorgen
					String dumpDir = serverProperties.getProperty("DumpDir","../dump")+"/"+dtaSupportPackage.targetManHH.getMandant().trim();
					String logDir = serverProperties.getProperty("LogDir","../logs");
					String iniDir = serverProperties.getProperty("IniDir","../ini");
					String schema = serverProperties.getProperty("dbSchema");
					if (schema == null && sql.getDataBaseType().equals("Oracle"))
						schema = sql.getSchema();
					// Worker-Thread erzeugen und starten
					t = new Thread(
					  new SupportPackager(dtaSupportPackage, dumpDir, logDir, iniDir, sql, schema,
							  serverProperties.getProperty("Kai_dbScriptDir", "/db")+"/create.sql")
					);
					B2UncaughtExceptionHandler.getInstance().setHandler(t);
					supportPackagerThreads.put(dtaSupportPackage.targetManHH.mandant.toString().trim(), t);
					t.start();
					setMessageText("Wartungspaket erstellt.");
					journalMessage = "Wartungspaket wird erstellt.";
				}
				journalWorker.add("SUPPPUT", opCode, dtaSupportPackage.targetManHH.mandant.getContent(),
				null,userID,getReturnCode(),journalMessage);
			}
			resp.data.copyFrom(dtaSupportPackage);
		}
		else if (opCode.equals("IDEL"))
		{
			req=(B3MessageGetRequest)MessageFactory.newGetReq(MessageFactory.getSupportPackageReq,this);
			resp=(B3MessageGetResponse)MessageFactory.newGetResp(MessageFactory.getSupportPackageResp);
			req.liesDich(b);
			DtaSupportPackage dtaSupportPackage = (DtaSupportPackage)req.pKey;
			File file = getDumpFile(dtaSupportPackage.targetManHH.getMandant().trim(),
					dtaSupportPackage.dateiname.toString().trim());
			if (file.delete())
				setMessageText("Wartungspaket gelöscht.");
			else
			{
				setReturnCode(96);
				setMessageText("Datei "+file.getName()+" kann nicht gelöscht werden.");
			}
		}
		else if (opCode.equals("STAT"))
		{
			req=(B3MessageGetRequest)MessageFactory.newGetReq(MessageFactory.getSupportPackageReq,this);
			resp=(B3MessageGetResponse)MessageFactory.newGetResp(MessageFactory.getSupportPackageResp);
			req.liesDich(b);
			DtaSupportPackage dtaSupportPackage = (DtaSupportPackage)req.pKey;
			synchronized(supportPackagerThreads)
			{
				Thread t = supportPackagerThreads.get(dtaSupportPackage.targetManHH.mandant.toString().trim());
				if (t != null)
				{
					Throwable throwable = B2UncaughtExceptionHandler.getInstance().getException(t);
					if (throwable != null)
					{
						if (throwable.getCause() != null)
							setMessageText(throwable.getCause().getMessage());
						else
							setMessageText(throwable.getMessage());
						supportPackagerThreads.remove(dtaSupportPackage.targetManHH.mandant.toString().trim());
						setReturnCode(1);
						t.interrupt();
						journalWorker.add("SUPPGET",opCode,dtaSupportPackage.targetManHH.mandant.getContent(),
							null,userID,getReturnCode(),getMessageText());
					}
					else if (t!=null && t.isAlive())
						setReturnCode(0);
					else
					{
						supportPackagerThreads.remove(dtaSupportPackage.targetManHH.mandant.toString().trim());
						String mandant;
						if (dtaSupportPackage.dateiname.isContentEmpty())
						{
							mandant=dtaSupportPackage.manHH.mandant.getContent();
							setMessageText("Wartungspaket (Server) erstellt.");
						}
						else
						{
							mandant=dtaSupportPackage.targetManHH.mandant.getContent();
							setMessageText("Wartungspaket eingespielt.");
						}
						setReturnCode(2);
						journalWorker.add("SUPPGET",opCode,mandant,
							null,userID,getReturnCode(),getMessageText());
					}
				}
				else
				{
					setMessageText("Kein Wartungspaket-Thread vorhanden.");
					setReturnCode(0);
					journalWorker.add("SUPPGET",opCode,dtaSupportPackage.manHH.mandant.getContent(),
						null,userID,getReturnCode(),getMessageText());
				}
			}
		}
		else if (opCode.equals("IMPC") || opCode.equals("EXPC"))
		{
			req=(B3MessageGetRequest)MessageFactory.newGetReq(MessageFactory.getSupportPackageReq,this);
			resp=(B3MessageGetResponse)MessageFactory.newGetResp(MessageFactory.getSupportPackageResp);
			req.liesDich(b);
			DtaSupportPackage dtaSupportPackage = (DtaSupportPackage)req.pKey;
			synchronized(supportPackagerThreads)
			{
				Thread t = supportPackagerThreads.get(dtaSupportPackage.targetManHH.mandant.toString().trim());
				if (t != null)
					t.interrupt();
				supportPackagerThreads.remove(dtaSupportPackage.targetManHH.mandant.toString().trim());
				if (opCode.equals("IMPC"))
					setMessageText("Einspielen des Wartungspakets abgebrochen.");
				else
					setMessageText("Erstellen des Wartungspakets abgebrochen.");
				journalWorker.add("SUPPGET",opCode,dtaSupportPackage.targetManHH.mandant.getContent(),
					null,userID,getReturnCode(),getMessageText());
			}
		}
		else	setReturnCode(98);

		return resp;
	}

}
