/*
 * Handles user login and the lifecycle of user records and their permission rows, backed by SQL
 * through getSql() and configured by B2Parameter server settings. Login looks for a local user
 * first and falls back to building one from LDAP; it then checks the lockout counter, the password
 * hash, password expiry and that the user has at least one permission. Permissions can be
 * inherited: getPermUser follows the permissionparent chain, and every permission read resolves
 * that chain before it builds compact views per Mandant or per Buchungskreis. Writes go through
 * insertUser, updateUser and deleteUser, and updatePermissions reconciles the permission rows. The
 * Excel import calls those same methods and collects every row error into one exception. Mutating
 * methods clear the BENUTZER cache, some together with related caches, so cached reads stay
 * current.
 */
package de.ixnovo.Kai.server.services.userService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.SQLRuntimeException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.exception.PasswordExpiredException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.server.annotations.OldCacheEvict;
import de.ixnovo.Kai.shared.enumeration.ImportMode;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Kai.shared.enumeration.ValidateMode;
import de.ixnovo.Office.excel.ExcelPojoImport;
import de.ixnovo.halloServer.CompositeX509TrustManager;
import de.ixnovo.halloServer.LDAPMethods;
import de.ixnovo.halloServer.LoginConfiguration;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;
import de.ixnovo.spring.annotations.WebCacheMethod;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.directory.api.ldap.model.cursor.CursorException;
import org.apache.directory.api.ldap.model.cursor.SearchCursor;
import org.apache.directory.api.ldap.model.entry.Attribute;
import org.apache.directory.api.ldap.model.entry.Entry;
import org.apache.directory.api.ldap.model.entry.Value;
import org.apache.directory.api.ldap.model.exception.LdapException;
import org.apache.directory.api.ldap.model.filter.FilterEncoder;
import org.apache.directory.api.ldap.model.message.Response;
import org.apache.directory.api.ldap.model.message.SearchRequest;
import org.apache.directory.api.ldap.model.message.SearchRequestImpl;
import org.apache.directory.api.ldap.model.message.SearchResultEntry;
import org.apache.directory.api.ldap.model.message.SearchScope;
import org.apache.directory.api.ldap.model.name.Dn;
import org.apache.directory.ldap.client.api.LdapConnection;
import org.apache.directory.ldap.client.api.LdapConnectionConfig;
import org.apache.directory.ldap.client.api.LdapNetworkConnection;
import org.apache.directory.ldap.client.api.SaslGssApiRequest;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.core.io.FileSystemResource;
import org.springframework.stereotype.Service;

/**
 * Implementation of userService
 *
 */
@Service
@Primary
@CacheConfig(cacheNames="BENUTZER")
public class UserServiceImpl extends AbstractKaiServiceImpl implements UserService {

	/**
	 * Returns the logged-in user or throws. The steps are: resolve the user row, fall back to
	 * LDAP, check the locked flag and the failed-login counter, verify the password, check the
	 * initial-password and expiry rules, reset the counters, require a nonzero permission sum, and
	 * write a journal entry. The order matters. The failure counter is written before the
	 * exception is thrown, and expiry is only checked after the password has matched.
	 */
	@Override
	public User login(String mandant, String userid, String password, boolean acceptExpiredPassword) throws ServiceException {
		// Only trailing blanks are removed from the Mandant, while the userid is trimmed on both
		// sides. Both are upper-cased, and a null becomes "". An empty Mandant means "not given".
		mandant = Methods.trimRight(Optional.ofNullable(mandant).orElse("")).toUpperCase();
		userid = Optional.ofNullable(userid).orElse("").trim().toUpperCase();
		Mandant m = null;
		if (!mandant.isEmpty()) {
			m = new Mandant();
			m.setMandant(mandant);
			// A Mandant that is given must exist under search key SKEY_MANDANT. Otherwise the
			// error is attached to the field "mandant".
			m = SQLHelper.selectSearchKey(getSql(), m, "SKEY_MANDANT");
			if (m == null) throw new ServiceException("Mandant \"" + mandant + "\" ungültig.", "mandant");
		}

		// This is only used in the error text, for example "M1/ALICE", or just "ALICE" when no
		// Mandant was given.
		StringBuilder mandantUser = new StringBuilder();
		if (!mandant.isEmpty())
			mandantUser.append(mandant).append("/");
		if (!userid.isEmpty())
			mandantUser.append(userid);

		User user = null;
		User search = new User();
		search.setUserid(userid);
		// Fetches every row with this userid across all Mandanten, global rows included.
		List<User> userList = SQLHelper.selectAllSearchKey(getSql(), search, "SKEY_USERID");
		// A single row with no Mandant given is taken whatever its Mandant is. Otherwise the first
		// row in list order that is either global (blank Mandant) or belongs to the given Mandant
		// wins. For example, with rows for "A" and "B" and an empty Mandant, neither qualifies, so
		// the user is null and the LDAP path follows.
		if (userList.size() == 1 && mandant.isEmpty()) // gibt's Benutzer nur 1 mal, dann ist Mandant irrelevant
			user = userList.get(0);
		else // Benutzer ist mehrfach vorhanden oder Mandant wurde explizit angegeben
			for (User u : userList)
				if (Optional.ofNullable(u.getMandant()).orElse("").trim().isEmpty() || u.getMandant().equals(mandant)) {
					user = u;
					break;
				}

		// Rows created earlier from LDAP are not used for local login. Such users are rebuilt from
		// LDAP on every login.
		if (user != null && user.getFromldap())
			user = null;

		// LDAP
		if (user == null) {
			// When LDAPEnabled is not "true" (ignoring case), an unknown user gets the same
			// message as a wrong password, attached to both fields.
			if (!B2Parameter.getInstance().get("LDAPEnabled", "false").equalsIgnoreCase("true"))
				throw new ServiceException("Benutzer \"" + mandantUser + "\" oder Passwort ungültig.", "userid", "password");
			// The LDAP-built user carries an empty passwd, fromldap set, and a Mandant and
			// permissionparent taken from the directory when a matching group was found.
			user = createUserFromLDAP(userid);
		}

		if (user.getGesperrt())
			throw new ServiceException("Benutzer gesperrt.");

		boolean isStrong = B2Parameter.getInstance().get("PwdStrong", "false").equalsIgnoreCase("true"); // Prüfungen des neuen Passworts aktiv?

		// Defaults to 3 attempts. With PwdStrong on, the value comes from MaxFaultLogin (default
		// 99), and a value that cannot be parsed stops the login with a logged error. A value of 0
		// or less disables the lockout check below.
		int maxfaultlogin = 3;
		if (isStrong) {
			try {
				maxfaultlogin = Integer.valueOf(B2Parameter.getInstance().get("MaxFaultLogin", "99"));
			}
			catch (Exception e) {
				B2Protocol.getInstance().error(e);
				String message = "Ungültiger Wert für Server-Parameter maxfaultlogin: "
						+ B2Parameter.getInstance().get("MaxFaultLogin");
				throw new ServiceException(message);
			}
		}

		// For example, with maxfaultlogin 3 and faultylogin 3 the account is reported locked
		// before the password is even checked.
		if ((maxfaultlogin > 0) && (maxfaultlogin <= user.getFaultylogin())) // Benutzer gesperrt?
			throw new ServiceException("Das Benutzerkonto ist wegen " + user.getFaultylogin()
					+ " fehlgeschlagener Anmeldungen gesperrt.");

		// A user without a stored hash is rejected without touching the failure counter.
		if (user.getPasswd() == null)
			throw new ServiceException("Benutzer oder Passwort ungültig.", "userid", "password");

		// The incoming password is AES-encrypted and createPasswordHash decrypts it. A stored hash
		// of length 8 selects the short crypt form. Otherwise the SHA-256 form is tried first,
		// then the crypt(…, 20) form. Strength rules are never applied here, because checkStrong
		// is false.
		boolean pwdmatch = createPasswordHash(password, user.getPasswd().length() == 8, false, false).equals(user.getPasswd());
		if (! pwdmatch)
			pwdmatch = createPasswordHash(password, user.getPasswd().length() == 8, true, false).equals(user.getPasswd());
		if (! pwdmatch)
			pwdmatch = isSingleSignOnPasscode(password);

		if (! pwdmatch) {
			StringBuffer sb = new StringBuffer();
			sb.append("Benutzer oder Passwort ungültig");
			if (user.getFaultylogin() > 0) {
				// c is the number of attempts left after this failure. With max 3: faultylogin 1
				// gives c=1 ("noch 1 Versuch"), and faultylogin 2 gives c=0 ("Benutzerkonto
				// gesperrt"). The very first failure (faultylogin 0) gets no count suffix.
				int c = maxfaultlogin - user.getFaultylogin() - 1;
				if (c == 1)
					sb.append(" (noch " + c + " Versuch)");
				else if (c == 0)
					sb.append(" (Benutzerkonto gesperrt)");
				else
					sb.append(" (noch " + c + " Versuche)");
			}			
			sb.append(".");
			// The failure is recorded by primary key. Exactly one row must change, and the
			// BENUTZER cache is then cleared so later cached lookups see the new counter before
			// the login error is thrown.
			user.setLastlogindate(new Timestamp(System.currentTimeMillis()));
			user.setFaultylogin(user.getFaultylogin()+1);		
			user.setLastloginok(false);
			if (SQLHelper.updatePrimaryKey(getSql(), user) == 1)
				serviceProvider.getServerInfoService().clearCache(null, "BENUTZER");
			else
				throw new ServiceException("Login-Status kann nicht geschrieben werden.");
			throw new ServiceException(sb.toString(), "userid", "password");
		}

		// This check comes after the password match, so only a caller with the correct password
		// learns that a new password is required. acceptExpiredPassword lets a password-change
		// flow get past it.
		if (user.getIsinitpwd() != null)
			if (user.getIsinitpwd())
				if (! acceptExpiredPassword)
					throw new PasswordExpiredException("Neues Passwort erforderlich."); // Initial-Passwort für Benutzer gesetzt?

		if (isStrong) {
			// Without a stored change date, the current time is written, which starts the expiry
			// clock at this login.
			if (user.getPwddate() == null) { // Gab's jemals ein Neusetzen des Passworts?
				user.setPwddate(new Timestamp(System.currentTimeMillis()));
				if (SQLHelper.updatePrimaryKey(getSql(), user) == 1)
					serviceProvider.getServerInfoService().clearCache(null, "BENUTZER");
				else
					throw new ServiceException("Datum der letzten Passwortänderung kann nicht geschrieben werden.");
			}
			else { // Passwortänderung erforderlich?
				// PwdExpire is a number of days, and 0 or less disables expiry. Example: with 90
				// days, a login 91 days after pwddate is after expirationDate and throws.
				int pwdexpire = 0;
				try {
					pwdexpire = Integer.valueOf(B2Parameter.getInstance().get("PwdExpire", "0"));
				}
				catch (NumberFormatException e) {
					B2Protocol.getInstance().error(e);
					throw new ServiceException("Ungültiger Wert für Server-Parameter PwdExpire: "
							+ B2Parameter.getInstance().get("PwdExpire"));
				}
				if ((pwdexpire > 0) && (! acceptExpiredPassword) && (user.getPwddate() != null)) {
					Calendar now = Calendar.getInstance();
					Calendar expirationDate = Calendar.getInstance();
					expirationDate.setTime(user.getPwddate());
					expirationDate.add(Calendar.DAY_OF_MONTH, pwdexpire);
					if (now.after(expirationDate))
						throw new PasswordExpiredException("Das Passwort des Benutzers ist abgelaufen.");
				}
			}
		}

		// The counter reset and lastloginok are set on user before cloning, so both reach the
		// database. Only the clone gets the new lastlogindate, so the returned user still carries
		// the previous login date.
		user.setFaultylogin(0);
		user.setLastloginok(true);
		// A user without an id was never stored (an LDAP user without a role group), so there is
		// no row to update.
		if (user.getId() != null) {
			User lastLoginUser = PojoHelper.createPojoClone(user);
			lastLoginUser.setLastlogindate(new Timestamp(System.currentTimeMillis()));
			if (SQLHelper.updatePrimaryKey(getSql(), lastLoginUser) == 1)
				serviceProvider.getServerInfoService().clearCache(null, "BENUTZER");
			else
				throw new ServiceException("Login-Status kann nicht geschrieben werden.");
		}

		try {
			// Permissions are checked on the end of the inheritance chain. A global ancestor
			// (empty Mandant) is summed across all Mandanten.
			User permUser = getPermUser(user);
			ResultSet rsPerm;
			if (permUser.getMandant().isEmpty())
				rsPerm = getSql().executeQuery("select sum(p_online + p_offline + p_anl + p_config + p_admin) from"
						+ " permissions where userid=?", permUser.getUserid());
			else
				rsPerm = getSql().executeQuery("select sum(p_online + p_offline + p_anl + p_config + p_admin) from"
						+ " permissions where mandant=? and userid=?", permUser.getMandant(), permUser.getUserid());
			try {
				// No row, or a sum of 0, means no permission at all. A SQL NULL sum reads as 0
				// through JDBC getInt.
				if (! (rsPerm.next() && rsPerm.getInt(1) != 0) ) // Mindestens eine Berechtigung vorhanden?
					throw new ServiceException("Benutzer besitzt keine Berechtigungen.");
			}
			finally {
				// The result set is closed even when the no-permission exception is thrown.
				getSql().close(rsPerm);
			}
		}
		catch (SQLException | ParseException e) {
            throw new DatabaseException(e);
        }

		serviceProvider.getJournalService().log("ANMELD", "GO", user.getMandant(),
				null, user, null, null, 0, "Benutzer \"" + user.getUserid() + "\" angemeldet.");

		return user;
	}

