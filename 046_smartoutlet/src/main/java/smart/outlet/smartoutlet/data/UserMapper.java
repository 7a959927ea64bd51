/*
 * Maps one result row to UserDetails, reading each column by name in the order of the
 * constructor's parameters. A column missing from the query raises SQLException. Columns read with
 * getInt give 0 for SQL NULL. Both "aadhar_number" and "aadhaar_number" are read as separate
 * columns, and "data" supplies the JSON text that the controller parses for the outlet id.
 */
package smart.outlet.smartoutlet.data;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import smart.outlet.smartoutlet.models.UserDetails;

public class UserMapper implements RowMapper<UserDetails> {

    @Override
    public UserDetails mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new UserDetails(rs.getInt("id"),
                rs.getString("name"), rs.getInt("status"), rs.getString("message"),
                rs.getString("data"), rs.getString("ip_address"), rs.getString("created_at"),
                rs.getString("mobile"), rs.getString("latitude"), rs.getString("longitude"),
                rs.getString("login_status"), rs.getString("agent_id_code_matm"), rs.getString("agent_id_code"),
                rs.getString("bank_account_number"), rs.getString("address"), rs.getString("pin_code"),
                rs.getString("aadhar_number"), rs.getString("is_kyc"), rs.getString("pan_number"),
                rs.getString("user_id"), rs.getString("aadhaar_number"), rs.getString("company"),
                rs.getInt("is_icici"), rs.getString("ifsc"), rs.getString("email"),
                rs.getString("services"), rs.getString("userdetails"), rs.getString("user_balance"),
                rs.getString("aeps_balance"));
    }
}
