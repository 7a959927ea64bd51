/*
 * Login reply; xpr is a primitive long, so it stays 0 when unset.
 */
package in.garnemex.crm.dto;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class LoginResponseDTO {
	private String tkn;
	private String tkt;
	private long xpr;
	private String tid;
}
