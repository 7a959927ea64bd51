/*
 * Drives a journal query dialog and its detail dialog, keeping all state in the ContextJournal and
 * ContextJournalDetail objects. Opening the list context loads the clients (Mandant) and booking
 * areas (Buchungskreis) the user may see, plus TAC and user choices, and leaves an empty table
 * with a default start date. handleContext dispatches button codes: SUCH turns the selections into
 * a where clause and fetches the first page, and MEHR sends the stored token with that clause to
 * append the next page. Opening the detail context pages in every detail row of the selected
 * entry, and the getters format row fields for the tables.
 */
package de.ixnovo.Kai.client.journal;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.data.DtaJournal;
import de.ixnovo.Kai.data.DtaJournalDetail;
import de.ixnovo.Kai.data.DtaJournalSKey01;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Kai.utils.comparator.DtaJournalComparator;
import de.ixnovo.Kai.utils.comparator.TacListComparator;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.jGoodies.table.XmlTableSettings;
import de.ixnovo.jGoodies.table.model.XmlTableModel;
import de.ixnovo.spring.PojoHelper;

import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Der Controller für den Dialog {@link ContextJournal}.
 * 
 * Hier wird nur die Abfrage der Protokolldaten durchgeführt.
 */
@Component
public class CtrlJournal extends SubCtrl
{

  /**
   * Spring-injected, and used only for the permission, client and user lookups during list-context
   * initialisation.
   */
  @Autowired private ServiceProvider serviceProvider;

  public CtrlJournal() {
    // Both context classes are registered, so onInitContext and handleContext receive list and
    // detail contexts alike.
    super(ContextJournal.class, ContextJournalDetail.class);
  }

