/*
 * Settings group for the password rules under the fixed keys PwdMinLen, PwdStrong and PwdExpire.
 * init reads them leniently, so a missing or malformed value becomes 0 or false. validate rejects
 * null or negative numbers, and cleanUp writes back the neutral values 0, false and 0.
 */
package de.ixnovo.setup;

import de.ixnovo.Exceptions.ServiceValidationException;

import java.util.Properties;

/**
 * Password rules the server applies (PwdMinLen, PwdStrong, PwdExpire in days; 0 = none).
 */
public class PwdConfig implements Config {

    /**
     * May be null when nothing is entered. setValuesToProperties writes null as 0, but validate
     * rejects it.
     */
    public Integer pwdMinLen;
    public boolean pwdStrong;
    public Integer pwdExpire;

    @Override
    public void init(Properties properties) {
        pwdMinLen = toInt(properties.getProperty("PwdMinLen", "0"));
        // Only "true", in any letter case, counts as strong; any other text, such as "yes", gives
        // false.
        pwdStrong = properties.getProperty("PwdStrong", "false").equalsIgnoreCase("true");
        pwdExpire = toInt(properties.getProperty("PwdExpire", "0"));
    }

    private static Integer toInt(String s) {
        try {
            // Surrounding blanks are ignored: " 8 " gives 8 and "x8" gives 0. Negative numbers
            // parse here and are left for validate to reject.
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void setValuesToProperties(Properties properties) {
        properties.setProperty("PwdMinLen", String.valueOf(pwdMinLen == null ? 0 : pwdMinLen));
        properties.setProperty("PwdStrong", Boolean.toString(pwdStrong));
        properties.setProperty("PwdExpire", String.valueOf(pwdExpire == null ? 0 : pwdExpire));
    }

    @Override
    public void validate() throws ServiceValidationException {
        // Zero passes for both values and means the rule is off.
        if (pwdMinLen == null || pwdMinLen < 0) throw new ServiceValidationException("Mindestlänge ungültig.", "pwdMinLen");
        if (pwdExpire == null || pwdExpire < 0) throw new ServiceValidationException("Gültigkeitsdauer ungültig.", "pwdExpire");
    }

    @Override
    public void cleanUp(Properties properties) {
        pwdMinLen = 0;
        pwdStrong = false;
        pwdExpire = 0;
        setValuesToProperties(properties);
    }

    @Override
    public String getBezeichnung() {
        return "Kennwort-Regeln";
    }

    @Override
    public String getName() {
        return "PWD";
    }

    @Override
    public String getIncludeName() {
        return "pwdConfig.xml";
    }
}
