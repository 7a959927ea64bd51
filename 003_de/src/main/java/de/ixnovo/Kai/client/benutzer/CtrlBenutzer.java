/*
 * Drives a dialog that shows, creates, edits or deletes one user together with that user's table
 * of permissions. When it is opened from the user query dialog, it copies the selected user (or
 * starts a new one), the Mandant and Buchungskreis maps, and the users who may serve as permission
 * parent. It then derives the mode, the permission table, the Mandanten and Buchungskreise still
 * free, and the state of each button. Permission sub-dialogs report back through onUpdateContext,
 * which edits the table and derives everything again. Leaving with "UP" offers to save when the
 * user or the rows differ from the snapshots taken at start.
 */
package de.ixnovo.Kai.client.benutzer;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.password.ContextPassword;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.BuckrStringComparator;
import de.ixnovo.Kai.shared.comparator.PermissionComparator;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2DialogWindow;
import de.ixnovo.jGoodies.table.model.XmlTableModel;
import de.ixnovo.spring.PojoHelper;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * As a Spring component with an injected serviceProvider, instances have to come from the
 * container; one built with new has no services.
 */
@Component
public class CtrlBenutzer extends SubCtrl {
	@Autowired
	private ServiceProvider serviceProvider;

	public CtrlBenutzer() {
		super(ContextBenutzer.class);
	}

	@Override
	public void onInitContext(B2Action action, B2DialogContext newContext) throws Throwable {
		if (!(newContext instanceof ContextBenutzer))
			return;

		ContextBenutzer context = (ContextBenutzer) newContext;

		if (action.getContext() instanceof ContextBenutzerQry) {
			ContextBenutzerQry contextBenutzerQry = (ContextBenutzerQry) action.getContext();
			context.isLdapEnabled = contextBenutzerQry.isLdapEnabled;
			// The selected user is cloned so that edits do not reach the query table's row before
			// a save. Any other selection, including null, starts a new user under the query's
			// selected Mandant.
			if (contextBenutzerQry.selectedValue instanceof User) {
				context.editValue = PojoHelper.createPojoClone(contextBenutzerQry.selectedValue);
			} else {
				context.editValue = new User();
				context.editValue.setMandant(contextBenutzerQry.selectedMandant.getMandant());
			}
			context.adminUser = contextBenutzerQry.adminUser;
			context.mandant = contextBenutzerQry.selectedMandant;
			context.origManMap = contextBenutzerQry.manMap;
			context.origBuckrMap = contextBenutzerQry.bucKrMap;

			// Benutzer, die nicht von uns als Ableitungsbenutzer abhängen
			List<String> permissionChildren = getPermissionChildren(context.editValue, contextBenutzerQry.model.rowValues());
			// alle Benutzer, die keine Ableitungsbenutzer sind (ich auch nicht), landen in der ParentMap
			context.permissionParentMap = new TreeMap<>();
			for (User u : contextBenutzerQry.model.rowValues()) {
				// The equals check is needed because the edited user's own id usually passes the
				// hierarchy test, since its own chain seldom leads back to itself.
				if (!u.equals(context.editValue) && permissionChildren.contains(u.getUserid()))
					context.permissionParentMap.put(u.getUserid(), u);
			}
		}

		// The order matters: initDialog sets the mode that later steps read, initModel fills the
		// rows that initMandanten and initBuchungskreise filter on, and initButtons counts the
		// Buchungskreise those two produce.
		initDialog(action, context);
		initModel(context);
		initMandanten(context);
		initBuchungskreise(context);
		initButtons(context);

		// im Einfügemodus Schlüsselfelder und Anmeldedaten leeren
		if (context.isModeInsert()) {
			// Insert mode can start from a clone of the selected user, so identity, password and
			// login history are cleared and only the template data stays.
			context.editValue.setId(null);
			context.editValue.setUserid(null);
			context.editValue.setPasswd(null);
			context.editValue.setFaultylogin(0);
			context.editValue.setGesperrt(null);
			context.editValue.setLastlogindate(null);
			context.editValue.setLastloginok(null);
			context.editValue.setPwddate(null);
			context.editValue.setUserid(null);
			// Userid der Berechtigungen ebenfalls leeren
			for (Permission perm : context.model.rowValues()) {
				perm.setUserid(null);
			}
		}

		// The snapshot is taken after the clearing, so hasChanges compares against the state the
		// dialog opened with, not against the template user.
		context.origValue = PojoHelper.createPojoClone(context.editValue);
	}

