/*
 * Exposes REST endpoints for user administration: listing users per Mandant, looking up names and
 * permissions, changing passwords, resetting failed logins, and saving or deleting users. Each
 * handler takes the logged-in user from Spring Security and passes it as the first argument to the
 * service calls. Ids are first resolved into entities through those services, and then the actual
 * operation runs. getPermissionsPerMandant is the only handler that builds its result itself: it
 * flattens each permission record into a list of numeric indices and a list of OE/BE string pairs.
 */
package de.ixnovo.Kai.server.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.Permissions;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;

/**
 * Dienste zum Thema Users verwalten
 * 
 */
@RestController
@RequestMapping(value = "${api.base.path}/users")
public class UserController extends AbstractKaiControllerImpl {

	@Autowired
	private ServiceProvider serviceProvider;
	
	/**
	 * Used only by saveUser, to map the decompressed user and permission JSON.
	 */
	@Autowired
	private ObjectMapper objectMapper;
	
	/**
	 * Alle User, die fuer einen uebergebenen Mandanten sichtbar sind.
	 * Die id=0 steht fuer die Super10-Rechte
	 * 
	 * @param adminUser
	 * @param mid
	 * @param extended
	 * @return
	 * @throws ServiceException
	 */
	@GetMapping(value = "/getAllUserPerMandant")
	public List<User> getAllUserPerMandant(@AuthenticationPrincipal User adminUser, 
			Long mid,
			Boolean extended) throws ServiceException {
		// mid must be given, because comparing it with 0 unboxes it; 0 skips the Mandant lookup
		// and passes null to the service.
		Mandant mandant = mid == 0 ? null : serviceProvider.getMandantenService().getMandantById(adminUser, mid);
		return serviceProvider.getUserService().getAllUserPerMandant(adminUser, mandant, extended);
	}
	
	/**
	 * Username fuer uebergebene userId
	 * 
	 * @param adminUser
	 * @param uid
	 * @return
	 * @throws ServiceException
	 */
	@GetMapping(value = "/getUsername")
	public String getUser(@AuthenticationPrincipal User adminUser, 
			Long uid) throws ServiceException {
		User user = serviceProvider.getUserService().getUserById(adminUser, uid);
		return user.getName();
	}
	
	/**
	 * Liefere eine Liste aller Buchungskreise, fuer die die Liste der Berechtigungen gesetzt sind.
	 * 
	 * @param adminUser
	 * @param uid ...der User Id
	 * @return
	 * @throws ServiceException
	 */
	@GetMapping(value = "/getAllCompactBuckrPermissions")
	public List<Permission> getAllCompactBuckrPermissions(@AuthenticationPrincipal User adminUser, 
			Long uid) throws ServiceException {
		// Loads the target user with the caller's rights first, then requests the compact
		// per-Buchungskreis list in mode ALL.
		User user = serviceProvider.getUserService().getUserById(adminUser, uid);
		return serviceProvider.getUserService().getAllCompactBuckrPermissions(adminUser, user, ManBuckrMode.ALL);
	}
	
	/**
	 * Liefere alle Berechtigungen per User Id
	 * 
	 * @param adminUser
	 * @param uid
	 * @return
	 * @throws ServiceException
	 */
	@GetMapping(value = "/getPermissionsPerUser")
	public List<Permission> getPermissionsPerUser(@AuthenticationPrincipal User adminUser, 
			Long uid) throws ServiceException {
		User user = serviceProvider.getUserService().getUserById(adminUser, uid);
		// An unknown uid yields null rather than an empty list.
		if(user == null)
			return null;
		return serviceProvider.getUserService().getAllPermissions(adminUser, user);
	}
	
