/*
 * Login request body; each field binds to the JSON key of the same name.
 */
package in.garnemex.crm.dto;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class LoginDTO {
	private String evt;
	private String gtp;
	private String lid;
	private String pwd;
	private String scp;
	private String tid;
}
