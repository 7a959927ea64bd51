/*
 * Maps one result row to a SavedBankModel, read by column name from id, bank and date.
 */
package smart.outlet.smartoutlet.data;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import smart.outlet.smartoutlet.aepsservicedetails.SavedBankModel;

public class BankMapper implements RowMapper<SavedBankModel> {

    @Override
    public SavedBankModel mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new SavedBankModel(rs.getInt("id"),
                rs.getString("bank"), rs.getString("date"));
    }
}
