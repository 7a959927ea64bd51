/*
 * Value holder filled once through a 29-argument constructor and read back through getters that
 * keep the underscores, so the bean property behind getIp_address is ip_address. It has no setters
 * and no logic; id, services and userdetails have no getter, and the fields have package access,
 * so only code in this package can change a row after it is built.
 */
package smart.outlet.smartoutlet.models;

/**
 * One row of the user table: the outlet's login record, the outlet data the OTP confirmation
 * returned, and the services and balances last read on the home page. Names follow the columns.
 */
public class UserDetails {
    /**
     * Row key; set by the constructor but never exposed through a getter.
     */
    int id;
    String name;
    /**
     * Held as int, unlike most fields, which are text even when they hold numbers.
     */
    int status;
    String message;
    String data;
    String ip_address;
    String created_at;
    String mobile;
    String latitude;
    String longitude;
    /**
     * Text, not a number: after an OTP login the job test reads "1" here, and "2" after logout.
     */
    String login_status;
    String agent_id_code_matm;
    String agent_id_code;
    String bank_account_number;
    String address;
    /**
     * Two separately stored fields, aadhar_number and aadhaar_number (below), each with its own
     * constructor argument and getter; keep them apart when mapping columns.
     */
    String pin_code;
    String aadhar_number;
    String is_kyc;
    String pan_number;
    /**
     * Text even though the outlet API sends a number, so 501 from the API is stored and compared
     * as "501".
     */
    String user_id;
    String aadhaar_number;
    String company;
    /**
     * Held as int, while is_kyc above is text.
     */
    int is_icici;
    String ifsc;
    String email;
    /**
     * services and userdetails are stored here, but this class offers no getter for either.
     */
    String services;
    String userdetails;
    /**
     * Balances are kept as text as received, such as "1520.50", so no rounding or parsing happens
     * here.
     */
    String user_balance;
    String aeps_balance;

    /**
     * Arguments are positional and almost all are String, so swapping two of them still compiles
     * and silently stores values in the wrong fields; callers must follow this exact order.
     */
    public UserDetails(int id, String name, int status, String message, String data, String ip_address,
                       String created_at, String mobile, String latitude, String longitude,
                       String login_status, String agent_id_code_matm, String agent_id_code,
                       String bank_account_number, String address, String pin_code, String aadhar_number,
                       String is_kyc, String pan_number, String user_id, String aadhaar_number,
                       String company, int is_icici, String ifsc, String email, String services,
                       String userdetails, String user_balance, String aeps_balance) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.message = message;
        this.data = data;
        this.ip_address = ip_address;
        this.created_at = created_at;
        this.mobile = mobile;
        this.latitude = latitude;
        this.longitude = longitude;
        this.login_status = login_status;
        this.agent_id_code_matm = agent_id_code_matm;
        this.agent_id_code = agent_id_code;
        this.bank_account_number = bank_account_number;
        this.address = address;
        this.pin_code = pin_code;
        this.aadhar_number = aadhar_number;
        this.is_kyc = is_kyc;
        this.pan_number = pan_number;
        this.user_id = user_id;
        this.aadhaar_number = aadhaar_number;
        this.company = company;
        this.is_icici = is_icici;
        this.ifsc = ifsc;
        this.email = email;
        this.services = services;
        this.userdetails = userdetails;
        this.user_balance = user_balance;
        this.aeps_balance = aeps_balance;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public String getIp_address() {
        return ip_address;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLogin_status() {
        return login_status;
    }

    public String getAgent_id_code_matm() {
        return agent_id_code_matm;
    }

    public String getAgent_id_code() {
        return agent_id_code;
    }

    public String getBank_account_number() {
        return bank_account_number;
    }

    public String getAddress() {
        return address;
    }

    public String getPin_code() {
        return pin_code;
    }

    public String getAadhar_number() {
        return aadhar_number;
    }

    public String getIs_kyc() {
        return is_kyc;
    }

    public String getPan_number() {
        return pan_number;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getAadhaar_number() {
        return aadhaar_number;
    }

    public String getCompany() {
        return company;
    }

    public int getIs_icici() {
        return is_icici;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getEmail() {
        return email;
    }

    public String getUser_balance() {
        return user_balance;
    }

    public String getAeps_balance() {
        return aeps_balance;
    }
}
