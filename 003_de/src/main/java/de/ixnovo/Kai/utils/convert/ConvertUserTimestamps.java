/*
 * Copies every row from tmpbenutzer into benutzer and changes the two date columns from text to
 * timestamps: pwddate is read as yyyyMMdd and lastlogin as yyyyMMddHHmmssSSSS. All other columns
 * are passed through unchanged.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class ConvertUserTimestamps {

    /**
     * Both formats are built once and shared by every call of execute.
     */
    private static SimpleDateFormat sdf_yyyymmdd;
    private static SimpleDateFormat sdf_yyyymmddhhmmss;
    static {
        // An eight-digit value parses to midnight of that day in the JVM's default time zone.
        sdf_yyyymmdd = new SimpleDateFormat("yyyyMMdd");
        // HH is the 24-hour clock field, and SSSS reads the digits after the seconds as
        // milliseconds.
        sdf_yyyymmddhhmmss = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
    }

    public static void execute (AbstractSql sql) throws Exception {

        ResultSet rs = sql.executeQuery("select mandant, userid, passwd, pwddate, faultylogin, lastlogin, lastloginok, name, email, permissionparent, gesperrt from tmpbenutzer", null);
        try {
            while (rs.next()) {
                Timestamp pwddate = null;
                String oldpwddate = rs.getString(4);
                // A null or blank text leaves the timestamp null. Text the pattern cannot parse
                // throws ParseException, which ends the run at this row.
                if (oldpwddate != null && !oldpwddate.trim().isEmpty())
                    pwddate = new Timestamp(sdf_yyyymmdd.parse(oldpwddate).getTime());

                Timestamp lastlogin = null;
                String oldlastlogin = rs.getString(6);
                if (oldlastlogin != null && !oldlastlogin.trim().isEmpty())
                    lastlogin = new Timestamp(sdf_yyyymmddhhmmss.parse(oldlastlogin).getTime());

                // Parameters follow the column order of the select, and getInt yields 0 for SQL
                // NULL in the integer columns.
                sql.executeUpdate("insert into benutzer (mandant, userid, passwd, pwddate, faultylogin, lastlogin, lastloginok, name, email, permissionparent, gesperrt) values(?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[] {
                                rs.getString(1),  // mandant
                                rs.getString(2),  // userid
                                rs.getString(3),  // passwd
                                pwddate, // pwddate,
                                rs.getInt(5),     // faultylogin,
                                lastlogin, // lastlogin
                            rs.getInt(7),     // lastloginok
                            rs.getString(8),  // name,
                            rs.getString(9),  // email,
                            rs.getString(10), // permissionparent,
                            rs.getInt(11)     // gesperrt
                        }
                );
            }
        }
        finally {
            // The cursor is closed even when parsing or an insert fails.
            sql.close(rs);
        }

    }
}