	@Override
	public void logout(User user) {
		// Logging failures are only reported to the protocol, so logout never throws.
		try {
			serviceProvider.getJournalService().log("ANMELD", "GOFF",
					user, 0, "Benutzer \"" + user.getUserid() + "\" abgemeldet.");
		} catch (Exception e) {
			B2Protocol.getInstance().severe("Abmeldung kann nicht protokolliert werden: " + e.getMessage());
			B2Protocol.getInstance().error(e);
		}
	}

	@Override
	@Cacheable
	public User getUserById(User adminUser, Long uid) throws ServiceException {
		return getPojoById(uid, User.class);
	}

	@Override
	@Cacheable
	public String getUseridById(User adminUser, Long uid) throws ServiceException {
		User user = getPojoById(uid, User.class);
		if (user != null)
			return user.getUserid();
		return null;
	}

	@Override
	@Cacheable
	public List<User> getAllUser(User adminUser) throws ServiceException {
		// A global admin sees every user. Any other admin gets the union of the user lists of each
		// Mandant returned for ManBuckrMode.ADMIN.
		if (serviceProvider.getBerechtigungsService().isGlobalAdmin(adminUser))
			return SQLHelper.selectAll(getSql(), User.class);
		// Nur Benutzer der Mandanten, die der Admin verwalten darf
		List<User> result = new ArrayList<>();
		User user = new User();
		for (Mandant m : serviceProvider.getMandantenService().getAllMandanten(adminUser, ManBuckrMode.ADMIN)) {
			user.setMandant(m.getMandant());
			result.addAll(SQLHelper.selectAllSearchKey(getSql(), user, "SKEY_MANDANT"));
		}
		return result;
	}

	@Override
	@Cacheable
	@WebCacheMethod
	public List<User> getAllUserPerMandant(User adminUser, @WebCacheParam Mandant mandant, Boolean extended) throws ServiceException {
		List<User> result = new ArrayList<>();
		User user = new User();
		// A null Mandant searches with "", which selects the global users.
		user.setMandant(mandant == null ? "" : mandant.getMandant());
		result.addAll(SQLHelper.selectAllSearchKey(getSql(), user, "SKEY_MANDANT"));
		// Benutzerrechte zum Filtern des Ergebnisses werden nicht geprüft
		if (! (user.getMandant().isBlank() || extended == false) ) {
			user.setMandant("");
			result.addAll(SQLHelper.selectAllSearchKey(getSql(), user, "SKEY_MANDANT"));
		}
		return result;
	}

	@Override
	@Cacheable
	public List<User> getAllPermittedUserPerMandant(User adminUser, Mandant mandant, Integer... permissions) throws ServiceException {
		List<User> result = getAllUserPerMandant(adminUser, mandant, false);
		result.addAll(getAllUserPerMandant(adminUser, null, false));
		result.removeIf( (u) -> {
			try {
				List<Permission> permList = getAllCompactMandantPermissions(adminUser, u, ManBuckrMode.ALL);
				permList.removeIf( (perm) -> {
					// Es wird ein Eintrag nur dann nicht entfernt, wenn alle Rechte passen
					for (Integer p : permissions) {
						int cat = p / 10;
						int level = p % 10;
						if (cat == 0 && perm.getP_online() < level)
							return true;
						if (cat == 1 && perm.getP_offline() < level)
							return true;
						if (cat == 2 && perm.getP_anl() < level)
							return true;
						if (cat == 3 && perm.getP_config() < level)
							return true;
						if (cat == 4 && perm.getP_admin() < level)
							return true;
					}
					return false;
				});
				// The user is kept only if some Mandant entry survived all codes. With no codes
				// given, any user with at least one Mandant entry stays.
				return permList.isEmpty();
			} catch (ServiceException e) {
				B2Protocol.getInstance().error(e);
			}
			// A user whose permissions cannot be read is logged and dropped from the result.
			return true;
		});
		return result;
	}