  /**
   * Branches on the type of the new context; a detail context is filled only when the context it
   * was opened from is the journal list.
   */
  @Override
  public void onInitContext(String opecod, B2DialogContext context, B2DialogContext newContext) throws ServiceException {
    if (newContext instanceof ContextJournal) {
      ContextJournal contextJournal = (ContextJournal) newContext;
      // Speichere Loginuser
      contextJournal.user = dc.user.getUser();
      // Initialisiere die Mandanten- und Buchungskreislisten anhand der Berechtigungen des Benutzers
      initDialog(contextJournal);
      // Setze den Mandanten des eingeloggten Benutzers
      contextJournal.selectedMandant = contextJournal.manMap.get(dc.user.getMandantString());
      // If the login client is missing from the permitted map, the first entry in key order is
      // chosen; for a global admin this is the "" all-clients entry, because the empty key sorts
      // first in the TreeMap.
      if (contextJournal.selectedMandant == null && !contextJournal.manMap.isEmpty()) {
        contextJournal.selectedMandant = contextJournal.manMap.values().iterator().next();
      }
      contextJournal.selectedBuckr = null;
      contextJournal.selectedUser = null;
      // Initialisiere Liste der TACs
      initTacList(contextJournal);
      // Initialisiere Liste der Benutzer, wird über die oben gesetzten Mandantendaten gesteuert
      initUserList(contextJournal);

      SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
      Calendar cal = Calendar.getInstance();
      // Defaults the search start to one day before today; with no start time, resetTable then
      // uses 00:00:00 of that day.
      cal.add(Calendar.DAY_OF_YEAR, -1);
      contextJournal.selectedDateFrom = sdf.format(cal.getTime());

      // Initialisiere die leere Tabelle
      initTable(contextJournal);
    }
    else if (newContext instanceof ContextJournalDetail) {
      ContextJournalDetail contextJournalDetail = (ContextJournalDetail)newContext;
      if (context instanceof ContextJournal) {
        ContextJournal contextJournal = (ContextJournal)context;
        // The detail shows the list's selected row; handleContext opens the detail only when
        // isAnzeigeButtonVisible holds, which requires selectedItem to be non-null.
        contextJournalDetail.journal = contextJournal.selectedItem;

        // Drops the stored table settings for the detail table before its model is rebuilt below.
        XmlTableSettings.clear("tblJournalDetail");

        // Both flags start false and turn true as soon as any fetched row has a non-empty old or
        // new value; the column captions depend on them.
        contextJournalDetail.isAlterWertVisible = false;
        contextJournalDetail.isNeuerWertVisible = false;

        // hier die Daten vom Server anfordern
        List<DtaJournalDetail> jdList = new ArrayList<>();
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryJournalDetailReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryJournalDetailResp);
        // The detail query is keyed by the primary key of the chosen journal entry.
        req.sKey.copyFrom(contextJournalDetail.journal.pKey);
        int rc = dc.con.anfragen3("JODQRY","IQRY",req,resp);
        // Pages until the server reports an error or an empty page; a page shorter than the
        // response's row array is the last one, otherwise the returned token goes into the next
        // request. For example, with room for 100 rows and 250 details, pages of 100, 100 and 50
        // arrive and the third ends the loop.
        while (rc == 0 && resp.count.getContent() != 0) {
          for(int i=0;i<resp.count.getContent();i++) {
            DtaJournalDetail dta = new DtaJournalDetail();
            dta.copyFrom(resp.getZeile(i));
            jdList.add(dta);
            if (!dta.data.alterwert.isContentEmpty()) {
              contextJournalDetail.isAlterWertVisible = true;
            }
            if (!dta.data.neuerwert.isContentEmpty()) {
              contextJournalDetail.isNeuerWertVisible = true;
            }
          }
          if (resp.count.getContent()<resp.zeile.length)
            break;

          req.token.copyFrom(resp.token);
          rc = dc.con.anfragen3("JODQRY","IQRY",req,resp);
        }
        // A failure on any page, including a later one, throws the connection message and discards
        // the rows already collected.
        if (rc!=0) {
          throw new RuntimeException(dc.con.getMessage());
        }

        contextJournalDetail.tableModel = new XmlTableModel<>(jdList);
      }
    }
  }

  /**
   * Builds manMap (client code to Mandant, sorted, with a later duplicate code replacing an
   * earlier one) and bucKrMap (client code to a sorted map of area code to Buchungskreis). "All"
   * choices are pseudo entries whose code is the empty string, which resetTable treats as "no
   * restriction".
   */
  private void initDialog(ContextJournal context) throws ServiceException
  {
    // für die Option ALLE alternative Mandanten- und Buchungskreisobjekte erzeugen
    Mandant alleMandanten = new Mandant();
    alleMandanten.setMandant("");
    alleMandanten.setBezeichnung("Alle Mandanten");
    Buchungskreis alleBuckr = new Buchungskreis();
    alleBuckr.setMandant(alleMandanten.getMandant());
    alleBuckr.setBuckr("");
    alleBuckr.setBezeichnung("Alle Buchungskreise");
    // Berechtigungen
    boolean isGlobalAdmin = serviceProvider.getBerechtigungsService().isGlobalAdmin(context.user);
    boolean isAdmin = serviceProvider.getBerechtigungsService().isAdmin(context.user);

    // Mandanten und Buchungskreise einlesen
    context.manMap = serviceProvider.getMandantenService()
      .getAllMandanten(context.user, ManBuckrMode.ADMIN_MIT_EREIGNISPROTOKOLL)
      .stream()
      .collect( Collectors.toMap( Mandant::getMandant, v->v, (k1,k2)->k2, TreeMap::new));

    context.bucKrMap = new TreeMap<>();

    // A global admin gets the "" client, and under it only the "" area, so choosing all clients
    // offers no area restriction.
    if (isGlobalAdmin) {
      // GlobalAdmin hat eine zusätzliche Option Alle Mandanten.
      context.manMap.put(alleMandanten.getMandant(), alleMandanten);
      // Und es gibt keine Einschränkungen im Mandanten Alle Mandanten
      Map<String,Buchungskreis> ambkMap = new TreeMap<>();
      ambkMap.put(alleBuckr.getBuckr(), alleBuckr);
      context.bucKrMap.put(alleMandanten.getMandant(), ambkMap);
    }

    for (Buchungskreis buckr : serviceProvider.getMandantenService()
      .getAllBuchungskreiseWithParams(context.user, ManBuckrMode.ADMIN_MIT_EREIGNISPROTOKOLL)) {
      // Areas are grouped by their client code; the inner map is created the first time a client
      // appears, and only then does an admin get the per-client all-areas entry.
      Map<String,Buchungskreis> buckrMap = context.bucKrMap.get(buckr.getMandant());
      if (buckrMap == null) {
        context.bucKrMap.put(buckr.getMandant(), buckrMap = new TreeMap<>());
        if (isAdmin) {
          // beim Adminen zusätzliche Option Alle Buchungskreise pro Mandant
          alleBuckr = PojoHelper.createPojoClone(alleBuckr);
          alleBuckr.setMandant(buckr.getMandant());
          buckrMap.put(alleBuckr.getBuckr(), PojoHelper.createPojoClone(alleBuckr));
        }
      }
      // A repeated area code within one client overwrites the earlier entry.
      buckrMap.put(buckr.getBuckr(), buckr);
    }
  }

  /**
   * Builds client code to user id to User for every entry in manMap, including the "" entry of a
   * global admin. A client with no permitted users gets no inner map, so getUserList returns an
   * empty list for it.
   */
  private void initUserList(ContextJournal context) throws ServiceException {
    // Benutzer einlesen
    context.userMap = new TreeMap<>();
    for (Mandant m : context.manMap.values()) {
      for (User u : serviceProvider.getUserService()
        .getAllPermittedUserPerMandant(context.user, m)) {
        Map<String,User> userMap = context.userMap.get(m.getMandant());
        if (userMap == null) {
          context.userMap.put(m.getMandant(), userMap = new TreeMap<>());
        }
        userMap.put(u.getUserid(), u);
      }
    }
  }

  /**
   * The choices are the entries of the TAC code-to-text mapping, ordered by TacListComparator;
   * resetTable matches a selected entry by its text value.
   */
  private void initTacList(ContextJournal context) {
    context.tacList = new TreeSet<>(TacListComparator.getInstance());
    context.tacList.addAll(Const.tacTextMapping.entrySet());
  }

  /**
   * Clears the results and selection and resets the paging token, so the next expandTable starts
   * from the first page; the where clause itself is kept.
   */
  private void initTable(ContextJournal context) {
    context.journalList = new ArrayList<>();
    context.selectedItem = null;
    context.token = "999999999999999999";
    context.moreButton = false;
    initModel(context);
  }

  private void initModel(ContextJournal context) {
    context.model = new XmlTableModel<>(context.journalList, DtaJournalComparator.getInstance());
  }
  
  /**
   * Returns false only for an unknown code while the list context is on top; any other top context
   * is reported as handled.
   */
  @Override
  public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack)
    throws Exception
  {
    if (contextStack.peek() instanceof ContextJournal)
    {
      ContextJournal context = (ContextJournal) contextStack.peek();
      // A client or area change only empties the table; no query runs until SUCH or F5.
      if (opecod.equals("MAND"))
      { // ein Mandant wurde geändert, wir müssen die Anfrage neu starten
        initTable(context);
      }
      else if (opecod.equals("BUCK"))
      { // ein Buchungskreis wurde geändert, wir müssen die Anfrage neu starten
        initTable(context);
      }
      else if (opecod.equals("SUCH"))
      { // Such Button wurde betätigt, wir müssen die Tabelle neu erzeugen
        resetTable(context);
      }
      else if (opecod.equals("MEHR"))
      { // Mehr Button wurde betätigt, wir müssen weitere Daten von Server holen und an Tabelle dranhängen
        expandTable(context);
      }
      else if (opecod.equals("GOGO") || opecod.equals("SHOW"))
      { // Anzeige Button wurde betätigt, wir müssen Detail Fenster anzeigen
        // The detail window opens only for a selected row whose record has detail rows.
        if (isAnzeigeButtonVisible(context)) {
          context.getWindow().pushContext(new ContextJournalDetail());
        }
      }
      else return false;
    }
    return true;
  }
  
  /**
   * Each condition is appended with a leading " and ", and values go in as quoted literals. Dates
   * become epoch milliseconds compared with the timestamp field. selectedMandant must be non-null
   * here, and a mandant code of "" adds no client condition.
   */
  private void resetTable(ContextJournal context)
  {
    DtaJournal journal = new DtaJournal();
    StringBuffer sb = new StringBuffer();
    // Mandant
    if (!context.selectedMandant.getMandant().isEmpty() ) {
      sb
        .append(" and ")
        .append(journal.pKey.manHH.mandant.dbFieldName)
        .append("='")
        .append(context.selectedMandant.getMandant())
        .append("'");
    }
    // Buchungskreis
    if (context.selectedBuckr != null && !context.selectedBuckr.getBuckr().isEmpty() ) {
      sb
        .append(" and ")
        .append(journal.pKey.manHH.haushalt.dbFieldName)
        .append("='")
        .append(context.selectedBuckr.getBuckr())
        .append("'");
    }
    // User
    if (context.selectedUser != null) {
      sb
        .append(" and ")
        .append(journal.data.userid.dbFieldName)
        .append("='")
        .append(context.selectedUser.getUserid())
        .append("'");
    }
    // Tac
    if (context.selectedTac != null) {
      // wir suchen nun alle Tacs, über die Mapping-Map, die dem Select TAC entsprechen
      StringBuffer tacSb = new StringBuffer();
      // Several TAC codes can share one display text, so every code with the selected text is
      // OR-ed. For codes A and B the builder holds "tac='A' or tac='B' or ", and cutting the last
      // three characters removes the trailing "or ".
      for(Map.Entry<String,String> tacEntry : Const.tacTextMapping.entrySet()) {
        if (tacEntry.getValue().equals(context.selectedTac.getValue())) {
          tacSb
            .append(journal.data.tac.dbFieldName)
            .append("='")
            .append(tacEntry.getKey())
            .append("' or ");
        }
      }
      // If no code carries the selected text, no TAC condition is added.
      if (tacSb.length()>0) {
        sb
          .append(" and (")
          .append(tacSb.substring(0, tacSb.length()-3))
          .append(")");
      }
    }
    // Nachricht (Hochkommas verdoppeln, damit die Eingabe das Literal nicht beendet)
    if (context.selectedMsg != null && context.selectedMsg.length()>0) {
      // The like pattern with % on both sides matches the text anywhere in the message.
      sb
        .append( " and " )
        .append( journal.data.msg.dbFieldName )
        .append( " like '%" )
        .append(context.selectedMsg.replace("'", "''"))
        .append( "%'" );
    }
    // Datum und Zeiten
    try
    {
      // Times are entered as HH:mm and padded to seconds; the start takes :00 and the end takes
      // :59 (or 23:59:59 without a time), so an end time of 14:30 includes everything up to
      // 14:30:59.
      if (!Optional.ofNullable(context.selectedDateFrom).orElse("").trim().isEmpty())
      {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        //from
        Date d;
        if (!Optional.ofNullable(context.selectedTimeFrom).orElse("").trim().isEmpty()) {
          d = sdf.parse(context.selectedDateFrom + " " + context.selectedTimeFrom + ":00");
        } else {
          d = sdf.parse(context.selectedDateFrom + " 00:00:00");
        }
        // The bound is the millisecond value as a quoted string, matching the epoch-millisecond
        // form that getZeitstempel reads back.
        sb
          .append(" and ")
          .append(journal.pKey.zeitstempel.dbFieldName)
          .append(" >= '").append(d.getTime()).append("'");
      }
      if (!Optional.ofNullable(context.selectedDateUntil).orElse("").trim().isEmpty())
      {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        //until
        Date d;
        if (!Optional.ofNullable(context.selectedTimeUntil).orElse("").trim().isEmpty()) {
          d = sdf.parse(context.selectedDateUntil + " " + context.selectedTimeUntil + ":59");
        } else {
          d = sdf.parse(context.selectedDateUntil + " 23:59:59");
        }
        sb
          .append(" and ")
          .append(journal.pKey.zeitstempel.dbFieldName)
          .append(" <= '").append(d.getTime()).append("'");
      }
    }
    catch (Exception e) {
      // On a parse error the message goes to the status bar and the log, and the method returns
      // with the previous where clause and table untouched.
      context.getWindow().setStatusText(e.getMessage());
      B2Protocol.getInstance().error(e);
      return;
    }
    // Removes the leading " and " (five characters); with no conditions the where clause stays
    // empty.
    if (sb.length()>5)
      sb.delete(0, 5);
    context.whereKlausel = sb.toString();
    // die Reihen der Tabelle neu bauen
    initTable(context);
    // eine erste Abfrage absetzen und die Tabelle entsprechend befüllen
    expandTable(context);
  }
  
  /**
   * Sends the stored token and where clause, appends the returned rows to journalList, rebuilds
   * the model and keeps the new token for the next MEHR. A non-zero return code throws the
   * connection message.
   */
  private void expandTable(ContextJournal context)
  {
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryJournalReq);
    req.token.setContent(context.token);
    ((DtaJournalSKey01)req.sKey).whereKlausel.setContent(context.whereKlausel);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryJournalResp);
    if (dc.con.anfragen3("JOUQRY", "QRYB", req, resp) == 0)
    {
      for(int i=0;i<resp.count.getContent();i++) {
        context.journalList.add((DtaJournal)resp.getZeile(i));
      }
      initModel(context);
      context.token = resp.token.toString();
      // More is offered only when exactly 1000 rows came back: with 999 the list is complete, and
      // with 1000 the next request may return further rows or none.
      context.moreButton = resp.count.getContent()==1000;
    }
    else
    {
      throw new RuntimeException(dc.con.getMessage());
    }
    if (context.journalList.size()==0) {
      dc.getWindow(context).setStatusText("Keine Daten vorhanden.");
    }
  }

  // -------------------------------------------------------------------------
  // Getter und Setter
  // -------------------------------------------------------------------------

  public void setDate(ContextJournal context, String attribute, String value) {
    // Accepts the four attribute names DateFrom, TimeFrom, DateUntil and TimeUntil; any other name
    // is ignored.
    if (attribute.equals("DateFrom")) {
      context.selectedDateFrom = value;
    }
    else if (attribute.equals("TimeFrom")) {
      context.selectedTimeFrom = value;
    }
    else if (attribute.equals("DateUntil")) {
      context.selectedDateUntil = value;
    }
    else if (attribute.equals("TimeUntil")) {
      context.selectedTimeUntil = value;
    }
  }

  /**
   * An unknown attribute name yields an empty string.
   */
  public String getDate(ContextJournal context, String attribute) {
    if (attribute.equals("DateFrom")) {
      return context.selectedDateFrom;
    }
    else if (attribute.equals("TimeFrom")) {
      return context.selectedTimeFrom;
    }
    else if (attribute.equals("DateUntil")) {
      return context.selectedDateUntil;
    }
    else if (attribute.equals("TimeUntil")) {
      return context.selectedTimeUntil;
    }
    return "";
  }
    
  /**
   * Concatenates the untrimmed client, area and timestamp contents into one key for a row; null
   * gives "".
   */
  public String getIndexName(DtaJournal dtaJournal) {
    if (dtaJournal != null) {
      return dtaJournal.pKey.manHH.mandant.getContent()
        + dtaJournal.pKey.manHH.haushalt.getContent()
        + dtaJournal.pKey.zeitstempel.getContent();
    }
    return "";
  }
  
  /**
   * Shared by all instances, with minute precision for display.
   */
  private static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
  public String getZeitstempel(DtaJournal journal) {
    if (journal != null) {
      // The timestamp holds epoch milliseconds as text; an empty value gives "", and a non-numeric
      // one makes Long.valueOf throw.
      String zs = journal.pKey.zeitstempel.toString().trim();
      if (zs.length()>0) {
        return sdf.format(new Date(Long.valueOf(zs)));
      }
    }
    return "";
  }

  public String getMandant(DtaJournal journal) {
    if (journal != null) {
      return journal.pKey.manHH.mandant.getContent().trim();
    }
    return "";
  }

  public String getBuckr(DtaJournal journal) {
    if (journal != null) {
      return journal.pKey.manHH.haushalt.getContent().trim();
    }
    return "";
  }

  public String getUserid(DtaJournal journal) {
    if (journal != null) {
      return journal.data.userid.toString().trim();
    }
    return "";
  }
  
  public String getMsg(DtaJournal journal) {
    if (journal != null) {
      return journal.data.msg.getContent().trim();
    }
    return "";
  }

  public String getTac(DtaJournal journal) {
    if (journal != null) {
      // Shows the mapped text for a TAC code and falls back to the raw trimmed code when no
      // mapping exists.
      String result = Const.tacTextMapping.get(journal.data.tac.toString().trim());
      if (result == null) {
        result = journal.data.tac.toString().trim();
      }
      return result;
    }
    return "";
  }

  public String getFeldName(DtaJournalDetail journalDetail) {
    if (journalDetail != null) {
      return journalDetail.data.feldname.getContent().trim();
    }
    return "";
  }
  
  public String getAlterWert(DtaJournalDetail journalDetail) {
    if (journalDetail != null) {
      return journalDetail.data.alterwert.getContent().trim();
    }
    return "";
  }
  
  public String getNeuerWert(DtaJournalDetail journalDetail) {
    if (journalDetail != null) {
      return journalDetail.data.neuerwert.getContent().trim();
    }
    return "";
  }
  
  /**
   * Area selection is enabled only once a client is selected.
   */
  public boolean isBuckrEnabled(ContextJournal context) {
    if (context.selectedMandant == null) {
      return false;
    }
    return true;
  }

  public boolean isAnzeigeButtonVisible(ContextJournal context) {
    // der Anzeigebutton wird nur angezeigt, wenn für den aktuellen Eintrag Detailsätze vorliegen
    return context.selectedItem != null && context.selectedItem.data.hasdetail.isTrue();
  }

  @Override
  public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {
    // F5 in the list context reruns the search like SUCH; the event is passed to the superclass
    // either way.
    if (e.getID() == KeyEvent.KEY_PRESSED) {
      if (!e.isConsumed()) {
        // F5 bedeutet eine neue Anfrage
        if (e.getKeyCode() == KeyEvent.VK_F5 && contextStack.peek() instanceof ContextJournal) {
          resetTable((ContextJournal)contextStack.peek());
        }
      }
    }
    return super.onKeyEvent(contextStack, e);
  }

  public List<Buchungskreis> getBuckrList(ContextJournal context) {
    List<Buchungskreis> result = new ArrayList<Buchungskreis>();
    // Returns a fresh list, empty when no client is selected or the client has no areas.
    Map<String,Buchungskreis> buckrMap = context.selectedMandant == null ? null : context.bucKrMap.get(context.selectedMandant.getMandant());
    if (buckrMap != null) {
      result.addAll( buckrMap.values() );
    }
    return result;
  }

  public List<User> getUserList(ContextJournal context) {
    List<User> result = new ArrayList<User>();
    // Like getBuckrList, but it reads the per-client user map built by initUserList.
    Map<String,User> userMap = context.selectedMandant == null ? null : context.userMap.get(context.selectedMandant.getMandant());
    if (userMap != null) {
      result.addAll( userMap.values() );
    }
    return result;
  }

  public void selectedMandantChanged(ContextJournal context) throws DatabaseException {
    // Clears the selection and rebuilds the model over the current rows; the rows themselves stay
    // until the next search.
    context.selectedItem = null;
    initModel(context);
  }

  public void selectedBuckrChanged(ContextJournal context) throws DatabaseException {
  }

  public String getAlterWertCaption(ContextJournalDetail context) {
    // Distinct captions appear only when both old and new values occur in the details; otherwise
    // the single shown column is titled "Wert".
    return (context.isAlterWertVisible && context.isNeuerWertVisible) ? "Alter Wert" : "Wert";
  }

  public String getNeuerWertCaption(ContextJournalDetail context) {
    return (context.isAlterWertVisible && context.isNeuerWertVisible) ? "Neuer Wert" : "Wert";
  }
}
