package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaUser;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class Application extends AbstractApplication implements B3MessageListener {

  private AbstractSql sql;

  private B2DataItem invqry(B2ByteBuffer b, String opCode, String userID) throws Exception {
    B3MessageQryRequest req = null;
    B3MessageQryResponse resp = null;
    if (opCode.equals("IQRY") || opCode.equals("CNT")) {
      req = MessageFactory.newQryReq(MessageFactory.qryInvReq, this);
      req.liesDich(b);
      DtaInvSKey01 skey01 = (DtaInvSKey01) req.sKey;
      setInvNumFormatter(skey01.manHH);
      DtaUser dtaUser = getPermUser(skey01.manHH.mandant.getContent(), userID);
      userID = dtaUser.pKey.userid.toString().trim();
      StringBuffer whereKlausel = new StringBuffer(((DtaInvSKey01) req.sKey).whereKlausel.toString().trim());
      // sollte für MUS nicht dazu genommen werden
      String[] templateRange = Methods.getTemplateRange();
      String musWhere = "and (i.nummer>='" + templateRange[0] + "' and i.nummer<='" + templateRange[1] + "')";
      if (whereKlausel.toString().indexOf(musWhere) == -1) {
        whereKlausel.append(getOrgWhere(userID, dtaUser, skey01.manHH, true));
      }
      if (opCode.equals("IQRY") || opCode.equals("CNT")) {
        whereKlausel.append(getWhereKlausel(skey01));
      }
      String perm = "";
      Object[] userid = new Object[0];
      if (whereKlausel.toString().indexOf(musWhere) == -1) {
        perm = " and (select max(p_online) from permissions where userid = ? and (mandant=' ' or mandant=''"
            + " or mandant=i.mandant and (buckr=' ' or buckr='' or buckr=i.haushalt))"
            + " and buckr=(select max(buckr) from permissions where userid = ? and (mandant=' ' or mandant=''"
            + " or mandant=i.mandant and (buckr=' ' or buckr='' or buckr=i.haushalt))))>0 ";
        userid = new Object[]{userID, userID};
      }
      if (opCode.equals("IQRY")) {
        resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
        ResultSet rs;
        if (skey01.listArt.toString().trim().equals("Änderung")) {
          if (skey01.manHH.haushalt.toString().equals("0000")) {
            rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length)
                    + resp.getSelectString("i")
                    + " from (select distinct mandant, haushalt, nummer"
                    + " from historie where mandant=? " + getHisWhere(skey01)
                    + " and text2 <> '" + B2Convert.fill("", 50) + "'"
                    + ") h"
                    + " inner join inventar_view i"
                    + " on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer "
                    + skey01.joinKlausel.getContent().trim() + " where i.mandant=? and i.nummer>?"
                    + " " + whereKlausel.toString().trim()
                    + perm
                    + sql.getSelectSuffix("i.nummer", resp.zeile.length),
                    new Object[]{
                        skey01.manHH.mandant,
                        skey01.manHH.mandant,
                        B2Convert.fill(req.token.toString().trim(), 30),
                        userid});
          } else {
            rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length)
                    + resp.getSelectString("i")
                    + " from (select distinct mandant, haushalt, nummer"
                    + " from historie where mandant=? and haushalt=? " + getHisWhere(skey01)
                    + " and text2 <> '" + B2Convert.fill("", 50) + "'"
                    + ") h"
                    + " inner join inventar_view i"
                    + " on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer "
                    + skey01.joinKlausel.getContent().trim() + " where i.mandant=? and i.haushalt=? and i.nummer>?"
                    + " " + whereKlausel.toString().trim()
                    + perm
                    + sql.getSelectSuffix("i.nummer", resp.zeile.length),
                    new Object[]{
                        skey01.manHH,
                        skey01.manHH,
                        B2Convert.fill(req.token.toString().trim(), 30),
                        userid});
          }
        } else {
          if (skey01.manHH.haushalt.toString().equals("0000")) {
            rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length)
                    + resp.getSelectString("i")
                    + "from inventar_view i "
                    + skey01.joinKlausel.getContent().trim()
                    + " where i.mandant=? and i.nummer>? " + whereKlausel.toString().trim()
                    + perm
                    + sql.getSelectSuffix("i.nummer", resp.zeile.length),
                    new Object[]{
                        skey01.manHH.mandant,
                        B2Convert.fill(req.token.toString().trim(), 30),
                        userid});
          } else {
            rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length)
                    + resp.getSelectString("i")
                    + "from inventar_view i "
                    + skey01.joinKlausel.getContent().trim()
                    + " where i.mandant=? and i.haushalt=? and i.nummer>? " + whereKlausel.toString().trim()
                    + perm
                    + sql.getSelectSuffix("i.nummer", resp.zeile.length),
                    new Object[]{
                        skey01.manHH,
                        B2Convert.fill(req.token.toString().trim(), 30),
                        userid});
          }
        }
        try {
          int count = 0;
          DtaInv dtaInv = new DtaInv();
          while (count < resp.zeile.length && rs.next()) {
            dtaInv.setContent(rs);
            resp.getZeile(count++).copyFrom(dtaInv);
            resp.token.setContent(dtaInv.pKey.nummer.getContent());
          }
          resp.count.setContent(count);
        } finally {
          sql.close(rs);
        }
      } else if (opCode.equals("CNT")) {
        resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
        ResultSet rs;
        if (skey01.listArt.toString().trim().equals("Änderung")) {
          if (skey01.manHH.haushalt.toString().equals("0000")) {
            rs = sql.executeQuery("select count(*) from (select distinct mandant, haushalt, nummer"
                    + " from historie where mandant=? " + getHisWhere(skey01)
                    + " and text2 <> '" + B2Convert.fill("", 50) + "'"
                    + ") h"
                    + " inner join inventar_view i"
                    + " on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer "
                    + skey01.joinKlausel.getContent().trim() + " where i.mandant=?"
                    + " " + whereKlausel.toString().trim()
                    + perm,
                    new Object[]{
                        skey01.manHH.mandant,
                        skey01.manHH.mandant,
                        userid});
          } else {
            rs = sql.executeQuery("select count(*) from (select distinct mandant, haushalt, nummer"
                    + " from historie where mandant=? and haushalt=? " + getHisWhere(skey01)
                    + " and text2 <> '" + B2Convert.fill("", 50) + "'"
                    + ") h"
                    + " inner join inventar_view i"
                    + " on i.mandant=h.mandant and i.haushalt=h.haushalt and i.nummer=h.nummer "
                    + skey01.joinKlausel.getContent().trim() + " where i.mandant=? and i.haushalt=?"
                    + " " + whereKlausel.toString().trim()
                    + perm,
                    new Object[]{
                        skey01.manHH,
                        skey01.manHH,
                        userid});
          }
        } else {
          if (skey01.manHH.haushalt.toString().equals("0000")) {
            rs = sql.executeQuery("select count(*) from inventar_view i "
                    + skey01.joinKlausel.getContent().trim()
                    + " where i.mandant=?" + " " + whereKlausel.toString().trim()
                    + perm,
                    new Object[]{
                        skey01.manHH.mandant,
                        userid});
          } else {
            rs = sql.executeQuery("select count(*) from inventar_view i "
                    + skey01.joinKlausel.getContent().trim()
                    + " where i.mandant=? and i.haushalt=?" + " " + whereKlausel.toString().trim()
                    + perm,
                    new Object[]{
                        skey01.manHH,
                        userid});
          }
        }
        try {
          if (rs.next()) {
            resp.count.setContent(1);
            ((DtaCountData) resp.getZeile(0)).count.setContent(rs.getInt(1));
          }
        } finally {
          sql.close(rs);
        }
      }
    } else if (opCode.equals("STQY") || opCode.equals("STQM") || opCode.equals("STQA")
        || opCode.startsWith("STA")) {
      String modus = SuchArt.I.name();
      String zuordnung = " ";
      if (opCode.equals("STQM")) {
        modus = SuchArt.M.name();
      } else if (opCode.equals("STQA")) {
        modus = SuchArt.A.name();
      } else if (opCode.startsWith("STA")) {
        modus = SuchArt.A.name();
        zuordnung = opCode.charAt(3) + "";
      }
      req = MessageFactory.newQryReq(MessageFactory.qryInvStapelReq, this);
      req.liesDich(b);
      resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
      DtaMandantPKey pKey = (DtaMandantPKey) req.sKey;
      setInvNumFormatter(pKey);
      StringBuilder sb = new StringBuilder();
      sb.append("select ").append(sql.getSelectPrefix(resp.zeile.length))
              .append(resp.getSelectString()).append("from inventar_view i")
              .append(" where mandant=? and ");
      if (!pKey.haushalt.getContent().equals("0000")) {
        sb.append("haushalt=? and ");
      }
      sb.append("nummer>? and exists (select 1 from stapel s where s.mandant=i.mandant and s.nummer=i.nummer")
              .append(" and s.userid=? and modus=?");
      if (!zuordnung.trim().isEmpty()) {
        sb.append(" and zuordnung=?");
      }
      sb.append(")")
              .append(sql.getSelectSuffix("nummer", resp.zeile.length));
      List<Object> params = new ArrayList<>();
      params.add(((DtaMandantPKey) req.sKey).mandant);
      if (!pKey.haushalt.getContent().equals("0000")) {
        params.add(((DtaMandantPKey) req.sKey).haushalt);
      }
      params.add(B2Convert.fill(req.token.toString().trim(), 30));
      params.add(B2Convert.fill(userID, 50));
      params.add(modus);
      if (!zuordnung.trim().isEmpty()) {
        params.add(zuordnung);
      }
      ResultSet rs;
      rs = sql.executeQuery(sb.toString(), params.toArray());
      try {
        int count = 0;
        while (count < resp.zeile.length && rs.next()) {
          resp.getZeile(count++).setContent(rs);
          resp.token.setContent(((DtaInv) resp.getZeile(count - 1)).pKey.nummer.getContent());
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    } else if (opCode.equals("IQRA")) {
      req = MessageFactory.newQryReq(MessageFactory.qryInvAbiReq, this);
      resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
      req.liesDich(b);
      setInvNumFormatter(((DtaAbiStammPKey) req.sKey).manHH);
      ResultSet rs = sql.executeQuery("select " + new DtaInv().getSelectString()
              + " from inventar_view where " + req.sKey.getWhereString()
              + " and nummer>? order by mandant, haushalt, nummer",
              new Object[]{
                  req.sKey,
                  B2Convert.fill(req.token.toString().trim(), 30)});
      try {
        int count = 0;
        while (count < resp.zeile.length && rs.next()) {
          DtaInv dtaInv = (DtaInv) resp.getZeile(count++);
          dtaInv.setContent(rs);
          resp.token.setContent(dtaInv.pKey.nummer.getContent());
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    } else {
      setReturnCode(98);
    }
    return resp;
  }

  /**
   * Umsetzen der Suchbedingungen (Listenart, Datum, Status) in eine SQL-Bedingung.
   */
  private String getWhereKlausel(DtaInvSKey01 skey01) {
    StringBuffer whereKlausel = new StringBuffer();
    if (skey01.listArt.toString().trim().equals(Const.selArt[0])) {
      if (skey01.kennzDatumBis.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumZugang<='").append(skey01.datumBis.toInternalString())
                .append("'" + " and (i.datumAbgang='        ' or i.datumAbgang>'")
                .append(skey01.datumVon.toInternalString()).append("')");
      } else if (skey01.kennzDatumVon.toString().trim().equals("=")) {
        whereKlausel.append(" and i.datumZugang<='").append(skey01.datumVon.toInternalString())
                .append("'" + " and (i.datumAbgang='        ' or i.datumAbgang>'")
                .append(skey01.datumVon.toInternalString()).append("')");
      } else if (skey01.kennzDatumVon.toString().trim().equals("von")) {
        whereKlausel.append(" and (i.datumAbgang='        ' or i.datumAbgang>'")
                .append(skey01.datumVon.toInternalString()).append("')");
      } else if (skey01.kennzDatumVon.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumZugang<='").append(skey01.datumVon.toInternalString()).append("'");
      }
    } else if (skey01.listArt.toString().trim().equals(Const.selArt[2])) {
      if (skey01.kennzDatumBis.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumZugang>='").append(skey01.datumVon.toInternalString())
                .append("' and i.datumZugang<='")
                .append(skey01.datumBis.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("=")) {
        whereKlausel.append(" and i.datumZugang='").append(skey01.datumVon.toInternalString())
                .append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("von")) {
        whereKlausel.append(" and i.datumZugang>='").append(skey01.datumVon.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumZugang<='").append(skey01.datumVon.toInternalString()).append("'");
      }
    } else if (skey01.listArt.toString().trim().equals(Const.selArt[3])) {
      if (skey01.kennzDatumBis.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumAbgang>='").append(skey01.datumVon.toInternalString())
                .append("' and i.datumAbgang<='")
                .append(skey01.datumBis.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("=")) {
        whereKlausel.append(" and i.datumAbgang='").append(skey01.datumVon.toInternalString())
                .append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("von")) {
        whereKlausel.append(" and i.datumAbgang>='").append(skey01.datumVon.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumAbgang<='").append(skey01.datumVon.toInternalString()).append("'");
      }
    } else if (skey01.listArt.toString().trim().equals("Erfasst")) {
      if (skey01.kennzDatumBis.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumerfassung>='").append(skey01.datumVon.toInternalString())
                .append("' and i.datumerfassung<='")
                .append(skey01.datumBis.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("=")) {
        whereKlausel.append(" and i.datumerfassung='").append(skey01.datumVon.toInternalString())
                .append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("von")) {
        whereKlausel.append(" and i.datumerfassung>='").append(skey01.datumVon.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumerfassung<='").append(skey01.datumVon.toInternalString()).append("'");
      }
    } else if (skey01.listArt.toString().trim().equals(Const.selArt[5])) {
      if (skey01.kennzDatumBis.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumletzteinvent>='").append(skey01.datumVon.toInternalString())
                .append("'" + " and i.datumletzteinvent<='").append(skey01.datumBis.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("=")) {
        whereKlausel.append(" and i.datumletzteinvent='").append(skey01.datumVon.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("von")) {
        whereKlausel.append(" and i.datumletzteinvent>='").append(skey01.datumVon.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumletzteinvent<='").append(skey01.datumVon.toInternalString()).append("'");
      }
    } else if (skey01.listArt.toString().trim().equals(Const.selArt[6])) {
      if (skey01.kennzDatumBis.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumstatusaenderung>='").append(skey01.datumVon.toInternalString())
                .append("' and i.datumstatusaenderung<='").append(skey01.datumBis.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("=")) {
        whereKlausel.append(" and i.datumstatusaenderung='").append(skey01.datumVon.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("von")) {
        whereKlausel.append(" and i.datumstatusaenderung>='").append(skey01.datumVon.toInternalString()).append("'");
      } else if (skey01.kennzDatumVon.toString().trim().equals("bis")) {
        whereKlausel.append(" and i.datumstatusaenderung<='").append(skey01.datumVon.toInternalString()).append("'");
      }
    }
    if (skey01.status.toString().trim().equals(Const.selStatus[1])) {
      whereKlausel.append(" and i.kzAbgang=' '");
    } else if (skey01.status.toString().trim().equals(Const.selStatus[2])) {
      whereKlausel.append(" and i.kzAbgang='A'");
    } else if (skey01.status.toString().trim().equals(Const.selStatus[3])) {
      whereKlausel.append(" and i.kzAbgang='U'");
    } else if (skey01.status.toString().trim().equals(Const.selStatus[4])) {
      whereKlausel.append(" and i.kzAbgang='L'");
    }
    return whereKlausel.toString();
  }

  private B2DataItem atbqry(B2ByteBuffer b, String opCode) throws Exception {
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlTabReq, this);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlTabResp);
    req.liesDich(b);
    DtaMandantPKey sKey01 = (DtaMandantPKey) req.sKey;
    if (opCode.equals("IQRY") || opCode.equals("IQRX") || opCode.equals("IQRE")) {
      ResultSet rs;
      if (opCode.equals("IQRX") || opCode.equals("IQRE")) {
        String where = Methods.getBucKrWhere("", ((DtaMandantPKey) req.sKey).haushalt.toString(),
                true, opCode.equals("IQRE"));
        rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length)
                + resp.getSelectString()
                + " from anltab where mandant=? " + where
                + " and tabname>? "
                + sql.getSelectSuffix("mandant, tabname", resp.zeile.length),
                new Object[]{
                    sKey01.mandant.toString(),
                    B2Convert.fill(req.token.toString().trim(), 8)});
      } else {
        rs = sql.executeQuery("select " + sql.getSelectPrefix(resp.zeile.length)
                + resp.getSelectString()
                + "from anltab where mandant=? and haushalt=? and tabname>? "
                + sql.getSelectSuffix("mandant, haushalt, tabname", resp.zeile.length),
                new Object[]{
                    sKey01,
                    B2Convert.fill(req.token.toString().trim(), 8)});
      }
      try {
        int count = 0;
        while (count < resp.zeile.length && rs.next()) {
          resp.getZeile(count++).setContent(rs);
          resp.token.setContent(((DtaAnlTab) resp.getZeile(count - 1)).pKey.tabname.toString());
        }
        resp.count.setContent(count);
      } finally {
        sql.close(rs);
      }
    } else if (opCode.equals("CNT")) {
      resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
      resp.count.setContent(1);
      int count = 0;
      ResultSet rs = sql.executeQuery("select count(*) from anltab where mandant=? and haushalt=?", new Object[]{sKey01});
      try {
        if (rs.next()) {
          count = rs.getInt(1);
        }
      } finally {
        sql.close(rs);
      }
      ((DtaCountData) resp.getZeile(0)).count.setContent(count);
    } else {
      setReturnCode(98);
    }
    return resp;
  }
}
