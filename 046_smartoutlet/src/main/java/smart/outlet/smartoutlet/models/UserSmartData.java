/*
 * Plain data holder for a user's outlet profile, with identity, KYC, bank and agent-code values
 * held in public fields for direct access.
 */
package smart.outlet.smartoutlet.models;

public class UserSmartData {
    public int user_id;
    public int is_icici;
    public int is_kyc;
    public int pin_code;

    public String pan_number;
    public String address;
    public String company;
    public String bank_account_number;
    public String agent_id_code;
    public String agent_id_code_matm;
    public String email;

    public String ifsc;
    public String aadhaar_number;
    public String aadhar_number;

}
