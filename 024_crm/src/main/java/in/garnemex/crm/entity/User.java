/*
 * JPA entity for the users table. A UUID string id is generated on insert, and the database
 * requires each email to be present and unique.
 */
package in.garnemex.crm.entity;

import java.util.Date;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/**
 * A registered user; the stored form of UserDTO, with the password kept as a hash.
 */
@Entity
@Table(name = "users")
@Getter @Setter
public class User {
	@Id
	@GeneratedValue(strategy = GenerationType.UUID)
	private String id;
	private String name;
	private String firstName;
	private String lastName;
	private String gender;
	private String role;
	/**
	 * Email is the login id that UsersService looks up; this constraint makes the database reject
	 * duplicates as well.
	 */
	@Column(unique = true, nullable = false)
	private String email;
	/**
	 * Holds the BCrypt hash that UsersService writes, not the plain password.
	 */
	private String password;
	private boolean isActive;
	private boolean isDeleted;
	private boolean isLocked;
	private int attemptCount;
	private Date createdAt;
	private String createdBy;
	private Date modifiedAt;
	private String modifiedBy;
}