	/**
	 * Liste alle Berechtigungen des eingeloggten Users per Mandant.
	 * Danach wird durch die Buchungskreise des Mandanten gelaufen.
	 * Die buckrId=0 steht fuer Super10-Rechte.
	 * 
	 * @param user
	 * @param mid
	 * @return
	 * @throws ServiceException
	 */
	@GetMapping(value = "/getPermissionsPerMandant")
	public List<Permissions> getPermissionsPerMandant(@AuthenticationPrincipal User user, 
			Long mid) throws ServiceException {
		// Holds one Permissions entry per Buchungskreis, or a single entry with buckrId 0 when mid
		// is 0.
		List<Permissions> result = new ArrayList<Permissions>();
		if(mid == 0) {
			List<Integer> permissionList = new ArrayList<Integer>();
			List<String[]> orgBereichList = new ArrayList<String[]>();
			// Reads the caller's own permissions and keeps records whose Mandant and Buchungskreis
			// fields are both empty strings; all matching records merge into the same two lists.
			serviceProvider.getUserService().getAllPermissions(user, user).stream()
				.filter(v -> v.getMandant().equals("") && v.getBuckr().equals(""))
				.forEach(v -> {
					// Each of the five fields gets a block of slots sized by pIntMax (4, 2, 4, 1,
					// 2, so indices 0 to 12), and a value j from 1 to the maximum adds that slot's
					// index. Example: p_online 2 adds 1, p_offline 1 adds 4, p_anl 3 adds 8,
					// p_config 1 adds 10, p_admin 2 adds 12; a value of 0 or above the maximum
					// adds nothing.
					int idx = 0;
					int[] pIntArr = new int[] { v.getP_online(), v.getP_offline(), v.getP_anl(), v.getP_config(), v.getP_admin() };
					int[] pIntMax = new int[] { 4, 2, 4, 1, 2 };
					for(int i=0; i<pIntArr.length; i++) {
						for(int j=1; j<=pIntMax[i]; j++) {
							if(pIntArr[i] == j)
								permissionList.add(idx);
							idx++;
						}
					}
					String[] oeList = v.getOeList();
					String[] beList = v.getBeList();
					// Exactly ten positions are read, so both arrays need at least ten elements; a
					// pair is kept when either side is non-null and non-empty, and the other side
					// may still be null.
					for(int i=0; i<10; i++) {
						if(!Optional.ofNullable(oeList[i]).orElse("").isEmpty() || !Optional.ofNullable(beList[i]).orElse("").isEmpty()) {
							orgBereichList.add(new String[] { oeList[i], beList[i] });
						}
					}
				});
			// Added even when no record matched, then with empty lists.
			Permissions permissions = new Permissions();
			permissions.setBuckrId(0L);
			permissions.setPermissionList(permissionList);
			permissions.setOrgBereichList(orgBereichList);
			result.add(permissions);
		} else {
			Mandant mandant = serviceProvider.getMandantenService().getMandantById(user, mid);
			for(Buchungskreis buckr : serviceProvider.getMandantenService().getAllBuchungskreisePerMandant(user, mandant, ManBuckrMode.ALL)) {
				List<Integer> permissionList = new ArrayList<Integer>();
				List<String[]> orgBereichList = new ArrayList<String[]>();
				// The compact list is filtered to records matching this Buchungskreis's Mandant
				// and Buchungskreis; the index and OE/BE mapping is the same as in the mid 0
				// branch.
				serviceProvider.getUserService().getAllCompactBuckrPermissions(user, user, ManBuckrMode.ALL).stream()
					.filter(v -> v.getMandant().equals(buckr.getMandant()) && v.getBuckr().equals(buckr.getBuckr()))
					.forEach(v -> {
						int idx = 0;
						int[] pIntArr = new int[] { v.getP_online(), v.getP_offline(), v.getP_anl(), v.getP_config(), v.getP_admin() };
						int[] pIntMax = new int[] { 4, 2, 4, 1, 2 };
						for(int i=0; i<pIntArr.length; i++) {
							for(int j=1; j<=pIntMax[i]; j++) {
								if(pIntArr[i] == j)
									permissionList.add(idx);
								idx++;
							}
						}
						String[] oeList = v.getOeList();
						String[] beList = v.getBeList();
						for(int i=0; i<10; i++) {
							if(!Optional.ofNullable(oeList[i]).orElse("").isEmpty() || !Optional.ofNullable(beList[i]).orElse("").isEmpty()) {
								orgBereichList.add(new String[] { oeList[i], beList[i] });
							}
						}
					});
				Permissions permissions = new Permissions();
				// Here the entry carries the real Buchungskreis id instead of 0.
				permissions.setBuckrId(buckr.getId());
				permissions.setPermissionList(permissionList);
				permissions.setOrgBereichList(orgBereichList);
				result.add(permissions);
			}
		}
		return result;
	}
	