	@Override
	@Transactional
	@CacheEvict(allEntries=true)
	@OldCacheEvict
	public User insertUser(User adminuser, User user, List<Permission> permList) throws ServiceException {
		if (! serviceProvider.getBerechtigungsService().darfBenutzerVerwalten(adminuser))
			throw new ServiceValidationException("Keine Berechtigung zum Verwalten von Benutzern.");
		user = PojoHelper.createPojoClone(user);
		validateUser(user, ValidateMode.INSERT);
		if (Optional.ofNullable(user.getMandant()).orElse("").trim().isEmpty()) {
			// Globaler Benutzer darf in keinem Mandanten bereits vorhanden sein
			List<String> mandantList = SQLHelper.selectAllSearchKey(getSql(), user, "SKEY_USERID")
					.stream().filter( u -> ! Optional.ofNullable(u.getMandant()).orElse("").trim().isEmpty() )
					.map( u -> u.getMandant() )
					.toList();
			if (! mandantList.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				mandantList.forEach( s -> sb.append(s).append(",") );
				// Drops the trailing comma, so ["A","B"] gives "A,B".
				sb.deleteCharAt(sb.length() - 1);
				if (mandantList.size() == 1)
					throw new ServiceValidationException("Benutzer \"" + user.getUserid() + "\" ist bereits im Mandant \"" + sb.toString() + "\" vorhanden.", "mandant", "userid");
				else
					throw new ServiceValidationException("Benutzer \"" + user.getUserid() + "\" ist bereits in den "
							+ " Mandanten \"" + sb.toString() + "\" vorhanden.", "mandant", "userid");
			}
		}
		else {
			// Mandantenspezifischer Benutzer darf nicht bereits global vorhanden sein
			User search = new User();
			search.setMandant("");
			search.setUserid(user.getUserid());
			// For a Mandant-specific user, an existing global row (Mandant "") with the same
			// userid blocks the insert.
			User u = SQLHelper.selectSearchKey(getSql(), search, "SKEY_MANDANT_USERID");
			if (u != null)
				throw new ServiceValidationException("Benutzer \"" + user.getUserid() + "\" ist bereits als globaler"
						+ " Benutzer vorhanden.", "userid");
		}
		// The password arrives AES-encrypted. It is stored as the SHA-256 form, and strength and
		// minimum-length rules apply only when PwdStrong is "true".
		user.setPasswd(createPasswordHash(user.getPasswd(), false, false,
				B2Parameter.getInstance().get("PwdStrong", "false").equalsIgnoreCase("true")));
		user.setPwddate(new Timestamp(System.currentTimeMillis()));	
		try {
			if (SQLHelper.insert(getSql(), user) > 0) {
				// There is no old permission list, so every submitted permission is treated as
				// new. A null permList writes none.
				updatePermissions(adminuser, user, permList, null);
				serviceProvider.getJournalService().log("USRPUT", "IWRT", user.getMandant(), null,
						adminuser, null, user, 0, "Benutzer \"" + user.getUserid() + "\" hinzugefügt.");
			}
			return user;
		} catch (SQLRuntimeException e) {
			// A duplicate key from a concurrent insert is reported as a validation error. Other
			// SQL errors propagate unchanged.
			if (getSql().isDuplicateKey(e))
				throw new ServiceValidationException("Benutzer \"" + user.getUserid() + "\" ist bereits vorhanden.", "userid");
			throw e;
		}
	}

	@Override
	@Transactional
	@CacheEvict(cacheNames = { "BENUTZER", "BERECHTIGUNGEN", "ORGEINHEITEN" }, allEntries=true)
	@OldCacheEvict
	public User updateUser(User adminuser, User user, List<Permission> permList) throws ServiceException {
		user = PojoHelper.createPojoClone(user);
		if (! adminuser.equals(user)) // Benutzer darf sich selbst ohne Verwaltungsrechte ändern
			if (! serviceProvider.getBerechtigungsService().darfBenutzerVerwalten(adminuser))
				throw new ServiceValidationException("Keine Berechtigung zum Verwalten von Benutzern.");
		if (adminuser.equals(user) && (permList != null))
			throw new ServiceValidationException("Benutzer darf seine eigenen Rechte nicht ändern.");
		validateUser(user, ValidateMode.UPDATE);
		User oldUser = SQLHelper.selectSearchKey(getSql(), user, "SKEY_MANDANT_USERID");
		if (oldUser != null) {
			user.setPasswd(oldUser.getPasswd());
			user.setPwddate(oldUser.getPwddate());
			user.setFaultylogin(oldUser.getFaultylogin());
			user.setLastlogindate(oldUser.getLastlogindate());
			user.setLastloginok(oldUser.getLastloginok());
			user.setOldpwd1(oldUser.getOldpwd1());
			user.setOldpwd2(oldUser.getOldpwd2());
			user.setOldpwd3(oldUser.getOldpwd3());
			user.setOldpwd4(oldUser.getOldpwd4());
			user.setOldpwd5(oldUser.getOldpwd5());
			user.setOldpwd6(oldUser.getOldpwd6());
			user.setOldpwd7(oldUser.getOldpwd7());
			user.setOldpwd8(oldUser.getOldpwd8());
			user.setOldpwd9(oldUser.getOldpwd9());
			user.setIsinitpwd(oldUser.getIsinitpwd());
			// A self-edit also keeps the stored permissionparent, so users cannot switch whose
			// permissions they inherit.
			if (adminuser.equals(user))
				user.setPermissionparent(oldUser.getPermissionparent());
		}
		if (SQLHelper.updateSearchKey(getSql(), user, "SKEY_MANDANT_USERID") == 0)
			throw new ServiceValidationException("Benutzer \"" + user.getUserid() + "\" nicht gefunden.", "mandant", "userid");
		// Vererbung der Rechte? Dann keine alten Rechte übergeben
		updatePermissions(adminuser, user, permList,
				! Optional.ofNullable(oldUser.getPermissionparent()).orElse("").isEmpty() ? null : serviceProvider.getUserService().getAllPermissions(adminuser, oldUser));
		serviceProvider.getJournalService().log("USRPUT", "IUPD", null, null,
				adminuser, oldUser, user, 0, "Benutzer \"" + user.getUserid() + "\" geändert.");
		return user;
	}
	
	@Override
	@Transactional
	@CacheEvict(cacheNames = { "BENUTZER", "BERECHTIGUNGEN" }, allEntries=true)
	@OldCacheEvict
	public Boolean deleteUser(User adminuser, User user) throws ServiceException {
		if (! serviceProvider.getBerechtigungsService().darfBenutzerVerwalten(adminuser))
			throw new ServiceValidationException("Keine Berechtigung zum Verwalten von Benutzern.");
		validateUser(user, ValidateMode.DELETE);
		if (adminuser.equals(user))
			throw new ServiceValidationException("Benutzer darf sich nicht selbst löschen.");
		User permUser = PojoHelper.createPojoClone(user);
		// The clone is used as a search pojo: same Mandant, with permissionparent equal to this
		// userid. It counts the users that inherit from this user.
		permUser.setPermissionparent(permUser.getUserid());
		int permissionParentCount = SQLHelper.countSearchKey(getSql(), permUser, "SKEY_MANDANT_PERMISSIONPARENT");
		if (permissionParentCount > 0)
			// Benutzer kann nicht gelöscht werden, da er von anderen als Parent verwendet wird
			throw new ServiceValidationException("Benutzer vererbt seine Rechte an " + permissionParentCount
					+ " andere Benutzer.");
		if (SQLHelper.deleteSearchKey(getSql(), user, "SKEY_MANDANT_USERID") == 0)
			throw new ServiceValidationException("Benutzer \"" + user.getUserid() + "\" nicht gefunden.", "mandant", "userid");
		Permission perm = new Permission();
		perm.setMandant(user.getMandant());
		perm.setUserid(user.getUserid());
		// A global user's permissions are removed by userid across all Mandanten, a Mandant user's
		// only within its Mandant. The number of deleted rows is not checked.
		SQLHelper.deleteSearchKey(getSql(), perm, user.getMandant().isEmpty() ? "SKEY_USERID" : "SKEY_MANDANT_USERID");
		serviceProvider.getJournalService().log("USRPUT", "IDEL", user.getMandant(), null,
				adminuser, null, user, 0, "Benutzer \"" + user.getUserid() + "\" gelöscht.");
		return true;
	}

	@Override
	@CacheEvict(allEntries=true)
	@OldCacheEvict
	public User resetFaultyLogin(User adminuser, User user) throws ServiceException {
		if (! serviceProvider.getBerechtigungsService().darfBenutzerVerwalten(adminuser))
			throw new ServiceValidationException("Keine Berechtigung zum Verwalten von Benutzern.");
		user = PojoHelper.createPojoClone(user);
		user.setFaultylogin(0);
		if (SQLHelper.updateSearchKey(getSql(), user, "SKEY_MANDANT_USERID") != 1)
			throw new ServiceValidationException("Benutzer \"" + user.getUserid() + "\" nicht gefunden.", "mandant", "userid");
		user.setFaultylogin(0);
		serviceProvider.getJournalService().log("USRPUT", "RSET", user.getMandant(), null,
				adminuser, null, user, 0, "Fehlerhafte Anmeldeversuche für Benutzer \""
						+ user.getUserid() + "\" zurückgesetzt.");
		return user;
	}