	@Override
	public void onUpdateContext(B2Action action, B2DialogContext newContext) throws Throwable {
		if (!(newContext instanceof ContextBenutzer))
			return;

		ContextBenutzer context = (ContextBenutzer) newContext;

		if (action.getContext() instanceof ContextBerechtigung) {
			ContextBerechtigung contextBerechtigung = (ContextBerechtigung) action.getContext();
			if (action.getActionCode().equals("!insert")) {
				context.model.addRowValue(contextBerechtigung.editValue);
			} else if (action.getActionCode().equals("!update")) {
				// The replaced row stays selected by pointing selectedValue at the new object.
				context.model.updateRowValue(context.selectedValue, contextBerechtigung.editValue);
				context.selectedValue = contextBerechtigung.editValue;
			} else if (action.getActionCode().equals("!delete")) {
				// After a removal the row above becomes selected. Example: removing index 3 of 5
				// selects the new index 2, removing index 0 selects the former second row, and an
				// empty table leaves nothing selected.
				int selectedRow = context.model.getRowIndexFrom(context.selectedValue);
				context.model.removeRow(selectedRow);
				if (context.model.getRowCount() > 0) {
					selectedRow--;
					if (selectedRow < 0)
						selectedRow = 0;
					context.selectedValue = context.model.getRowValue(selectedRow);
				} else
					context.selectedValue = null;
			}

			// Adding or removing a row changes which Buchungskreise are in use, so the free lists
			// and the button states are derived again.
			initMandanten(context);
			initBuchungskreise(context);
			initButtons(context);
		}
	}

	@Override
	public boolean beforeRemoveContext(B2DialogContext newContext) throws Throwable {
		// Only leaving with "UP" prompts. Returning false keeps the dialog open.
		if (newContext.getAction().getActionCode().equals("UP")) {
			if (newContext instanceof ContextBenutzer) {
				return confirmChanges((ContextBenutzer) newContext);
			}
		}
		return true;
	}

