/*
 * Form-backing bean bound from the request parameters. Its constraints are checked when the
 * controller's POST handler marks it @Valid, and each failure message goes into the BindingResult.
 * The amount starts at "0" and device at "".
 */
package smart.outlet.smartoutlet.aepsservicedetails;

import jakarta.validation.constraints.DecimalMax;
import jakarta.validation.constraints.DecimalMin;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

public class AEPSModel {
    @NotNull(message = "Mobile is required")
    @Size(min = 10, max = 10, message = "Please enter a valid mobile")
    String mobile;

    /**
     * Exactly twelve characters are required; the content itself is not checked.
     */
    @NotNull(message = "Enter aadhaar number")
    @Size(min = 12, max = 12, message = "Please enter a valid aadhaar number")
    String aadhaar;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAadhaar() {
        return aadhaar;
    }

    public void setAadhaar(String aadhaar) {
        this.aadhaar = aadhaar;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBank_id() {
        return bank_id;
    }

    public void setBank_id(String bank_id) {
        this.bank_id = bank_id;
    }

    @NotNull(message = "Enter amount")
    @DecimalMin(value = "0", message = "Please enter amount Rs 100 - 10000")
    @DecimalMax(value = "10000", message = "Please enter amount Rs 100 - 10000")
    String amount = "0";

    @NotNull(message = "Select bank name")
    @Size(min = 1, message = "Select bank name")
    String bank_id;

    /**
     * Has no constraints and is not set by the four-argument constructor, so it stays "" unless
     * setDevice is called.
     */
    String device = "";

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public AEPSModel() {
    }

    public AEPSModel(String mobile, String aadhaar, String amount, String bank_id) {
        this.mobile = mobile;
        this.aadhaar = aadhaar;
        this.amount = amount;
        this.bank_id = bank_id;
    }

    /**
     * Leaves out device.
     */
    @Override
    public String toString() {
        return "AEPSModel{" +
                "mobile='" + mobile + '\'' +
                ", aadhaar='" + aadhaar + '\'' +
                ", amount='" + amount + '\'' +
                ", bank_id='" + bank_id + '\'' +
                '}';
    }
}