	@Override
	@CacheEvict(allEntries=true)
	@OldCacheEvict
	public User changePassword(User adminuser, User user, String cryptedPassword) throws ServiceException {
		if (! adminuser.equals(user))
			if (! serviceProvider.getBerechtigungsService().darfBenutzerVerwalten(adminuser))
				throw new ServiceValidationException("Keine Berechtigung zum Verwalten von Benutzern.");
		User oldUser = SQLHelper.selectSearchKey(getSql(), user, "SKEY_MANDANT_USERID");
		if (oldUser == null)
			throw new ServiceValidationException("Benutzer \"" + user.getUserid() + "\" nicht gefunden.", "mandant", "userid");
		final boolean isInitPwd = (user.getIsinitpwd() == null) ? false : user.getIsinitpwd();
		final String pwdHash = createPasswordHash(cryptedPassword, false, false,
				! isInitPwd && B2Parameter.getInstance().get("PwdStrong", "false").equalsIgnoreCase("true"));
		user = PojoHelper.createPojoClone(oldUser);
		// The new hash is compared as a string with the non-empty history slots. A match blocks
		// reuse.
		if (getOldPwdList(user).contains(pwdHash))
			throw new ServiceValidationException("Passwort kann nicht wiederverwendet werden.");
		// The current hash moves into history before it is overwritten.
		saveOldPwd(user);
		user.setPasswd(pwdHash);
		user.setIsinitpwd(isInitPwd);
		user.setPwddate(new Timestamp(System.currentTimeMillis()));
		if (SQLHelper.updateSearchKey(getSql(), user, "SKEY_MANDANT_USERID") != 1)
			throw new ServiceValidationException("Benutzer \"" + user.getUserid() + "\" nicht gefunden.", "mandant", "userid");
		serviceProvider.getJournalService().log("USRPUT", "IUPW", null, null, adminuser,
				oldUser, user, 0, "Passwort des Benutzers \"" + user.getUserid() + "\" "
						+ (isInitPwd ? "initialisiert" : "geändert") + ".");
		return user;
	}

	/**
	 * Returns the non-empty history slots in order 1 to 9. Because saveOldPwd always fills slot 1
	 * with the newest entry, the list runs from newest to oldest.
	 */
	private List<String> getOldPwdList(User user) {
		List<String> oldPwdList = new ArrayList<>();
		if ((user.getOldpwd1() != null) && (user.getOldpwd1().length() > 0))
			oldPwdList.add(user.getOldpwd1());
		if ((user.getOldpwd2() != null) && (user.getOldpwd2().length() > 0))
			oldPwdList.add(user.getOldpwd2());
		if ((user.getOldpwd3() != null) && (user.getOldpwd3().length() > 0))
			oldPwdList.add(user.getOldpwd3());
		if ((user.getOldpwd4() != null) && (user.getOldpwd4().length() > 0))
			oldPwdList.add(user.getOldpwd4());
		if ((user.getOldpwd5() != null) && (user.getOldpwd5().length() > 0))
			oldPwdList.add(user.getOldpwd5());
		if ((user.getOldpwd6() != null) && (user.getOldpwd6().length() > 0))
			oldPwdList.add(user.getOldpwd6());
		if ((user.getOldpwd7() != null) && (user.getOldpwd7().length() > 0))
			oldPwdList.add(user.getOldpwd7());
		if ((user.getOldpwd8() != null) && (user.getOldpwd8().length() > 0))
			oldPwdList.add(user.getOldpwd8());
		if ((user.getOldpwd9() != null) && (user.getOldpwd9().length() > 0))
			oldPwdList.add(user.getOldpwd9());
		return oldPwdList;
	}

	/**
	 * The shift runs from slot 9 down, so each value is copied before its slot is overwritten.
	 * Running it upwards would fill every slot with the current password. The previous content of
	 * slot 9 is discarded.
	 */
	private void saveOldPwd(User user) {
		user.setOldpwd9(user.getOldpwd8());
		user.setOldpwd8(user.getOldpwd7());
		user.setOldpwd7(user.getOldpwd6());
		user.setOldpwd6(user.getOldpwd5());
		user.setOldpwd5(user.getOldpwd4());
		user.setOldpwd4(user.getOldpwd3());
		user.setOldpwd3(user.getOldpwd2());
		user.setOldpwd2(user.getOldpwd1());
		user.setOldpwd1(user.getPasswd());
	}

	/**
	 * An empty Mandant is allowed and means a global user; only null is rejected. The name is
	 * required except for DELETE.
	 */
	private void validateUser(User user, ValidateMode mode) throws ServiceValidationException {
		if (user.getMandant() == null)
			throw new ServiceValidationException("Mandant erforderlich.", "mandant");
		if (user.getUserid() == null || user.getUserid().isEmpty())
			throw new ServiceValidationException("Benutzer-Kennung erforderlich.", "userid");
		if ((mode != ValidateMode.DELETE) && ((user.getName() == null) || user.getName().isEmpty()))
			throw new ServiceValidationException("Name des Benutzers erforderlich.", "name");
	}

	/**
	 * Decrypts the AES input, optionally enforces strength, and hashes. Any decryption failure
	 * becomes a validation error. oldStyle wins over useMD5; oldStyle gives crypt(…, 8), useMD5
	 * gives crypt(…, 20), and otherwise the SHA-256 form with 20 is used.
	 */
	private String createPasswordHash(String cryptedPassword, boolean oldStyle, boolean useMD5, boolean checkStrong) throws ServiceValidationException {
		String result;
		try {
			result = B2Utils.decryptAES(cryptedPassword);
		} catch (Exception e) {
			throw new ServiceValidationException(e);
		}
		if (checkStrong) {
			// Each pattern is searched anywhere in the text, so the password needs at least one
			// digit, one non-digit, and one non-word character or underscore. For example, "abc1!"
			// passes and "abc12" fails.
			if (!(Pattern.compile(".??\\d").matcher(result).find()
					&& Pattern.compile(".??\\D").matcher(result).find()
					&& Pattern.compile(".??[\\W_]").matcher(result).find()))
				throw new ServiceValidationException("Das Passwort muss Ziffern, Zeichen und Sonderzeichen enthalten.");
			// PwdMinLen of 0 or less disables the length rule. A value that cannot be parsed
			// raises NumberFormatException, which is not converted here.
			int pwdMinLen = Integer.valueOf(B2Parameter.getInstance().get("PwdMinLen", "0"));
			if ((pwdMinLen > 0) && (result.length() < pwdMinLen))
				throw new ServiceValidationException("Das Passwort muss mindestens " + pwdMinLen + " Zeichen lang sein.");
		}
		if (oldStyle)
			return B2Utils.crypt(result, 8);
		if (useMD5)
			return B2Utils.crypt(result, 20);
		return B2Utils.cryptWithSha256(result, 20);
	}

