/*
 * Reads the lizenz value from the first btfsystem row, Base64-decodes and decrypts it, and trims
 * it as UTF-8 text. SQL and parse exceptions are logged and rethrown.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Base64;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.halloServer.AbstractSql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

public class ConvertLizenz3 {

    // liest und entschlüsselt die Lizenz nur, es wird nichts zurückgeschrieben
    public static void execute(final AbstractSql sql) throws Exception {
        try {
            String enclic = null;
            String lic = null;

            final ResultSet rs = sql.executeQuery("select lizenz from btfsystem", null);
            try {
                if (rs.next()) {
                    enclic = rs.getString(1);
                    if (enclic != null) {
                        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        final byte[] b = B2Base64.base64ToByteArray(enclic);
                        B2Utils.decryptStream(new ByteArrayInputStream(b), bos);
                        // If there is no row or the column is null, lic stays null and no
                        // decryption is attempted.
                        lic = bos.toString(StandardCharsets.UTF_8.name()).trim();
                    }
                }
            } finally {
                // The result set is closed in finally, so it is released even when decoding or
                // decryption fails.
                sql.close(rs);
            }
        } catch (SQLException | ParseException e) {
            B2Protocol.getInstance().error(e);
            throw e;
        }
    }
}
