package de.ixnovo.Kai.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.client.benutzer.ContextBenutzer;
import de.ixnovo.Kai.client.benutzer.ContextBenutzerQry;
import de.ixnovo.Kai.client.benutzer.CtrlBenutzer;
import de.ixnovo.Kai.client.benutzer.CtrlBenutzerQry;
import de.ixnovo.Kai.client.journal.ContextJournal;
import de.ixnovo.Kai.client.journal.CtrlJournal;
import de.ixnovo.Kai.client.mandanten.ContextBuchungskreis;
import de.ixnovo.Kai.client.mandanten.ContextMandant;
import de.ixnovo.Kai.client.mandanten.ContextMandantCopy;
import de.ixnovo.Kai.client.mandanten.ContextMandantenQry;
import de.ixnovo.Kai.client.mandanten.CtrlBuchungskreis;
import de.ixnovo.Kai.client.mandanten.CtrlMandant;
import de.ixnovo.Kai.client.mandanten.CtrlMandantCopy;
import de.ixnovo.Kai.client.mandanten.CtrlMandantSperre;
import de.ixnovo.Kai.client.mandanten.CtrlMandantenQry;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.formatter.GenericPattern10;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.KaiRemoteTest;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ManCopyFlags;
import de.ixnovo.Kai.shared.enumeration.Status;
import de.ixnovo.Kai.shared.stringConverter.DefaultStringConverter;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2DialogWindow;
import de.ixnovo.ScreenItems2.B2SubCtrl;
import de.ixnovo.halloServer.B2Connection;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The administration screens of the Swing client built from their XML by the screen engine, in a
 * window of the client's dialog controller; their controllers call the server (started as its
 * main does, on a new MariaDB database kaiscreens, user kai/kai) through Hessian as the client
 * does. Needs a display (Xvfb in CI).
 */