	/**
	 * True only when the decrypted input equals the fixed passcode constant. Input that cannot be
	 * decrypted yields false instead of an exception.
	 */
	private boolean isSingleSignOnPasscode(String cryptedPasscode) {
		try {
			return B2Utils.decryptAES(cryptedPasscode).equals("SSO_PASSCODE_PLACEHOLDER");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads one user row by exact Mandant and userid with a hand-built select. The first row is
	 * mapped into a new pojo, and null means none.
	 */
	private User getPermUser(String mandant, String userID) throws ServiceException {
		User result = new User();
		StringBuilder sb = new StringBuilder();
		sb.append("select ").append(SQLHelper.createSelectString(User.class))
			.append(" from ").append(SQLHelper.getTableName(User.class))
			.append(" where mandant=? and userid=?");
		try {
			ResultSet rs = getSql().executeQuery(sb.toString(), mandant, userID);
			try {
				if (rs.next()) {
					SQLHelper.setContent(rs, result);
					return result;
				}
			}
			finally {
				getSql().close(rs);
			}
		}
		catch (SQLException | ParseException e) {
			throw new DatabaseException(e);
		}
		return null;
	}

	@Override
	@Cacheable
	public User getPermUser(User user) throws ServiceException {
		User u;
		Set<String> visited = new HashSet<>();
		while ((user != null) && (! Optional.ofNullable(user.getPermissionparent()).orElse("").trim().isEmpty())) {
			if (! visited.add(user.getMandant() + "|" + user.getUserid()))
				break;
			u = getPermUser(user.getMandant(), user.getPermissionparent());
			if (u == null)
				break;
			user = u;
		}
		return user;
	}

	@Override
	@Cacheable
	public Permission getCompactBuckrPermissions(User adminUser, User user, Buchungskreis buckr, ManBuckrMode mode) throws ServiceException {
		List<Permission> permList = serviceProvider.getUserService().getAllCompactBuckrPermissions(adminUser, user, mode);
		// Keeps only the entry for the given Mandant and Buchungskreis, and returns null unless
		// exactly one remains.
		permList.removeIf( p -> ((! p.getMandant().equals(buckr.getMandant())) || (! p.getBuckr().equals(buckr.getBuckr()))) );
		return permList.size() == 1 ? permList.get(0) : null;
	}

	@Cacheable
	@WebCacheMethod
	@Override
	public List<Permission> getAllPermissions(User adminUser, User user) throws ServiceException {
		// Rows are read for the end of the inheritance chain. A global ancestor's rows are read by
		// userid across all Mandanten.
		User permUser = getPermUser(user);
		Permission perm = new Permission();
		perm.setMandant(permUser.getMandant());
		perm.setUserid(permUser.getUserid());
		List<Permission> result = SQLHelper.selectAllSearchKey(getSql(), perm, perm.getMandant().isEmpty() ? "SKEY_USERID" : "SKEY_MANDANT_USERID");
		// This is a reference check. getPermUser returns the same object when there is no parent,
		// so only inherited rows are relabelled with the requesting userid.
		if (user != permUser)
			// Die Originalrechte der Elternbenutzer werden übernommen.
			result.forEach( p -> p.setUserid(user.getUserid()) );
		return result;
	}

	@Override
	@Cacheable
	public List<Permission> getAllCompactMandantPermissions(User adminUser, User user, ManBuckrMode mode) throws ServiceException {
		// Folds all rows of one Mandant into one entry keyed "mandant|" with an empty
		// Buchungskreis, taking the maximum of each level. For example, A/01 (online 2, admin 0)
		// and A/02 (online 1, admin 1) give A with online 2 and admin 1. The TreeMap returns the
		// entries sorted by Mandant.
		Map<String, Permission> result = new TreeMap<>();
		for (Permission p : getAllPermissions(adminUser, user)) {
			Permission cp = result.get(p.getMandant() + "|");
			if (cp == null) {
				// The first row of a Mandant is cloned, so the cached permission list is not
				// changed by the max merge. Its other fields, such as the org-unit columns, are
				// carried over unchanged.
				cp = PojoHelper.createPojoClone(p);
				result.put(p.getMandant() + "|", cp);
				cp.setBuckr("");
			}
			if (cp.getP_online() < p.getP_online())
				cp.setP_online(p.getP_online());
			if (cp.getP_offline() < p.getP_offline())
				cp.setP_offline(p.getP_offline());
			if (cp.getP_config() < p.getP_config())
				cp.setP_config(p.getP_config());
			if (cp.getP_anl() < p.getP_anl())
				cp.setP_anl(p.getP_anl());
			if (cp.getP_admin() < p.getP_admin())
				cp.setP_admin(p.getP_admin());
		}
		// Mode filter: OFFLINE needs offline > 0, SYNC needs offline == 2, ADMIN needs admin > 0,
		// ADMIN_MIT_EREIGNISPROTOKOLL needs admin == 2, and ANLBU needs anl > 0. Any other mode
		// keeps every entry.
		result.entrySet().removeIf(e -> {
			Permission p = e.getValue();
			if (mode == ManBuckrMode.OFFLINE && p.getP_offline() == 0)
				return true;
			if (mode == ManBuckrMode.SYNC && p.getP_offline() != 2)
				return true;
			if (mode == ManBuckrMode.ADMIN && p.getP_admin() == 0)
				return true;
			if (mode == ManBuckrMode.ADMIN_MIT_EREIGNISPROTOKOLL && p.getP_admin() != 2)
				return true;
			if (mode == ManBuckrMode.ANLBU && p.getP_anl() == 0)
				return true;
			return false;
		});
		return new ArrayList<>(result.values());
	}

	@Override
	@Cacheable
	@WebCacheMethod
	public List<Permission> getAllCompactBuckrPermissions(User adminUser, User user, ManBuckrMode mode) throws ServiceException {
		// Expands the permissions to one entry per Buchungskreis. The candidates are every
		// Buchungskreis for a global user, or those of the user's Mandant otherwise. A null user
		// yields an empty list.
		List<Permission> result = new ArrayList<>();
		if (user != null) {
			List<Buchungskreis> bkList;
			if (user.getMandant().isEmpty())
				bkList = SQLHelper.selectAll(getSql(), Buchungskreis.class);
			else {
				Buchungskreis bkSearch = new Buchungskreis();
				bkSearch.setMandant(user.getMandant());
				bkList = SQLHelper.selectAllSearchKey(getSql(), bkSearch, "SKEY_MANDANT");
			}

			// Keyed "mandant|buckr". On duplicate keys the later row wins. A key of "mandant|" is
			// a Mandant-wide entry and "|" is a global entry.
			Map<String, Permission> pMap = serviceProvider.getUserService().getAllPermissions(adminUser, user)
					.stream()
					.collect(Collectors.toMap(k -> k.getMandant() + "|" + k.getBuckr(), v -> v, (p1, p2) -> p2, TreeMap::new));

			// The same mode filter as in the Mandant view runs before the fallback below. So in
			// ADMIN mode, a Buchungskreis entry with admin 0 is dropped, and the Mandant-wide
			// entry can then apply to that Buchungskreis instead.
			pMap.entrySet().removeIf(e -> {
				Permission p = e.getValue();
				if (mode == ManBuckrMode.OFFLINE && p.getP_offline() == 0)
					return true;
				if (mode == ManBuckrMode.SYNC && p.getP_offline() != 2)
					return true;
				if (mode == ManBuckrMode.ADMIN && p.getP_admin() == 0)
					return true;
				if (mode == ManBuckrMode.ADMIN_MIT_EREIGNISPROTOKOLL && p.getP_admin() != 2)
					return true;
				if (mode == ManBuckrMode.ANLBU && p.getP_anl() == 0)
					return true;
				return false;
			});

			Permission globalPerm = pMap.get("|");

			bkList.forEach(bk -> {
				// Resolution order is the exact entry, then a clone of the Mandant-wide entry with
				// buckr set, then a clone of the global entry with Mandant and buckr set. Example:
				// with only "A|" (online 3) and Buchungskreise A/01 and A/02, two online-3 entries
				// result. A Buchungskreis matched by none of these is left out.
				Permission p = pMap.get(bk.getMandant() + "|" + bk.getBuckr());
				if (p == null) {
					// Will der Benutzer alle Buchungskreise dieses Mandanten berechtigen?
					p = pMap.get(bk.getMandant() + "|");
					if (p != null) {
						p = PojoHelper.createPojoClone(p);
						p.setBuckr(bk.getBuckr());
					}
					// Will der Benutzer alle Buchungskreise in allen Mandanten berechtigen?
					else if (globalPerm != null) {
						p = PojoHelper.createPojoClone(globalPerm);
						p.setMandant(bk.getMandant());
						p.setBuckr(bk.getBuckr());
					}
				}
				if (p != null)
					result.add(p);
			});
		}
		return result;
	}

	/**
	 * Reconciles the submitted permissions with the old ones by "mandant|buckr". Unmatched old
	 * entries are deleted, unmatched new ones are inserted, and changed ones are updated. A null
	 * permList changes nothing, while an empty list deletes every old entry. Inserts and updates
	 * happen only for users without a permissionparent, but deletions happen either way.
	 */
	private void updatePermissions(User adminuser, User user, List<Permission> permList, List<Permission> oldPermList) throws ServiceException {
		if (permList != null) {
			List<Permission> insList = new ArrayList<>();
			List<Permission> updList = new ArrayList<>();
			Map<String, Permission> oldPermMap = oldPermList == null ? new TreeMap<>() : oldPermList
					.stream()
					.collect(Collectors.toMap(k -> k.getMandant() + "|" + k.getBuckr(), v -> v, (p1, p2) -> p2, TreeMap::new));
			Map<String, Permission> delPermMap = new TreeMap<>();
			delPermMap.putAll(oldPermMap);

			for (Permission p : permList) {
				// Clones keep the caller's list unchanged. The id is cleared so inserts get a new
				// key. A Mandant-specific user's entries are forced into its own Mandant, while a
				// global user's entries keep their Mandant.
				p = PojoHelper.createPojoClone(p); // Auch Clone für PermList
				p.setId(null);
				if (! user.getMandant().isEmpty())
					p.setMandant(user.getMandant());
				// Removing the matched key here is what leaves only the entries to delete in
				// delPermMap.
				Permission oldPermission = delPermMap.remove(p.getMandant() + "|" + p.getBuckr());
				if (oldPermission == null)
					insList.add(p);
				else if (! PojoHelper.equals(oldPermission, p))
					updList.add(p);
			}

			for (Permission delPerm : delPermMap.values()) {
				SQLHelper.deleteSearchKey(getSql(), delPerm, "SKEY_MANDANT_USERID_BUCKR");
				serviceProvider.getJournalService().log("PERPUT", "IDEL", user.getMandant(),
						null, adminuser, null, delPerm, 0, "Berechtigung von Benutzer \"" + user.getUserid()
						+ "\" gelöscht.");
			}

			if ( (! insList.isEmpty() || ! updList.isEmpty()) && Optional.ofNullable(user.getPermissionparent()).orElse("").trim().isEmpty()) {
				// Vererbte Rechte dürfen nicht verändert werden

				// Was darf der Admin überhaupt?
				User permUser = getPermUser(adminuser);

				Permission searchPerm = new Permission();
				searchPerm.setMandant(user.getMandant());
				searchPerm.setUserid(permUser.getUserid());
				searchPerm.setBuckr(null);

				// Hat er auf diesen Mandanten Rechte auf Alle-Buchungskreise?
				Permission adminPerm = SQLHelper.selectSearchKey(getSql(), searchPerm, "SKEY_MANDANT_USERID_BUCKR");

				// Falls nicht, hat der Benutzer wenigstens globale Admin-Rechte?
				if (adminPerm == null) {
					searchPerm.setMandant(null);
					adminPerm = SQLHelper.selectSearchKey(getSql(), searchPerm, "SKEY_MANDANT_USERID_BUCKR");
				}

				for (Permission perm : insList) {
					perm.setUserid(user.getUserid());
					// Admin rights exist only on Mandant or global level, so they are zeroed on
					// Buchungskreis entries before validation.
					if (!perm.getBuckr().isBlank())
						perm.setP_admin(0);
					validatePermission(perm, ValidateMode.UPDATE);
					// An admin may not grant more than they have. For example, with the admin's
					// own p_admin at 1, granting 1 passes and granting 2 throws. Without any admin
					// entry, any p_admin above 0 throws.
					if (perm.getP_admin() != null && perm.getP_admin() > 0)
						if (adminPerm == null || perm.getP_admin() > adminPerm.getP_admin())
							throw new ServiceValidationException("Keine Berechtigung zur Änderung der Administrationsrechte.");
					// Any existing row with the same key is removed first. This matters when no
					// old list was passed (inherited users), since the insert would otherwise hit
					// an existing row.
					SQLHelper.deleteSearchKey(getSql(), perm, "SKEY_MANDANT_USERID_BUCKR");
					SQLHelper.insert(getSql(), perm);
					serviceProvider.getJournalService().log("PERPUT",
							"IWRT", user.getMandant(), null, adminuser, null, perm, 0,
							"Berechtigung für Benutzer \"" + user.getUserid() + "\" hinzugefügt.");
				}

				for (Permission perm : updList) {
					if (!perm.getBuckr().isBlank())
						perm.setP_admin(0);
					validatePermission(perm, ValidateMode.UPDATE);
					if (perm.getP_admin() != null && perm.getP_admin() > 0)
						if (adminPerm == null || perm.getP_admin() > adminPerm.getP_admin())
							throw new ServiceValidationException("Keine Berechtigung zur Änderung der Administrationsrechte.");
					SQLHelper.updateSearchKey(getSql(), perm, "SKEY_MANDANT_USERID_BUCKR");
					// The old entry is looked up only for the journal, which records it next to
					// the new value.
					Permission oldPerm = oldPermMap.get(perm.getMandant() + "|" + perm.getBuckr());
					serviceProvider.getJournalService().log("PERPUT",
							"IUPD", user.getMandant(), null, adminuser, oldPerm, perm, 0,
							"Berechtigung für Benutzer \"" + user.getUserid() + "\" geändert.");
				}
			}
		}
	}

	/**
	 * Ranges are online 0–4, offline 0–2, anl 0–4, config 0–1, and admin 0–2 or null. An empty
	 * Buchungskreis is valid (a Mandant-wide entry), but null is not. For DELETE only the key
	 * fields are checked.
	 */
	private void validatePermission(Permission perm, ValidateMode mode) throws ServiceValidationException {
		if (perm.getMandant() == null)
			throw new ServiceValidationException("Mandant erforderlich.", "mandant");
		if (perm.getUserid() == null || perm.getUserid().isEmpty()) 
			throw new ServiceValidationException("Benutzer-Kennung erforderlich.", "userid");
		if (perm.getBuckr() == null)
			throw new ServiceValidationException("Buchungskreis erforderlich.", "buckr");
		if (mode != ValidateMode.DELETE) {
			if (perm.getP_online() < 0 || perm.getP_online() > 4)
				throw new ServiceValidationException("Für die Online-Berechtigung sind nur Werte zwischen 0 und 4 gültig.", "p_online");
			if (perm.getP_offline() < 0 || perm.getP_offline() > 2)
				throw new ServiceValidationException("Für die Offline-Berechtigung sind nur Werte zwischen 0 und 2 gültig.", "p_offline");
			if (perm.getP_anl() < 0 || perm.getP_anl() > 4)
				throw new ServiceValidationException("Für die Anlagen-Berechtigung sind nur Werte zwischen 0 und 4 gültig.", "p_anl");
			if (perm.getP_config() < 0 || perm.getP_config() > 1)
				throw new ServiceValidationException("Für die Konfiguration-Berechtigung sind nur Werte zwischen 0 und 1 gültig.", "p_config");
			if (perm.getP_admin() != null && (perm.getP_admin() < 0 || perm.getP_admin() > 2))
				throw new ServiceValidationException("Für die Administrations-Berechtigung sind nur Werte zwischen 0 und 2 gültig.", "p_admin");
			// For each of areas 01–10, an area value (be) needs its org unit (oe); an org unit
			// alone is allowed.
			if (Optional.ofNullable(perm.getOe01()).orElse("").isEmpty() && !Optional.ofNullable(perm.getBe01()).orElse("").isEmpty())
				throw new ServiceValidationException("Für Bereich 01 muss eine Org.-Einheit angegeben werden.", "be01");
			if (Optional.ofNullable(perm.getOe02()).orElse("").isEmpty() && !Optional.ofNullable(perm.getBe02()).orElse("").isEmpty())
				throw new ServiceValidationException("Für Bereich 02 muss eine Org.-Einheit angegeben werden.", "be02");
			if (Optional.ofNullable(perm.getOe03()).orElse("").isEmpty() && !Optional.ofNullable(perm.getBe03()).orElse("").isEmpty())
				throw new ServiceValidationException("Für Bereich 03 muss eine Org.-Einheit angegeben werden.", "be03");
			if (Optional.ofNullable(perm.getOe04()).orElse("").isEmpty() && !Optional.ofNullable(perm.getBe04()).orElse("").isEmpty())
				throw new ServiceValidationException("Für Bereich 04 muss eine Org.-Einheit angegeben werden.", "be04");
			if (Optional.ofNullable(perm.getOe05()).orElse("").isEmpty() && !Optional.ofNullable(perm.getBe05()).orElse("").isEmpty())
				throw new ServiceValidationException("Für Bereich 05 muss eine Org.-Einheit angegeben werden.", "be05");
			if (Optional.ofNullable(perm.getOe06()).orElse("").isEmpty() && !Optional.ofNullable(perm.getBe06()).orElse("").isEmpty())
				throw new ServiceValidationException("Für Bereich 06 muss eine Org.-Einheit angegeben werden.", "be06");
			if (Optional.ofNullable(perm.getOe07()).orElse("").isEmpty() && !Optional.ofNullable(perm.getBe07()).orElse("").isEmpty())
				throw new ServiceValidationException("Für Bereich 07 muss eine Org.-Einheit angegeben werden.", "be07");
			if (Optional.ofNullable(perm.getOe08()).orElse("").isEmpty() && !Optional.ofNullable(perm.getBe08()).orElse("").isEmpty())
				throw new ServiceValidationException("Für Bereich 08 muss eine Org.-Einheit angegeben werden.", "be08");
			if (Optional.ofNullable(perm.getOe09()).orElse("").isEmpty() && !Optional.ofNullable(perm.getBe09()).orElse("").isEmpty())
				throw new ServiceValidationException("Für Bereich 09 muss eine Org.-Einheit angegeben werden.", "be09");
			if (Optional.ofNullable(perm.getOe10()).orElse("").isEmpty() && !Optional.ofNullable(perm.getBe10()).orElse("").isEmpty())
				throw new ServiceValidationException("Für Bereich 10 muss eine Org.-Einheit angegeben werden.", "be10");
		}
	}

	@Override
	@Transactional
	@CacheEvict(cacheNames = { "BENUTZER", "BERECHTIGUNGEN" }, allEntries=true)
	@OldCacheEvict
	public void excelImport(User adminuser, Mandant mandant, byte[] data, ImportMode importMode) throws ServiceException {
		ServiceException errors = new ServiceException("Beim Import der Benutzerliste sind Fehler aufgetreten.");

		// Gültige Daten sammeln; es werden nur gültige Mandanten und Buchungskreise akzeptiert und es darf keine
		// Rechtevererbung auf ungültige Benutzer geben (weder im Bestand noch in neuen Benutzern)
		List<String> validUserList = new ArrayList<>(serviceProvider.getUserService().getAllUser(adminuser)
				.stream().map( u -> u.getMandant() + "|" + u.getUserid() ).toList());

		// This list mixes plain Mandant codes with "mandant|buckr" keys. The target Mandant is
		// always valid. A blank target also validates every Mandant the admin administers.
		List<String> validMandantList = new ArrayList<>();
		if (Optional.ofNullable(mandant.getMandant()).orElse("").trim().isEmpty())
			// Ohne Mandant sind alle vom Admin verwalteten Mandanten gültig
			validMandantList.addAll(serviceProvider.getMandantenService()
					.getAllMandanten(adminuser, ManBuckrMode.ADMIN).stream().map( m -> m.getMandant() ).toList());
		validMandantList.add(mandant.getMandant());
		validMandantList.addAll(serviceProvider.getMandantenService()
				.getAllBuchungskreise(adminuser, ManBuckrMode.ADMIN).stream()
				.map( m -> m.getMandant() + "|" + m.getBuckr() ).toList());

		List<User> allUserList = new ArrayList<>();
		Map<String, User> insertUserMap = new TreeMap<>(); // Neue Nutzer
		Map<String, User> updateUserMap = new TreeMap<>(); // Zu ändernde Nutzer
		// Existing users of the target Mandant, not global ones, keyed by userid. Each userid
		// found in the sheet is removed, so the users left over are those missing from the sheet.
		Map<String, User> deleteUserMap = getAllUserPerMandant(adminuser, mandant, false)
				.stream()
				.collect(Collectors.toMap(k -> k.getUserid(), v -> v, (p1, p2) -> p2, TreeMap::new)); // Zu löschende Nutzer

		try (ByteArrayInputStream bis = new ByteArrayInputStream(data)) {
			for (User user : ExcelPojoImport.importStream(User.class, bis, "Benutzer", true)) {
				if (user.getUserid() != null && !user.getUserid().isEmpty()) {
					user.setMandant(mandant.getMandant());

					// Passende Benutzer suchen
					User origUser = deleteUserMap.remove(user.getUserid());
					// INSERT mode inserts every row. Any other mode inserts only unknown userids,
					// except UPDATE, which sends everything to the update map. For example, an
					// unknown userid in UPDATE mode lands there and later fails as "not found",
					// which is collected.
					if ( (origUser == null) && (importMode != ImportMode.UPDATE) || importMode == ImportMode.INSERT) {
						// The sheet holds clear-text passwords. An empty cell or "#KEIN PASSWORT#"
						// means an empty password. The value is AES-encrypted because insertUser
						// expects the encrypted form it decrypts before hashing.
						if (user.getPasswd() == null || user.getPasswd().equals("#KEIN PASSWORT#"))
							user.setPasswd("");
						user.setPasswd(B2Utils.encryptAES(user.getPasswd()));
						user.setPwddate(null);
						user.setFaultylogin(null);
						user.setLastlogindate(null);
						user.setLastloginok(null);
						// Maps are keyed by userid, so a repeated userid in the sheet keeps only
						// its last row there, while allUserList keeps both.
						insertUserMap.put(user.getUserid(), user);
					}
					else
						updateUserMap.put(user.getUserid(), user);

					allUserList.add(user);
					validUserList.add(mandant.getMandant() + "|" + user.getUserid());
				}
				else
					errors.addMessage("Benutzer-Kennung erforderlich.", user.getName());
			}			
		} catch (IOException | InvalidFormatException | NoSuchMethodException | SecurityException | IllegalAccessException
				| InvocationTargetException | InstantiationException | ParseException e) {
			throw new ServiceException(e);
		}

		// Wenn es Rechteübernahme und ungültige Userids gibt, dann eine Meldung
		for (User user : allUserList) {
			// An inheritance parent must be a known or imported user of the target Mandant.
			if (! Optional.ofNullable(user.getPermissionparent()).orElse("").trim().isEmpty())
				if (! validUserList.contains(mandant.getMandant() + "|" + user.getPermissionparent()))
					errors.addMessage("Benutzer " + user.getPermissionparent() + " für die Rechte-Vererbung ungültig.", user);
		}

		// Rechtetabelle einlesen
		Map<String, List<Permission>> permMap = new HashMap<>();
		try (ByteArrayInputStream bis = new ByteArrayInputStream(data)) {
			for (Permission perm : ExcelPojoImport.importStream(Permission.class, bis, "Zugriffsrechte", true)) {
				// Missing cells default to the target Mandant, an empty Buchungskreis and level 0,
				// so the checks below never see null for these fields.
				if (perm.getMandant() == null)
					perm.setMandant(mandant.getMandant());
				if (perm.getBuckr() == null)
					perm.setBuckr("");
				if (perm.getP_online() == null)
					perm.setP_online(0);
				if (perm.getP_offline() == null)
					perm.setP_offline(0);
				if (perm.getP_anl() == null)
					perm.setP_anl(0);
				if (perm.getP_config() == null)
					perm.setP_config(0);
				if (perm.getP_admin() == null)
					perm.setP_admin(0);
				// Only the first failing check is reported per row, in the order Mandant,
				// Buchungskreis without Mandant, unknown Buchungskreis, then admin right on
				// Buchungskreis level. The row is still added to permMap.
				if (! validMandantList.contains(perm.getMandant()))
					errors.addMessage("Mandant " + perm.getMandant() + " ist ungültig.", perm);
				else if (perm.getMandant().isEmpty() && !perm.getBuckr().isEmpty())
					errors.addMessage("Buchungskreis " + perm.getBuckr() + " ohne Mandant angegeben.", perm);
				else if (! perm.getBuckr().isEmpty() && !validMandantList.contains(perm.getMandant() + "|" + perm.getBuckr()))
					errors.addMessage("Buchungskreis " + perm.getMandant() + "/" + perm.getBuckr() + " ist ungültig.", perm);
				else if (! perm.getBuckr().isEmpty() && perm.getP_admin() != 0)
					errors.addMessage("Auf Buchungskreisebene kann kein Administrationsrecht vergeben werden.", perm);
				// A permission row may name a user of its own Mandant or a global user.
				if (! validUserList.contains(Optional.ofNullable(perm.getMandant()).orElse("") + "|" + perm.getUserid()))
					if (! validUserList.contains("|" + perm.getUserid()))
						errors.addMessage("Benutzer " + perm.getUserid() + " ist ungültig.", perm);
				// Rows are grouped by userid alone, so each user receives every row with its
				// userid regardless of Mandant.
				List<Permission> permList = permMap.get(perm.getUserid());
				if (permList == null)
					permMap.put(perm.getUserid(), permList = new ArrayList<>());
				permList.add(perm);
			}			
		} catch (IOException | InvalidFormatException | NoSuchMethodException | SecurityException | IllegalAccessException
				| InvocationTargetException | InstantiationException | ParseException e) {
			throw new ServiceException(e);
		}

		// Only EXCHANGE deletes the users missing from the sheet. The importing admin is never
		// deleted, inserted or updated.
		if (importMode == ImportMode.EXCHANGE) {
			for (User delUser : deleteUserMap.values())
				if (! delUser.equals(adminuser)) {
					try {
						deleteUser(adminuser, delUser);
					} catch (ServiceException e) {
						errors.addMessage(B2Utils.getCause(e).getMessage(), delUser);
					}
				}
		}

		if (importMode != ImportMode.UPDATE)
			for (User insUser : insertUserMap.values())
				if (! insUser.equals(adminuser)) {
					try {
						// A user without permission rows gets a null list and is inserted with no
						// permissions.
						insertUser(adminuser, insUser, permMap.get(insUser.getUserid()));
					} catch (ServiceException e) {
						errors.addMessage(B2Utils.getCause(e).getMessage(), insUser);
					}
				}

		if (importMode != ImportMode.INSERT)
			for (User updUser : updateUserMap.values())
				if (! updUser.equals(adminuser)) {
					try {
						// An empty list, rather than null, makes updatePermissions delete every
						// existing permission of a non-inheriting user that the sheet does not
						// repeat.
						List<Permission> permList = null;
						// Der Admin darf sich keine Rechte zuteilen
						if (! updUser.equals(adminuser)) {
							permList = permMap.get(updUser.getUserid());
							if (permList == null)
								permList = new ArrayList<>();
						}
						updateUser(adminuser, updUser, permList);

						// The password is changed in a separate call after the update. The
						// isinitpwd value from the sheet decides whether it is an initial password
						// and thus whether strength rules apply.
						if (updUser.getPasswd() != null)
							// Das Kennwort aktualisieren
							changePassword(adminuser, updUser,
									B2Utils.encryptAES(
											updUser.getPasswd().equals("#KEIN PASSWORT#") ? "" : updUser.getPasswd()));
					} catch (ServiceException e) {
						errors.addMessage(B2Utils.getCause(e).getMessage(), updUser);
					}
				}

		// Throws only if at least one message was collected. All successful changes have already
		// been made by then.
		if (! errors.isEmpty())
			throw errors;
	}

	/**
	 * Builds a global, unlocked user marked fromldap, with an empty passwd and current timestamps.
	 * With a keytab it only performs a Kerberos (GSSAPI) bind to the domain controller and never
	 * searches, so no permissionparent is set. Otherwise it binds with the configured account,
	 * reads the name and a role group, and takes the Mandant from that group. Only a user with a
	 * role group is inserted or updated in the database.
	 */
	private User createUserFromLDAP(String userid) throws ServiceException {
		try {
			User result = new User();
			result.setMandant("");
			result.setPasswd("");
			result.setUserid(userid);
			result.setFromldap(true); // Merker, dass es sich nicht um einen natürlichen Benutzer handelt.
			result.setGesperrt(false);
			result.setPwddate(new Timestamp(System.currentTimeMillis()));
			result.setLastlogindate(new Timestamp(System.currentTimeMillis()));
	
			InetAddress localhost = InetAddress.getLocalHost();
			String ldapServer = B2Parameter.getInstance().get("LDAPServer", "");
			int ldapPort = Integer.valueOf(B2Parameter.getInstance().get("LDAPPort", "389"));
			boolean ldapTLS = Boolean.valueOf(B2Parameter.getInstance().get("ldap.tls.enabled", "false"));
			boolean ldapSSL = Boolean.valueOf(B2Parameter.getInstance().get("ldap.ssl.enabled", "false"));
			String trustStore = B2Parameter.getInstance().get("ldap.ssl.trust-store", "");
			String trustStoreType = B2Parameter.getInstance().get("ldap.ssl.trust-store-type", "");
			String trustStorePassword = B2Parameter.getInstance().get("ldap.ssl.trust-store-password", "");
	
			String username = B2Parameter.getInstance().get("LDAPUser", "");
			String password = B2Parameter.getInstance().get("LDAPPwd", "");
			String keytab = B2Parameter.getInstance().get("LDAPKeytab", "");
			String domain = B2Parameter.getInstance().get("LDAPDomain", "");
			// An unset domain is derived from the local host, and an unset base DN from that
			// domain.
			if (domain.isBlank())
				domain = LDAPMethods.getDomain(localhost);
	
			String baseDn = B2Parameter.getInstance().get("LDAPBaseDn", "");
			if (baseDn.isBlank() && !domain.isBlank())
				baseDn = LDAPMethods.createBaseDn(domain);
			// Benutzerkennung wird für den LDAP-Filter maskiert
			String searchFilter = B2Parameter.getInstance().get("LDAPSearchFilter", "")
					.replaceAll("\\$\\{USER\\}", Matcher.quoteReplacement(FilterEncoder.encodeFilterValue(userid)));
			// The parameter must name a SearchScope constant such as SUBTREE. An unset or unknown
			// value raises IllegalArgumentException, which the catch clause at the end does not
			// wrap.
			SearchScope searchScope = SearchScope.valueOf(B2Parameter.getInstance().get("LDAPSearchScope", ""));
	
			String descrAttribName = B2Parameter.getInstance().get("LDAPUserDescrAttrib", "");
			String mandantAttribName = B2Parameter.getInstance().get("LDAPMandantAttrib", "");
			// Only the description attribute and memberOf are requested, since nothing else is
			// read.
			String[] searchAttributes = new String[] { descrAttribName, "memberOf" };
	
			if (! keytab.isBlank()) {
				InetSocketAddress domainController = LDAPMethods.getDomainController(domain);
				String principal = LDAPMethods.createKerberosPrincipal(localhost.getCanonicalHostName(), domainController.getAddress().getCanonicalHostName());
				
				LdapConnectionConfig ldapConfig = new LdapConnectionConfig();
				ldapConfig.setLdapHost(domainController.getAddress().getCanonicalHostName());
				ldapConfig.setLdapPort(domainController.getPort());
	
				LoginConfiguration loginConfiguration = new LoginConfiguration(keytab, principal);
				loginConfiguration.setDebug(true);
	
				Subject subject = new Subject();
	
				LoginContext loginContext = new LoginContext("", subject, loginConfiguration.getCallbackHandler(), loginConfiguration);
				loginContext.login();
	
				try {
					// The GSSAPI bind runs as the logged-in subject, and the connection is closed
					// whether or not the bind succeeds.
					Subject.callAs(subject, () -> {
						LdapConnection connection = new LdapNetworkConnection(ldapConfig);
						try {
							SaslGssApiRequest req = new SaslGssApiRequest();
							req.setLoginModuleConfiguration(loginConfiguration);
							connection.bind(req);
						}
						finally {
							connection.close();
						}
						return null;
					});
				}
				finally {
					// The Kerberos login is always ended, even when the bind fails.
					loginContext.logout();
				}
			}
			else {
				LdapConnectionConfig ldapConfig = new LdapConnectionConfig();
				// With SSL enabled, TLS on selects StartTLS and TLS off selects LDAPS. With SSL
				// disabled, the connection is plain.
				ldapConfig.setUseSsl(ldapSSL && ! ldapTLS);
				ldapConfig.setUseTls(ldapSSL && ldapTLS);
				ldapConfig.setLdapHost(ldapServer);
				ldapConfig.setLdapPort(ldapPort);
				ldapConfig.setName(username);
				ldapConfig.setCredentials(password);
				
				// A configured trust store file is loaded with its type and password and replaces
				// the default trust managers.
				if (! trustStore.isBlank()) {
					KeyStore ks = KeyStore.getInstance(trustStoreType);
					try (InputStream is = new FileSystemResource(trustStore).getInputStream()) {
						ks.load(is, trustStorePassword.toCharArray());
					}
					ldapConfig.setTrustManagers(CompositeX509TrustManager.getTrustManagers(ks));
				}
				
				try (LdapNetworkConnection connection = new LdapNetworkConnection(ldapConfig)) {
					connection.bind();
					if (connection.isConnected() && connection.isAuthenticated()) {
						String searchGroup = null;

						SearchRequest searchRequest = new SearchRequestImpl();
						searchRequest.setBase(new Dn(baseDn));
						searchRequest.setFilter(searchFilter);
						searchRequest.setScope(searchScope);
						searchRequest.addAttributes(searchAttributes);
						boolean foundUser = false;
						try (SearchCursor cursor = connection.search(searchRequest)) {
							while (cursor.next()) {
								Response response = cursor.get();
								if (response instanceof SearchResultEntry) {
									foundUser = true;
									Entry entry = ((SearchResultEntry) response).getEntry();										
									// The attribute matching LDAPUserDescrAttrib becomes the
									// user's name. Attribute ids are compared ignoring case.
									for (Attribute a : entry.getAttributes())
										if (a.getId().equalsIgnoreCase(descrAttribName))
											result.setName(a.getString());
										else if (a.getId().equalsIgnoreCase("memberOf")) { // Der Eigentümer des Berechtigungsprofils
											Iterator<Value> it = a.iterator();
											while (it.hasNext()) {
												Value v = it.next();
												// Each group DN is split into its RDN parts. For
												// example, "CN=KAI_ADMIN,OU=Groups" gives a CN of
												// "KAI_ADMIN", which starts with KAI, so
												// permissionparent becomes "KAI_ADMIN" and that DN
												// is remembered for the Mandant lookup.
												for (String s : v.getUpValue().split(",", -1)) { // Die Gruppen dazu untersuchen
													String[] grp = s.split("=", 2);
													if (grp[0].equalsIgnoreCase("CN") && grp[1].toUpperCase().startsWith("KAI")) {
														searchGroup = v.getUpValue();
														// A second matching group, even on another entry,
														// makes the role ambiguous and the login is refused.
														if (result.getPermissionparent() != null)
															throw new ServiceException("Rollenzuordnung über LDAP nicht eindeutig.", "userid", "password");
														result.setPermissionparent(grp[1].toUpperCase());
													}
												}
											}
										}
								} // entry
							} // while
						} // try cursor

						// No entry matched the filter, so the login fails with the
						// invalid-credentials message.
						if (! foundUser)
							throw new ServiceException("Benutzer oder Passwort ungültig", "userid", "password");

						// Reads the Mandant attribute from the role group's own entry. With
						// several values or entries, the last one read wins.
						if (searchGroup != null) {
							searchRequest = new SearchRequestImpl();
							searchRequest.setBase(new Dn(searchGroup));
							searchRequest.setFilter("(objectClass=*)");
							searchRequest.setScope(searchScope);
							searchRequest.addAttributes(mandantAttribName);
							try (SearchCursor cursor = connection.search(searchRequest)) {
								while (cursor.next()) {
									Response response = cursor.get();
									if (response instanceof SearchResultEntry) {
										Entry entry = ((SearchResultEntry) response).getEntry();										
										for (Attribute a : entry.getAttributes())
											if (a.getId().equalsIgnoreCase(mandantAttribName))
												result.setMandant(a.getString());
									}
								}
							}
						}
					}
				}
			}
	
			// The returned user has no id, so login skips the last-login write for it.
			if (result.getPermissionparent() == null) // Ohne Rollenzuordnung wird der Benutzer nicht gespeichert
				return result;
	
			// Upsert on Mandant and userid. An existing row keeps its id and its locked flag, and
			// all other fields are overwritten with the LDAP data.
			User user = SQLHelper.selectSearchKey(getSql(), result, "SKEY_MANDANT_USERID");
			if (user == null)
				SQLHelper.insert(getSql(), result);
			else {
				result.setId(user.getId());
				result.setGesperrt(user.getGesperrt());
				SQLHelper.updatePrimaryKey(getSql(), result);
			}
			return result;
		} catch (NamingException | LoginException | LdapException | CursorException | IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
			// Checked directory, Kerberos, I/O and key store errors become one ServiceException
			// that carries their message.
			throw new ServiceException("LDAP-Fehler: " + e.getMessage());
		}
	}
}
