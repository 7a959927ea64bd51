/*
 * Plain Lombok bean of user identity and contact fields.
 */
package in.garnemex.crm.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TokenDTO {
    private String id;
    private String email;
    private String countryCode;
    private String mobile;
    private String name;
    private String gender;
    /**
     * Lombok names these accessors isVerified and setVerified, so JSON uses the key verified.
     */
    private boolean isVerified;
    private boolean isEmailVerified;
    private String city;
}
