package de.ixnovo.Kai;

import java.util.Map;
import java.util.Properties;

/**
 * The programmatic client API of Kai (implemented by {@link de.ixnovo.Kai.api.Api}). Each call takes
 * the connection properties (Connection, Kai_userID, Kai_passwd, ...) and collects its errors in
 * {@code messages} (message text to exception) instead of throwing; the result is then null.
 * Inventory items and org units travel as maps of field name ("@INVNUM", "@BEZ", ...; "#name" for
 * a free field) to external value.
 */
public interface KaiClientApi {

    Map<String, String> getInventar(Properties conProps, String mandant, String buckr, String nummer,
            Map<String, Throwable> messages);

    /** token[0] carries the paging position from one call to the next. */
    Map<String, Map<String, String>> queryInventar(Properties conProps, String mandant, String buckr,
            Map<String, String> queryFields, Object[] token, Map<String, Throwable> messages);

    Map<String, String> createInventar(Properties conProps, Map<String, String> inv, Map<String, Throwable> messages);

    Map<String, String> updateInventar(Properties conProps, Map<String, String> inv, Map<String, Throwable> messages);

    Map<String, String> deleteInventar(Properties conProps, String mandant, String buckr, String nummer,
            Map<String, Throwable> messages);

    /** Field name to its description (an XML element with name, class, length and metadata). */
    Map<String, String> getGrunddatenFeldListe(Properties conProps, String mandant, String buckr, Map<String, Throwable> messages);

    Map<String, String> getFreifeldListe(Properties conProps, String mandant, String buckr, String haupttyp, String untertyp,
            Map<String, Throwable> messages);

    Map<String, Map<String, String>> getOrgeinheiten(Properties conProps, String mandant, String buckr, Map<String, Throwable> messages);

    Map<String, String> createOrgeinheit(Properties conProps, Map<String, String> orgeinhDaten, Map<String, Throwable> messages);

    Map<String, String> updateOrgeinheit(Properties conProps, Map<String, String> orgeinhDaten, Map<String, Throwable> messages);

    Map<String, String> deleteOrgeinheit(Properties conProps, Map<String, String> orgeinhDaten, Map<String, Throwable> messages);
}