	/**
	 * User Password aendern.
	 * Das Password kommt aus einem Web-Client und wird vor der Uebergabe konvertiert.
	 * 
	 * @param adminUser
	 * @param params
	 * @return
	 * @throws ServiceException
	 */
	@PostMapping(value = "/changePassword")
	public User changePassword(@AuthenticationPrincipal User adminUser, 
			@RequestBody Map<String, String> params) throws ServiceException {
		// A missing uid falls back to 0 and a non-numeric one throws NumberFormatException; a
		// missing pwd becomes the empty string.
		Long uid = Long.valueOf(params.getOrDefault("uid", "0"));
		String pwd = params.getOrDefault("pwd", "");
		// Only the text true, in any case, sets the flag; a missing key means false.
		Boolean initPwd = (params.getOrDefault("init", "false")).equalsIgnoreCase("true");
		
		User user = serviceProvider.getUserService().getUserById(adminUser, uid);
		// The flag is set on the loaded entity first so changePassword receives it together with
		// the new password.
		user.setIsinitpwd(initPwd);
		
		return serviceProvider.getUserService().changePassword(adminUser, user, Methods.convertWeb2KaiPassword(pwd));
	}
	
	@PostMapping(value = "/resetFaultyLogin")
	public User resetFaultyLogin(@AuthenticationPrincipal User adminUser, 
			@RequestBody User user) throws ServiceException {
		// The user from the request body is passed on as is, without a lookup by id.
		return serviceProvider.getUserService().resetFaultyLogin(adminUser, user);
	}
	
	/**
	 * Speichere User.
	 * Wenn die id null oder 0 ist, dann insert.
	 * User und Berechtigungsliste kommen komprimiert.
	 * 
	 * @param adminUser
	 * @param c_user
	 * @param c_permList
	 * @return
	 * @throws JsonMappingException
	 * @throws JsonProcessingException
	 * @throws ServiceException
	 */
	@PostMapping(value = "/saveUser")
	public User saveUser(@AuthenticationPrincipal User adminUser, 
			@RequestPart("user") String c_user, 
			@RequestPart(value = "permList", required = false) String c_permList) 
			throws JsonMappingException, JsonProcessingException, ServiceException {
		// Both parts arrive as compressed text: B2Utils.decompress restores the JSON, which
		// Jackson then maps.
		User user = objectMapper.readValue(B2Utils.decompress(c_user), User.class);
		// A missing or empty permList part gives null, not an empty list; otherwise the array is
		// wrapped in a fixed-size list.
		List<Permission> permList = Optional.ofNullable(c_permList).orElse("").isEmpty() ? null : Arrays.asList(objectMapper.readValue(B2Utils.decompress(c_permList), Permission[].class));
		if(user.getId() == null || user.getId() == 0) {
			// Only new users have their password converted here; on update the passwd value
			// reaches the service unchanged.
			user.setPasswd(Methods.convertWeb2KaiPassword(user.getPasswd()));
			return serviceProvider.getUserService().insertUser(adminUser, user, permList);
		} else {
			return serviceProvider.getUserService().updateUser(adminUser, user, permList);
		}
	}
	
	/**
	 * Loesche User.
	 * 
	 * @param adminUser
	 * @param uid
	 * @return
	 * @throws ServiceException
	 */
	@DeleteMapping(value = "/deleteUser")
	public boolean deleteUser(@AuthenticationPrincipal User adminUser, 
			Long uid) throws ServiceException {
		// Loads the stored user by id with the admin's rights before deleting it.
		User user = serviceProvider.getUserService().getUserById(adminUser, uid);  
		return serviceProvider.getUserService().deleteUser(adminUser, user);
	}
	
}
