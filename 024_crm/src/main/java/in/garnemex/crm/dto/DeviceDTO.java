/*
 * Carries device fields, all strings, between the device endpoints' JSON bodies and DeviceService
 * through Lombok accessors.
 */
package in.garnemex.crm.dto;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class DeviceDTO {
	private String id;
	private String type;
	private String token;
	private String status;
	private String model;
	private String storageCapacity;
	private String simNumber;
	private String imemNumb;
	private String purchasedBy;

}
