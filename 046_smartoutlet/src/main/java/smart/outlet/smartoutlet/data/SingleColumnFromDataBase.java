/*
 * Reads only the "services" column of each row as a string and ignores the other columns.
 */
package smart.outlet.smartoutlet.data;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class SingleColumnFromDataBase implements RowMapper<String> {

    @Override
    public String mapRow(ResultSet rs, int rowNum) throws SQLException {
        return rs.getString("services");
    }
}