class AdminScreensTest {
    static final String DB = System.getProperty("kai.test.screens.db", "localhost:3306/kaiscreens");
    static ConfigurableApplicationContext ctx;
    static ServiceProvider sp;
    static User kai;
    B2DialogWindow window;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        ctx = KaiRemoteTest.startServer(DB);
        sp = ClientConfig.remoteServiceProvider("http://localhost:" + ctx.getEnvironment().getProperty("local.server.port") + "/kai");
        kai = sp.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        mandant("042", "Musterdorf");
        mandant("077", "Bergheim");
        user("MUELLER", "Anna Mueller");
        user("SCHMIDT", "Otto Schmidt");
        sp.getUserService().login("", "SCHMIDT", B2Utils.encryptAES("geheim"), true);
        DialogController.getInstance().user = new UserSession(kai);
        DialogController.getInstance().user.setMandant(sp, "042", "0000");
        DialogController.getInstance().con = new B2Connection(sp.getIpLen10Service(), "KAI", "Kai", "02.03");
        DialogController.getInstance().cacheManager = new CacheManager(DialogController.getInstance().con, "042");
    }

    @AfterAll
    static void stop() {
        if (ctx != null) ctx.close();
    }

    @AfterEach
    void close() throws Exception {
        if (window != null) EventQueue.invokeAndWait(window::dispose);
        window = null;
    }

    static Mandant mandant(String key, String name) throws Exception {
        Mandant m = new Mandant();
        m.setMandant(key);
        m.setBezeichnung(name);
        return sp.getMandantenService().saveMandant(kai, m);
    }

    static void user(String userid, String name) throws Exception {
        User u = new User();
        u.setMandant("042");
        u.setUserid(userid);
        u.setName(name);
        u.setPasswd(B2Utils.encryptAES("geheim"));
        u.setFromldap(false); // as the Benutzer screen stores them
        u.setGesperrt(false);
        u.setFaultylogin(0);
        Permission p = new Permission();
        p.setMandant("042");
        p.setBuckr("0000");
        p.setP_online(1);
        p.setP_offline(0);
        p.setP_anl(0);
        p.setP_config(0);
        p.setP_admin(0);
        sp.getUserService().insertUser(kai, u, new ArrayList<>(List.of(p)));
    }

    /**
     * Mandanten: one row per mandant with its columns; a click on a row enables the buttons for it,
     * Filter and the toggles choose the rows shown, a double click edits the row; a mandant saved
     * there without lock data is not locked, Sperren locks it and Entsperren unlocks it.
     */
    @Test
    void mandantenFollowSelectionFilterAndDoubleClick() throws Exception {
        wired(new CtrlMandant());
        wired(new CtrlMandantSperre());
        ContextMandantenQry qry = mandanten();
        assertEquals(List.of("042", "", "Musterdorf", "nicht lizenziert"), row(table(), "042"));
        assertEquals(List.of(""), column(table(), 1).stream().distinct().toList());
        assertFalse(button("!updateMandant").isEnabled());
        select("042");
        assertTrue(button("!updateMandant").isEnabled());

        click("!toggleDetail");
        assertEquals(List.of("0000"), column(table(), 1).stream().filter(b -> !b.isEmpty()).toList());
        click("!toggleAll");
        assertEquals(List.of(""), column(table(), 1).stream().distinct().toList());
        EventQueue.invokeAndWait(() -> find(JTextField.class, "filter").setText("Berg"));
        click("!search");
        assertEquals(List.of("Bergheim"), column(table(), 2));
        EventQueue.invokeAndWait(() -> find(JTextField.class, "filter").setText(""));
        click("!search");

        select("077");
        doubleClick();
        assertEquals("Mandant ändern", window.peekContext().getCaption());
        assertTrue(window.peekContext() instanceof ContextMandant);
        click("!update");
        assertNull(((Mandant) qry.selectedValue).getSperruser());
        assertNull(button("!entsperren"));
        click("!sperren");
        click("!sperren");
        select("077");
        assertNull(button("!sperren"));
        click("!entsperren");
        click("!entsperren");
        select("077");
        assertNull(button("!entsperren"));
    }

    /** Benutzer: Filter chooses the users shown, a click enables Update user, a double click changes the user. */
    @Test
    void benutzerFollowSelectionFilterAndDoubleClick() throws Exception {
        wired(new CtrlBenutzer());
        open(new CtrlBenutzerQry(), new ContextBenutzerQry());
        EventQueue.invokeAndWait(() -> find(JTextField.class, "filter").setText("Otto"));
        click("!search");
        assertEquals(List.of("SCHMIDT"), column(table(), 1));
        assertEquals("OK", row(table(), "042").get(5));
        assertFalse(button("!updateUser").isEnabled());
        EventQueue.invokeAndWait(() -> table().setRowSelectionInterval(0, 0));
        flush();
        assertTrue(button("!updateUser").isEnabled());
        doubleClick();
        assertTrue(window.peekContext() instanceof ContextBenutzer);
        assertEquals("Benutzer ändern", window.peekContext().getCaption());
    }

    /** Ereignisprotokoll: a date that cannot be read stops the search with the message; no rows of every day appear. */
    @Test
    void journalSearchStopsOnUnreadableDate() throws Exception {
        open(new CtrlJournal(), new ContextJournal());
        EventQueue.invokeAndWait(() -> find(JTextField.class, "selectedDateFrom").setText("gestern"));
        click("SUCH");
        assertEquals(0, table().getRowCount());
        assertEquals("Unparseable date: \"gestern 00:00:00\"", window.getStatusText());
    }

    /** The Mandanten screen, with the user and rights the main menu hands on. */
    ContextMandantenQry mandanten() throws Exception {
        ContextMandantenQry qry = new ContextMandantenQry();
        qry.user = kai;
        qry.darfMandantenVerwalten = true;
        qry.darfBuchungskreiseVerwalten = true;
        return open(new CtrlMandantenQry(), qry);
    }

    JTable table() {
        return find(JTable.class, "model");
    }

    AbstractButton button(String action) {
        return find(AbstractButton.class, action);
    }

    void click(String action) throws Exception {
        EventQueue.invokeAndWait(() -> button(action).doClick());
        flush();
    }

    /** Selects the row whose first column is key, as a click does. */
    void select(String key) throws Exception {
        EventQueue.invokeAndWait(() -> {
            int r = column(table(), 0).indexOf(key);
            table().setRowSelectionInterval(r, r);
        });
        flush();
    }

    void doubleClick() throws Exception {
        EventQueue.invokeAndWait(() -> {
            JTable t = table();
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, t.getCellRect(t.getSelectedRow(), 0, true).y + 2, 2, false));
        });
        flush();
    }

    /** The texts of a column as the table shows them. */
    static List<String> column(JTable t, int column) {
        List<String> l = new ArrayList<>();
        for (int r = 0; r < t.getRowCount(); r++) l.add(String.valueOf(t.getValueAt(r, column) == null ? "" : t.getValueAt(r, column)));
        return l;
    }

    /** The texts of the first row shown whose first column is key. */
    static List<String> row(JTable t, String key) {
        List<String> l = new ArrayList<>();
        int r = column(t, 0).indexOf(key);
        for (int c = 0; c < t.getColumnCount(); c++) l.add(String.valueOf(t.getValueAt(r, c) == null ? "" : t.getValueAt(r, c)));
        return l;
    }

    /** Opens the screen in a new window of the client's dialog controller, its controller on the server. */
    @SuppressWarnings("unchecked")
    <C extends B2DialogContext> C open(B2SubCtrl ctrl, C context) throws Exception {
        wired(ctrl);
        EventQueue.invokeAndWait(() -> {
            window = new B2DialogWindow(DialogController.getInstance(), "Test", null);
            ((List<B2DialogWindow>) ReflectionTestUtils.getField(DialogController.getInstance(), "windows")).add(window);
            window.pushContext(context);
        });
        return context;
    }

    /** The controller, with the service provider the client's Spring context injects. */
    static <T extends B2SubCtrl> T wired(T ctrl) {
        ReflectionTestUtils.setField(ctrl, "serviceProvider", sp);
        return ctrl;
    }

    /** Runs what the event thread has queued (the actions the screen raised, each one redrawing it). */
    static void flush() throws Exception {
        for (int i = 0; i < 3; i++) EventQueue.invokeAndWait(() -> { });
    }

    /**
     * A new Buchungskreis of 042, opened as the Mandanten screen opens it: its autoinvnum check and
     * format class combo run their handlers, which enable or disable the fields that depend on them.
     */
    @Test
    void changedHandlersRunFromTheirElements() throws Exception {
        wired(new CtrlBuchungskreis());
        wired(new CtrlMandantCopy());
        mandanten();
        select("042");
        click("!insertBuckr");
        ContextBuchungskreis bk = (ContextBuchungskreis) window.peekContext();
        assertFalse(find(JTextField.class, "invnummervorb").isEnabled());

        JCheckBox auto = find(JCheckBox.class, "autoinvnum");
        EventQueue.invokeAndWait(auto::doClick);
        flush();
        assertTrue(bk.isInvnummerVorbEnabled);
        assertTrue(find(JTextField.class, "invnummervorb").isEnabled());

        JComboBox<?> format = find(JComboBox.class, "invnumformatclass");
        EventQueue.invokeAndWait(() -> format.setSelectedItem(GenericPattern10.class.getName()));
        flush();
        assertFalse(bk.isAutoInvNumEnabled);
        assertFalse(find(JCheckBox.class, "autoinvnum").isEnabled());
        assertFalse(find(JTextField.class, "invnummervorb").isEnabled());

        close();
        mandanten();
        select("042");
        click("!copyMandant");
        ContextMandantCopy copy = (ContextMandantCopy) window.peekContext();
        assertTrue(find(JCheckBox.class, "INVENTARE").isSelected());
        EventQueue.invokeAndWait(find(JCheckBox.class, "STAMMDATEN")::doClick);
        flush();
        assertFalse(copy.copyFlags.contains(ManCopyFlags.STAMMDATEN));
        assertFalse(find(JCheckBox.class, "INVENTARE").isSelected());
        assertFalse(find(JCheckBox.class, "INVENTARE").isEnabled());
    }

    /** The recent inventory list keeps items that share a description, once per number, newest first. */
    @Test
    void inventarStackKeepsItemsOfTheSameDescription() {
        DialogController dc = DialogController.getInstance();
        dc.clearInventarStack();
        for (String nummer : List.of("0000000001", "0000000002", "0000000001")) {
            DtaInv inv = new DtaInv();
            inv.pKey.nummer.setContent(nummer);
            inv.data.bez.setContent("Stuhl");
            dc.addToInventarStack(inv);
        }
        assertEquals(List.of("0000000002", "0000000001"), dc.getInventarStack().keySet().stream().map(String::trim).toList());
        dc.clearInventarStack();
    }

    /** The status of a saved search is shown by its caption in the search screen's status list and reads back as that status. */
    @Test
    void savedSearchStatusReadsBackFromItsCaption() {
        for (Status status : Status.values()) {
            assertTrue(List.of(Const.selStatus).contains(status.getCaption()), status.getCaption());
            assertEquals(status, Status.fromString(status.getCaption()));
        }
    }

    /** The permissions of one user for two mandants have tech keys of their own. */
    @Test
    void permissionsOfOneUserHaveTheirOwnTechKey() {
        Permission p042 = new Permission(), p077 = new Permission();
        for (Permission p : List.of(p042, p077)) {
            p.setUserid("MUELLER");
            p.setBuckr("0000");
        }
        p042.setMandant("042");
        p077.setMandant("077");
        assertNotEquals(DefaultStringConverter.getInstance().getTechKey(p042), DefaultStringConverter.getInstance().getTechKey(p077));
    }

    /** The component of that name in the window (an internal frame's first). */
    <T extends Component> T find(Class<T> type, String name) {
        return type.cast(window.findComponentByName(name));
    }
}
