/*
 * User record exchanged by the register endpoint, holding audit timestamps and lock state.
 */
package in.garnemex.crm.dto;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class UserDTO {
	private String id;
	private String name;
	private String firstName;
	private String lastName;
	private String gender;
	private String role;
	private String email;
	private String password;
	/**
	 * Lombok drops the is prefix from these three setters, so the JSON keys are active, deleted
	 * and locked.
	 */
	private boolean isActive;
	private boolean isDeleted;
	private boolean isLocked;
	private int attemptCount;
	private Date createdAt;
	private String createdBy;
	private Date modifiedAt;
	private String modifiedBy;
	private String token;
}
