package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaInvStatistik;
import de.ixnovo.Kai.data.DtaInvStatistikPKey;
import de.ixnovo.Kai.data.DtaJournal;
import de.ixnovo.Kai.data.DtaJournalDetail;
import de.ixnovo.Kai.data.DtaJournalPKey;
import de.ixnovo.Kai.data.DtaJournalSKey01;
import de.ixnovo.Kai.data.DtaSupportFileData;
import de.ixnovo.Kai.data.DtaSupportPackage;
import de.ixnovo.Kai.data.DtaZaehlListe;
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
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Application extends AbstractApplication implements B3MessageListener{
	private Properties serverProperties;
	private AbstractSql sql;
	
	private static int STAT_ALL;
	private static int STAT_COUNTED;
	private static int STAT_NOTCOUNTED;
	private static int STAT_READY;
	private static int STAT_NOTREADY;
	private static int STAT_UNBEKANNT;
	private static int STAT_ABGANG;
	private static int STAT_UNGEKLAERT;
	private static int STAT_NEU;
	private static int STAT_IGNORED;
	private static int STAT_NEUIGNORED;
	
	private B2DataItem suppput(B2ByteBuffer b, String opCode, String user) throws Exception{
		B3MessagePutRequest req=null;
		B3MessagePutResponse resp=null;
		if (opCode.equals("UPLD")){
			req=MessageFactory.newPutReq(MessageFactory.putSupportPackageUploadReq, this);
			resp=MessageFactory.newPutResp(MessageFactory.putSupportPackageUploadResp);
			req.liesDich(b);
			DtaSupportPackage dtaSupportPackage=(DtaSupportPackage)req.getPKeyZeile(0);
			DtaSupportFileData dtaSupportFileData=(DtaSupportFileData)req.getDataZeile(0);
			String supportFile=serverProperties.getProperty("DumpDir", "../dump")
					+"/"+dtaSupportPackage.targetManHH.getMandant().trim()
					+"/"+dtaSupportPackage.dateiname.getContent().trim();
			if (dtaSupportFileData.daten.myContent.len==0){
				File file=new File(supportFile);
				if (file.exists()){
					setReturnCode(1);
					setMessageText("Datei \""+file.getName()+"\" existiert bereits.");
					return resp;
				}
			}
			FileOutputStream fos=new FileOutputStream(supportFile, true);
			try{
				fos.write(dtaSupportFileData.daten.getByteContent(), 0, dtaSupportFileData.daten.myContent.len);
				fos.flush();
			}
			finally{
				fos.close();
			}
		}
		else{
			setReturnCode(98);
		}
		return resp;
	}
	
	private B2DataItem jouqry(B2ByteBuffer b, String opCode) throws Exception{
		B3MessageQryRequest req=MessageFactory.newQryReq(MessageFactory.qryJournalReq, this);
		B3MessageQryResponse resp=null;
		req.liesDich(b);
		if (opCode.equals("QRYB")){
			DtaJournalSKey01 sKey01=(DtaJournalSKey01)req.sKey;
			StringBuffer whereKlausel=new StringBuffer(sKey01.whereKlausel.toString().trim());
			resp=MessageFactory.newQryResp(MessageFactory.qryJournalResp);
			if (whereKlausel.length()>0){
				whereKlausel.append(" and");
			}
			whereKlausel.append(" zeitstempel<?");
			String statement="select "+resp.getSelectString()
					+"from journal where "+whereKlausel
					+sql.getSelectSuffix("zeitstempel desc", 1000);
			String zeitstempel=req.token.toString().substring(0, 18);
			ResultSet rs=sql.executeQuery(statement, new Object[]{zeitstempel});
			try{
				int count;
				for (count=0;count<resp.zeile.length;count++){
					if (rs.next()){
						DtaJournal dtaJournal=(DtaJournal)resp.getZeile(count);
						dtaJournal.setContent(rs);
						resp.token.setContent(dtaJournal.pKey.zeitstempel.toString());
					} else break;
				}
				resp.count.setContent(count);
			}
			finally{
				sql.close(rs);
			}
		}
		else{
			setReturnCode(98);
		}
		return resp;
	}
	
	private B2DataItem jodqry(B2ByteBuffer b, String opCode) throws Exception{
		B3MessageQryRequest req=MessageFactory.newQryReq(MessageFactory.qryJournalDetailReq, this);
		B3MessageQryResponse resp=MessageFactory.newQryResp(MessageFactory.qryJournalDetailResp);
		req.liesDich(b);
		if (opCode.equals("IQRY")){
			DtaJournalPKey sKey=(DtaJournalPKey)req.sKey;
			Integer lfdnr;
			if (req.token.isContentEmpty()) lfdnr=-1;
			else lfdnr=Integer.valueOf(req.token.toString().trim());
			ResultSet rs=sql.executeQuery("select "+resp.getSelectString()
					+"from journaldetail where "
					+sKey.getWhereString()+" and lfdnr>? "
					+sql.getSelectSuffix("mandant, haushalt, zeitstempel, lfdnr", -1)
					, new Object[]{req.sKey, lfdnr});
			try{
				int count;
				for (count=0;count<resp.zeile.length;count++){
					if (rs.next()){
						resp.getZeile(count).setContent(rs);
						resp.token.setContent(((DtaJournalDetail)resp.getZeile(count)).pKey.lfdnr.toString());
					}
					else break;
				}
				resp.count.setContent(count);
			}
			finally {
				sql.close(rs);
			}
		}
		else{
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem statqry(B2ByteBuffer b, String opCode) throws Exception{
		B3MessageQryRequest req=MessageFactory.newQryReq(MessageFactory.qryInvStatistikReq, this);
		B3MessageQryResponse resp=MessageFactory.newQryResp(MessageFactory.getInvStatistikResp);
		req.liesDich(b);
		DtaInvStatistik zeile;
		if (opCode.equals("IQRY")){
			String mandant=((DtaInvStatistikPKey)req.sKey).manHH.getMandant().trim();
			String haushalt=((DtaInvStatistikPKey)req.sKey).manHH.getBucKr().trim();
			String abiNummer=((DtaInvStatistikPKey)req.sKey).abinummer.toExternalString();
			int status=0;
			ResultSet rs=sql.executeQuery("select status "
					+"from abistamm where "
					+"mandant=? and haushalt=? and abinummer=?"
					, new Object[]{mandant, haushalt, abiNummer});
			try{
				if (rs.next()){
					status=rs.getInt(1);
				}
			}
			finally{
				sql.close(rs);
			}
			
			DtaInvStatistikPKey detailKey=(DtaInvStatistikPKey)req.sKey;
			DtaInvStatistikPKey rumpfKey=new DtaInvStatistikPKey();
			rumpfKey.copyFrom(detailKey);
			rumpfKey.gangnr.setContent("");
			DtaInvStatistikPKey gesKey=new DtaInvStatistikPKey();
			gesKey.copyFrom(detailKey);
			gesKey.gangnr.setContent("999");

			int idx=0;
			if (status!=0){
				if (status==1){
					zeile=(DtaInvStatistik)resp.getZeile(idx++);
					zeile.pKey.copyFrom(req.sKey);
					zeile.pKey.gangnr.setContent("999");
					zeile.data.anzIG.setContent(statgetDabei(mandant, haushalt, abiNummer));
				}
				else if (status==2){
					zeile=(DtaInvStatistik)resp.getZeile(idx++);
					zeile.pKey.copyFrom(req.sKey);
					zeile.pKey.gangnr.setContent("999");
					zeile.data.anzIG.setContent(statgetDabei(mandant, haushalt, abiNummer));
					// dann:  Anzahl gesamt, gezählt, nicht gezählt, unbekannt, neu, abgang, für jeden Gang
					List<String> gaenge=getAllGaenge(mandant, haushalt, abiNummer);
					for (String gangnr : gaenge) {
						zeile=(DtaInvStatistik)resp.getZeile(idx++);
						zeile.pKey.copyFrom(req.sKey);
						zeile.pKey.gangnr.setContent(gangnr);
						zeile.data.anzIG.setContent(statgetZaehlliste(mandant, haushalt, abiNummer, gangnr, STAT_ALL));
						zeile.data.anzCounted.setContent(statgetZaehlliste(mandant, haushalt, abiNummer, gangnr, STAT_COUNTED));
						zeile.data.anzNotCounted.setContent(statgetZaehlliste(mandant, haushalt, abiNummer, gangnr, STAT_NOTCOUNTED));
						zeile.data.anzUnknown.setContent(statgetZaehlliste(mandant, haushalt, abiNummer, gangnr, STAT_UNBEKANNT));
						zeile.data.anzNew.setContent(statgetZaehlliste(mandant, haushalt, abiNummer, gangnr, STAT_NEU));
						zeile.data.anzEx.setContent(statgetZaehlliste(mandant, haushalt, abiNummer, gangnr, STAT_ABGANG));
					}
				}
				else if (status==3){
					zeile=(DtaInvStatistik)resp.getZeile(idx++);
					zeile.pKey.copyFrom(req.sKey);
					zeile.pKey.gangnr.setContent("999");
					zeile.data.anzIG.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_ALL));
					zeile.data.anzReady.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_READY));
					zeile.data.anzNotReady.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_NOTREADY));
					zeile.data.anzUnexplained.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_UNGEKLAERT));
					zeile.data.anzEx.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_ABGANG));
					zeile.data.anzIgnored.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_IGNORED));
					zeile.data.anzNew.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_NEU));
					zeile.data.anzIgnoredNew.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_NEUIGNORED));
				}
				else if (status==4){
					zeile=(DtaInvStatistik)resp.getZeile(idx++);
					zeile.pKey.copyFrom(req.sKey);
					zeile.pKey.gangnr.setContent("999");
					zeile.data.anzIG.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_ALL));
					zeile.data.anzUnexplained.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_UNGEKLAERT));
					zeile.data.anzEx.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_ABGANG));
					zeile.data.anzIgnored.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_IGNORED));
					zeile.data.anzNew.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_NEU));
					zeile.data.anzIgnoredNew.setContent(statgetErgebnisliste(mandant, haushalt, abiNummer, STAT_NEUIGNORED));
				}
			}
			resp.count.setContent(idx);
		}
		else{
			setReturnCode(98);
		}
		return resp;
	}

	// Liefert alle Gänge eines Inventars
	private List<String> getAllGaenge(String mandant, String haushalt, String abinummer) throws SQLException, ParseException {
		List<String> result=new ArrayList<String>();
		ResultSet rs=sql.executeQuery("select " +
				"gangnr from gangliste where mandant=? and haushalt=? and abinummer=? "
				+sql.getSelectSuffix("mandant, haushalt, abinummer, gangnr", -1)
				, new Object[]{mandant, haushalt, abinummer});
		try{
			while (rs.next()){
				result.add(rs.getString("gangnr"));
			}
		}
		finally{
			sql.close(rs);
		}
		return result;
	}
	
	// Liefert die Anzahl aller Inventarstücke eines Inventars
	private int statgetDabei(String mandant, String haushalt, String abiNummer) throws Exception {
		int count=0;
		ResultSet rs=sql.executeQuery("select count(*) from inventar where mandant=? and haushalt=? and abinummer=?"
		, new Object[]{mandant, haushalt, abiNummer});
		try{
			if (rs.next()) count=rs.getInt(1);
		}
		finally{
			sql.close(rs);
		}
		return count;
	}	

	// Liefert verschiedene Informationen über einen Gang
	private int statgetZaehlliste(String mandant, String haushalt, String abiNummer, String gangnr, int was) throws Exception{
		DtaZaehlListe dummyZaehlListe=new DtaZaehlListe();
		int count=0;
		StringBuffer statement=new StringBuffer();

		statement.append("select count(*) from zaehlliste where mandant=? and haushalt=? and abinummer=? and gangnr=? ");
		String istGebaeude=dummyZaehlListe.data.istgebaeude.toString().trim();
		if (istGebaeude.isEmpty()) istGebaeude=" "; // nur ein Blank
		if (was==STAT_ALL){ // alle
			// hier nix, Standard ist oben schon vorgegeben
		}
		else if (was==STAT_COUNTED){ // gezählt
			statement.append("and istgebaeude>'").append(istGebaeude).append("'");
		}
		else if (was==STAT_NOTCOUNTED){ // nicht gezählt 
			statement.append("and istgebaeude='").append(istGebaeude).append("'");
		}
		else if (was==STAT_UNBEKANNT){ // unbekannt
			statement.append("and sollgebaeude='").append(istGebaeude).append("' and bezeichnung='").append("unbekanntes Inventargut").append("'");
		}
		else if (was==STAT_NEU){ // neu
			statement.append("and neu='X'");
		}
		else if (was==STAT_ABGANG){ // Abgang
			statement.append("and istgebaeude>'").append(istGebaeude).append("' and istmenge=0");
		}
		else{
			return 0;
		}
		ResultSet rs=sql.executeQuery(statement.toString()
				,new Object[]{mandant, haushalt, abiNummer, gangnr});
		try{
			if (rs.next()) count=rs.getInt(1);
		}
		finally{
			sql.close(rs);
		}
		return count;
	}
	
	// Liefert verschiedene Informationen über einen Inventar
	private int statgetErgebnisliste(String mandant, String haushalt, String abiNummer, int was) throws Exception{
		int count=0;
		StringBuffer statement=new StringBuffer();

		statement.append("select count(*) from ergebnisliste where mandant=? and haushalt=? and abinummer=? and gangnr='999' ");
		if (was==STAT_ALL){ // alle
			// hier nix, Standard ist oben schon vorgegeben
		}
		else if (was==STAT_READY){ // fertig
			statement.append("and chkfertig='X'");
		}
		else if (was==STAT_NOTREADY){ // nicht fertig 
			statement.append("and chkfertig<>'X'");
		}
		else if (was==STAT_UNGEKLAERT){ // ungeklärt
			statement.append("and chkabgang='U'");
		}
		else if (was==STAT_ABGANG){ // abgang
			statement.append("and chkabgang='A'");
		}
		else if (was==STAT_NEU){ // neu
			statement.append("and neu='X'");
		}
		else if (was==STAT_IGNORED){ // ignoriert
			statement=new StringBuffer();
			statement.append("select count(*) from ergebnisliste e1 ");
			statement.append("where e1.mandant=? and e1.haushalt=? and e1.abinummer=? ");
			statement.append("and e1.gangnr='999' and e1.chkignore='X' and e1.chkfertig='X' ");
			statement.append("and not exists(");
			statement.append("select 1 from ergebnisliste e2 ");
			statement.append("where e1.mandant=e2.mandant and e1.haushalt=e2.haushalt and e1.abinummer=e2.abinummer and e1.nummer=e2.nummer ");
			statement.append("and neu='X'");
			statement.append(")");
		}
		else if (was==STAT_NEUIGNORED){ // ignoriert und neu
			statement=new StringBuffer();
			statement.append("select count(*) from ergebnisliste e1 ");
			statement.append("where e1.mandant=? and e1.haushalt=? and e1.abinummer=? ");
			statement.append("and e1.gangnr='999' and e1.chkignore='X' and e1.chkfertig='X' ");
			statement.append("and exists(");
			statement.append("select 1 from ergebnisliste e2 ");
			statement.append("where e1.mandant=e2.mandant and e1.haushalt=e2.haushalt and e1.abinummer=e2.abinummer and e1.nummer=e2.nummer ");
			statement.append("and neu='X'");
			statement.append(")");
		}
		else{
			return 0;
		}
		ResultSet rs=sql.executeQuery(statement.toString(), new Object[]{mandant, haushalt, abiNummer});
		try{
			if (rs.next()) count=rs.getInt(1);
		}
		finally{
			sql.close(rs);
		}
		return count;
	}
	
	private B2DataItem invCheck(B2ByteBuffer b, String opCode) throws Exception{
		B3MessageGetRequest req=MessageFactory.newGetReq(MessageFactory.getInvCheckReq, this);
		B3MessageGetResponse resp=MessageFactory.newGetResp(MessageFactory.getInvCheckResp);
		req.liesDich(b);
		if(opCode.equals("IGET")){
			int rc=0;
			DtaAbiStammPKey pKey=(DtaAbiStammPKey)req.pKey;
			rc=invCheckHistory(pKey);
			if (rc==0) rc=invCheckFremdschluessel(pKey);
			if (rc==0){
				ResultSet rs=sql.executeQuery("select count(*) from inventartmp where mandant=? and haushalt=? and abinummer=?", new Object[]{pKey});
				try{
					if (rs.next()&&rs.getInt(1)>0) rc=3;
				}
				finally{
					sql.close(rs);
				}
			}
			if (rc==0){
				ResultSet rs=sql.executeQuery("select count(*) from zaehlliste where mandant=? and haushalt=? and abinummer=?", new Object[]{pKey});
				try{
					if (rs.next()&&rs.getInt(1)>0) rc=4;
				}
				finally{
					sql.close(rs);
				}
			}
			if (rc==0){
				ResultSet rs=sql.executeQuery("select count(*) from inventar where mandant=? and haushalt=? and abinummer=?", new Object[]{pKey});
				try{
					if (rs.next()&&rs.getInt(1)>0) rc=5;
				}
				finally{
					sql.close(rs);
				}
			}
			setReturnCode(rc);
		}
		else{
			setReturnCode(98);
		}
		return resp;
	}
	
	private int invCheckHistory(DtaAbiStammPKey pKey) throws Exception{
		ResultSet rs=sql.executeQuery("select count(*) from ergebnisliste "
				+"where mandant=? and haushalt=? and abinummer=? and gangnr='999' and chkignore<>'X'"
				+"and nummer not in (select nummer from historie where mandant=? and text1 like ?)"
				+"and nummer in (select nummer from inventar where mandant=?)"
				, new Object[]{
						pKey.manHH.mandant.getContent (),
						pKey.manHH.haushalt.getContent(),
						pKey.abinummer.getContent(),
						pKey.manHH.mandant.getContent (),
						"%"+pKey.abinummer.getContent()+"%",
						pKey.manHH.mandant.getContent()
				});
		try{
			if (rs.next() && rs.getInt(1)>0) return 1;
		}
		finally{
			sql.close(rs);
		}
		return 0;
	}
	
	private int invCheckFremdschluessel(DtaAbiStammPKey pKey) throws Exception{
		ResultSet rs=sql.executeQuery("select count(*) from inventartmp i "
				+"join inventarfremd f on i.mandant=f.mandant and i.nummer=f.nummer "
				+"where i.mandant=? and i.haushalt=? and i.abinummer=? "
				+"and i.fremdschluessel<>f.fremdschluessel"
				, new Object[]{
						pKey.manHH.mandant.getContent(),
						pKey.manHH.haushalt.getContent(),
						pKey.abinummer.getContent()
				});
		try{
			if (rs.next() && rs.getInt(1)>0) return 2;
		}
		finally{
			sql.close(rs);
		}
		rs=sql.executeQuery("select count(*) from inventartmp "
				+"where mandant=? and haushalt=? and abinummer=? and fremdschluessel>? and nummer not in "
				+"(select nummer from inventarfremd where mandant=?)"
				, new Object[]{
						pKey.manHH.mandant.getContent(),
						pKey.manHH.haushalt.getContent(),
						pKey.abinummer.getContent(),
						"",
						pKey.manHH.mandant.getContent()
				});
		try{
			if (rs.next() && rs.getInt(1)>0) return 2;
		}
		finally {
			sql.close(rs);
		}
		return 0;
	}
	
}
