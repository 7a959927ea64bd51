package in.garnemex.crm.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import lombok.Getter;
import lombok.Setter;

/**
 * A device; the stored form of DeviceDTO, plus the user who set its token.
 */
@Entity
@Getter @Setter
public class Device {
	@Id
	@GeneratedValue(strategy = GenerationType.UUID)
	private String id;
	private String type;
	private String token;
	private String status;
	private String model;
	private String storageCapacity;
	private String simNumber;
	private String imemNumb;
	private String purchasedBy;
	private String createdBy;
}