	private boolean confirmChanges(ContextBenutzer context) throws Exception {
		if (hasChanges(context)) {
			B2DialogWindow window = context.getWindow();
			int rc = JOptionPane
					.showConfirmDialog(window.getDesktopPane(), "Sollen die Änderungen gespeichert werden?",
							"Benutzerdaten speichern?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Cancel or closing the prompt keeps the dialog open, NO leaves without saving, and
			// YES saves before leaving.
			if (rc == JOptionPane.CANCEL_OPTION || rc == JOptionPane.CLOSED_OPTION) {
				return false;
			} else if (rc == JOptionPane.YES_OPTION) {
				if (context.isModeInsert()) {
					doInsert(context);
				} else {
					doUpdate(context);
				}
				// After a save the action becomes "!insert" or "!update", so the receiving dialog
				// can tell that data was written.
				if (context.getAction().getActionCode().equals("UP")) {
					context.setAction(new B2Action(context, context.getAction().getSender(),
							context.isModeInsert() ? "!insert" : "!update", null));
				}
			}
		}
		return true;
	}

	private boolean hasChanges(ContextBenutzer context) {
		if (!PojoHelper.equals(context.editValue, context.origValue))
			return true;
		return hasPermissionChanges(context);
	}

	private boolean hasPermissionChanges(ContextBenutzer context) {
		List<Permission> permList = context.model.rowValues();
		// Rows are compared position by position, so the same rows in a different order count as a
		// change.
		if (permList.size() != context.origPermList.size())
			return true;
		for (int i = 0; i < permList.size(); i++) {
			if (!PojoHelper.equals(permList.get(i), context.origPermList.get(i)))
				return true;
		}
		return false;
	}

	private void initDialog(B2Action action, ContextBenutzer context) {
		// An empty Mandant key marks the dialog as global, with access to all Mandanten.
		context.isGlobal = context.mandant.getMandant().isEmpty();
		if (action.getActionCode().equals("!insertUser")) {
			context.setModeInsert();
			context.setCaption("Benutzer hinzufügen");
		} else if (action.getActionCode().equals("!updateUser")) {
			// The admin editing its own record gets show mode only, so its own permissions cannot
			// be changed here.
			if (context.adminUser.equals(context.editValue)) {
				context.setModeShow();
				context.setCaption("Benutzer anzeigen");
			} else {
				context.setModeUpdate();
				context.setCaption("Benutzer ändern");
			}
		} else if (action.getActionCode().equals("!deleteUser")) {
			context.setModeDelete();
			context.setCaption("Benutzer löschen");
		}
	}

	private void initModel(ContextBenutzer context) throws ServiceException {
		List<Permission> permList;
		// Without a permission parent the user's own permissions are loaded. With one, the
		// parent's permissions are shown in their place, and a parent that is not among the
		// candidates yields an empty table.
		if (Optional.ofNullable(context.editValue.getPermissionparent()).orElse("").trim().isEmpty()) {
			permList = serviceProvider.getUserService().getAllPermissions(context.adminUser, context.editValue);
		} else {
			User permUser = context.permissionParentMap.get(context.editValue.getPermissionparent());
			if (permUser == null)
				permList = new ArrayList<>();
			else
				permList = serviceProvider.getUserService().getAllPermissions(context.adminUser, permUser);
		}
		context.model = new XmlTableModel<>(permList, PermissionComparator.getInstance());
		// This is the permission snapshot against which hasPermissionChanges compares.
		context.origPermList = context.model.rowValues();
	}

	public void initMandanten(ContextBenutzer context) {
		context.manMap = new TreeMap<>();
		// In a global dialog a Mandant is offered only while at least one of its Buchungskreise
		// has no row yet. Rows are matched on the key "mandant|buckr". Example: Mandant M with
		// Buchungskreise 01 and 02 and rows M|01 and M|02 is left out. Each origManMap key needs
		// an entry in origBuckrMap.
		if (context.mandant.getMandant().isEmpty()) {
			// nur Mandanten zulassen, bei denen noch Buchungskreise frei sind
			List<String> usedBuckr = context.model.rowValues().stream().map(p -> p.getMandant() + "|" + p.getBuckr()).toList();
			for (Map.Entry<String, Mandant> entry : context.origManMap.entrySet()) {
				// Here bkMap only serves the emptiness test. The same filtered map is built again
				// in initBuchungskreise.
				Map<String, Buchungskreis> bkMap = new TreeMap<>(BuckrStringComparator.getInstance());
				bkMap.putAll(context.origBuckrMap.get(entry.getKey())
						.entrySet()
						.stream()
						.filter(e -> !usedBuckr.contains(e.getValue().getMandant() + "|" + e.getValue().getBuckr()))
						.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
				if (!bkMap.isEmpty())
					context.manMap.put(entry.getKey(), entry.getValue());
			}
		} else
			context.manMap.put(context.mandant.getMandant(), context.mandant);
	}

	public void initBuchungskreise(ContextBenutzer context) {
		// For each offered Mandant, this holds its still-unused Buchungskreise, ordered by
		// BuckrStringComparator. Each key of manMap needs an entry in origBuckrMap.
		context.bucKrMap = new TreeMap<>(BuckrStringComparator.getInstance());
		// bereits in den Berechtigungen verwendete Buchungskreise werden ausgefiltert
		List<String> usedBuckr = context.model.rowValues().stream().map(p -> p.getMandant() + "|" + p.getBuckr()).toList();
		for (String m : context.manMap.keySet()) {
			Map<String, Buchungskreis> bkMap = new TreeMap<>(BuckrStringComparator.getInstance());
			bkMap.putAll(context.origBuckrMap.get(m)
					.entrySet()
					.stream()
					.filter(e -> !usedBuckr.contains(e.getValue().getMandant() + "|" + e.getValue().getBuckr()))
					.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
			context.bucKrMap.put(m, bkMap);
		}
	}

	private void initButtons(ContextBenutzer context) {
		boolean isInsOrUpd = context.isModeInsert() || context.isModeUpdate();
		boolean hasPermissionParent = !Optional.ofNullable(context.editValue.getPermissionparent()).orElse("").trim().isEmpty();
		boolean isLdap = context.isLdapEnabled && context.editValue.getFromldap();

		// Users taken from LDAP while LDAP is on keep their name, e-mail, password and parent
		// read-only.
		context.isEdtNameEnabled = !isLdap && (context.isModeInsert() || context.isModeUpdate());
		context.isEdtEMailEnabled = !isLdap && (context.isModeInsert() || context.isModeUpdate());

		context.isBtnShowPermVisible = context.isModeShow() || context.isModeDelete() || hasPermissionParent;
		context.isBtnShowPermEnabled = context.isBtnShowPermVisible && context.selectedValue != null;
		// im Ableitungsmodus können keine Berechtigungen bearbeitet werden, die übernommen werden
		context.isBtnInsertPermVisible = isInsOrUpd && !hasPermissionParent;
		// Insert stays disabled until at least one Buchungskreis is free.
		context.isBtnInsertPermEnabled = context.isBtnInsertPermVisible && getAvailableBuckrCount(context) > 0;
		context.isBtnUpdatePermVisible = isInsOrUpd && !hasPermissionParent;
		context.isBtnUpdatePermEnabled = context.isBtnUpdatePermVisible && context.selectedValue != null;
		context.isBtnDeletePermVisible = isInsOrUpd && !hasPermissionParent;
		context.isBtnDeletePermEnabled = context.isBtnDeletePermVisible && context.selectedValue != null;

		// Because && binds tighter than ||, the self-check applies only to show mode: there the
		// admin may change its own password, while insert and update mode always allow it for
		// non-LDAP users.
		context.isBtnChangePwdVisible = !isLdap && (context.isModeInsert() || context.isModeUpdate() || context.isModeShow() && context.adminUser.equals(context.editValue));
		// The reset button appears only in update mode and only when at least one failed login is
		// recorded.
		context.isBtnLoginResetVisible = !isLdap && context.isModeUpdate() && context.editValue.getFaultylogin() != null && context.editValue.getFaultylogin() > 0;
		context.isLastLoginVisible = context.editValue.getLastlogindate() != null;

		context.isPermissionParentEnabled = !isLdap && (context.isModeInsert() || context.isModeUpdate());
		// The parent selector is hidden when there are no candidates. Otherwise it shows when
		// editable or when a parent is already set.
		context.isPermissionParentVisible = !context.permissionParentMap.isEmpty() && (context.isPermissionParentEnabled || hasPermissionParent);
	}

	private int getAvailableBuckrCount(ContextBenutzer context) {
		// Sums the free Buchungskreise over all offered Mandanten. Zero disables inserting a
		// permission.
		int result = 0;
		for (Map<String, Buchungskreis> bkMap : context.bucKrMap.values()) {
			result += bkMap.size();
		}
		return result;
	}

	/**
	 * Follows the parent chain of other through userMap until it ends or hits me. Example: with
	 * B->A and C->B, asking for me=A and other=C returns true via B. A user already in visited
	 * ends the walk, so parent links that form a cycle without me end it too.
	 */
	private boolean isInPermissionHierarchy(String me, String other, Map<String, String> userMap, Set<String> visited) {
		if (!visited.add(other))
			return false;
		String pp = userMap.get(other);
		if (pp == null)
			return false;
		if (me.equals(pp))
			return true;
		return isInPermissionHierarchy(me, pp, userMap, visited);
	}

	private List<String> getPermissionChildren(User user, List<User> userList) {
		List<String> result = new ArrayList<>();
		// A user without an id gets no candidates. The parent map then stays empty and the parent
		// selector is hidden.
		if (user.getUserid() == null)
			return result;

		// Userid -> Permissionparent
		Map<String, String> userMap = userList.stream().filter(v -> !Optional.ofNullable(v.getPermissionparent()).orElse("").isEmpty()).collect(Collectors.toMap(k -> k.getUserid(), v -> v.getPermissionparent(), (k1, k2) -> k1, TreeMap::new));
		userList.forEach(u -> {
			// Each walk gets a fresh visited set, so one user's walk does not cut short another's.
			if(!isInPermissionHierarchy(user.getUserid(), u.getUserid(), userMap, new HashSet<>()))
				result.add(u.getUserid());
		});

		return result;
	}

	private void doInsert(ContextBenutzer context) throws ServiceException {
		String msg = "";
		// Working on a clone leaves context.editValue unchanged if insertUser throws.
		User newUser = PojoHelper.createPojoClone(context.editValue);
		// An empty password is replaced by a generated initial password. It is marked as initial
		// and placed on the system clipboard so it can be handed on, and the status text says so.
		if (Optional.ofNullable(newUser.getPasswd()).orElse("").trim().isEmpty()) {
			String pwd = Methods2.generateInitPwd();
			newUser.setPasswd(pwd);
			newUser.setIsinitpwd(true);
			StringSelection stringSelection = new StringSelection(pwd);
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			cb.setContents(stringSelection, null);
			msg += " Passwort initialisiert und in die Zwischenablage kopiert.";
		}
		// verschlüsseln des Passwortes
		newUser.setPasswd(B2Utils.encryptAES(newUser.getPasswd()));
		// The user returned by the service replaces editValue, and the current rows are sent along
		// as its permissions.
		context.editValue = serviceProvider.getUserService().insertUser(context.adminUser, newUser, context.model.rowValues());
		context.getWindow().setStatusText("Benutzer hinzugefügt." + msg);
	}

	private void doUpdate(ContextBenutzer context) throws DatabaseException, ServiceException {
		List<Permission> permList = null;
		// Rows are sent only when a user other than the admin has changed them. An empty list is
		// sent when a parent has just been set where none existed before. In every other case null
		// is sent.
		if (!context.adminUser.equals(context.editValue) && hasPermissionChanges(context))
			permList = context.model.rowValues();
		else if (!Optional.ofNullable(context.editValue.getPermissionparent()).orElse("").trim().isEmpty() &&
				Optional.ofNullable(context.origValue.getPermissionparent()).orElse("").trim().isEmpty()) {
			permList = new ArrayList<>();
		}
		context.editValue = serviceProvider.getUserService().updateUser(context.adminUser, context.editValue, permList);
		context.getWindow().setStatusText("Benutzer geändert.");
	}

	private void doDelete(ContextBenutzer context) throws DatabaseException, ServiceException {
		serviceProvider.getUserService().deleteUser(context.adminUser, context.editValue);
		context.getWindow().setStatusText("Benutzer gelöscht.");
	}

	public String getDbClickAction(ContextBenutzer context) {
		// A double click edits the row when editing is allowed, otherwise views it, and with no
		// usable selection falls back to "REFR".
		if (context.selectedValue != null && context.isBtnUpdatePermEnabled)
			return "!updatePerm";
		if (context.selectedValue != null && context.isBtnShowPermEnabled)
			return "!showPerm";
		return "REFR";
	}

	public String getLastLogin(User user) {
		if (user.getLastlogindate() == null)
			return "";
		return Const.SDF_ddMMyyyyHHmmss.format(user.getLastlogindate());
	}

	public String getLastLoginStatus(User user) {
		if (user.getLastlogindate() == null)
			return "";
		// A missing lastloginok flag counts as "OK". Only an explicit false gives "FEHLER".
		if (user.getLastloginok() != null && !user.getLastloginok())
			return "FEHLER";
		return "OK";
	}

	public String getResetButtonCaption(User user) {
		return "Fehler (" + user.getFaultylogin() + ") zurücksetzen";
	}

	public String getName(ContextBenutzer context, Permission perm) {
		StringBuilder sb = new StringBuilder();
		// Global dialogs prefix the Mandant's name because rows from several Mandanten are mixed
		// there. An unknown Mandant or Buchungskreis shows as "?".
		if (context.mandant.getMandant().isEmpty()) {
			Mandant mandant = context.origManMap.get(perm.getMandant());
			sb.append(mandant == null ? "?" : mandant.getBezeichnung()).append(" / ");
		}
		Map<String, Buchungskreis> bkMap = context.origBuckrMap.get(perm.getMandant());
		Buchungskreis buckr = bkMap == null ? null : bkMap.get(perm.getBuckr());
		sb.append(buckr == null ? "?" : buckr.getBezeichnung());
		return sb.toString();
	}

	public String getAdminPermission(Permission perm) {
		// The admin flag is shown only for rows with an empty Buckr, that is rows for a whole
		// Mandant. Buckr must not be null.
		if (perm.getBuckr().isEmpty())
			return perm.getP_admin() + "";
		return "-";
	}

	public String getOrgeinheiten(Permission perm) {
		StringBuilder sb = new StringBuilder();
		String[] oeList = perm.getOeList();
		String[] beList = perm.getBeList();
		// Each non-empty OE entry is written, with "-" and the BE entry at the same index appended
		// when that BE entry is non-empty. beList must be at least as long as oeList.
		for (int i = 0; i < oeList.length; i++) {
			if (oeList[i] != null && !oeList[i].isEmpty()) {
				sb.append(oeList[i]);
				if (beList[i] != null && !beList[i].isEmpty()) {
					sb.append("-").append(beList[i]);
				}
				sb.append(" | ");
			}
		}
		if (sb.length() > 0)
			return sb.toString().substring(0, sb.length() - 2);
		return "";
	}

	public User getPermissionParent(ContextBenutzer context) {
		if (context.editValue.getPermissionparent() == null)
			return null;
		// Also yields null when the stored parent id is not among the candidates.
		return context.permissionParentMap.get(context.editValue.getPermissionparent());
	}

	public void setPermissionParent(ContextBenutzer context, User value) {
		// Only the id is stored. permissionParentChanged has to follow so that the table and the
		// buttons match the new parent.
		context.editValue.setPermissionparent(value == null ? null : value.getUserid());
	}

	public String getPermissionParentName(ContextBenutzer context) {
		if (context.editValue.getPermissionparent() == null)
			return null;
		User permissionParent = context.permissionParentMap.get(context.editValue.getPermissionparent());
		return permissionParent == null ? null : permissionParent.getName();
	}

	public void changePassword(ContextBenutzer context) {
		context.getWindow().pushContext(new ContextPassword());
	}

	public void resetFaulyLogin(ContextBenutzer context) throws ServiceException {
		// The returned user replaces editValue, and the buttons are derived again so that the
		// reset button disappears once no failed logins are left.
		context.editValue = serviceProvider.getUserService().resetFaultyLogin(context.adminUser, context.editValue);
		initButtons(context);
		context.getWindow().setStatusText("Fehlerhafte Anmeldeversuche zurückgesetzt.");
	}

	public void permissionParentChanged(ContextBenutzer context) throws ServiceException {
		// Repeats the derivation from onInitContext in the same order, because the rows depend on
		// the chosen parent.
		initModel(context);
		initMandanten(context);
		initBuchungskreise(context);
		initButtons(context);
	}

	public void permissionSelectionChanged(ContextBenutzer context) {
		initButtons(context);
	}

	public void insert(ContextBenutzer context) throws ServiceException {
		// Saves first, then closes the dialog. A failing save throws before popContext, so the
		// dialog stays open.
		doInsert(context);
		context.getWindow().popContext();
	}

	public void update(ContextBenutzer context) throws DatabaseException, ServiceException {
		doUpdate(context);
		context.getWindow().popContext();
	}

	public void delete(ContextBenutzer context) throws DatabaseException, ServiceException {
		doDelete(context);
		context.getWindow().popContext();
	}

	public void showPerm(ContextBenutzer context) {
		// Each of the four permission actions opens a fresh ContextBerechtigung. Its outcome comes
		// back through onUpdateContext by action code.
		context.getWindow().pushContext(new ContextBerechtigung());
	}

	public void insertPerm(ContextBenutzer context) {
		context.getWindow().pushContext(new ContextBerechtigung());
	}

	public void updatePerm(ContextBenutzer context) throws DatabaseException, ServiceException {
		context.getWindow().pushContext(new ContextBerechtigung());
	}

	public void deletePerm(ContextBenutzer context) throws DatabaseException, ServiceException {
		context.getWindow().pushContext(new ContextBerechtigung());
	}
}
