/*
 * Plain bean filled by parameter name (otp0 to otp3); each box is validated on its own.
 */
package smart.outlet.smartoutlet.models;

import jakarta.validation.constraints.NotBlank;

/**
 * OTP form: one digit per box, joined in order by the controller.
 */
public class LoginOTPModel {
    /**
     * A box that is missing, empty or only whitespace fails, so one empty box is enough to reject
     * the form.
     */
    @NotBlank(message = "Enter the full OTP")
    String otp0;
    @NotBlank(message = "Enter the full OTP")
    String otp1;
    @NotBlank(message = "Enter the full OTP")
    String otp2;
    @NotBlank(message = "Enter the full OTP")
    String otp3;

    public LoginOTPModel() {
    }

    public String getOtp0() {
        return otp0;
    }

    public void setOtp0(String otp0) {
        this.otp0 = otp0;
    }

    public String getOtp1() {
        return otp1;
    }

    public void setOtp1(String otp1) {
        this.otp1 = otp1;
    }

    public String getOtp2() {
        return otp2;
    }

    public void setOtp2(String otp2) {
        this.otp2 = otp2;
    }

    public String getOtp3() {
        return otp3;
    }

    public void setOtp3(String otp3) {
        this.otp3 = otp3;
    }
}
