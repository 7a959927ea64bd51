package de.ixnovo.Kai.server;

import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.SQLRuntimeException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.spring.AnnotationHelper;
import de.ixnovo.spring.SQLHelper;
import de.ixnovo.spring.server.DBFieldInfo;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the Kai services: the service provider, the database, and the reading of pojos by
 * technical key, by search key and per Buchungskreis. Buchungskreis "0000" is the mandant's base
 * table: "extended" reads add its entries to those of the Buchungskreis, and a lookup by name
 * that finds nothing in the Buchungskreis looks there. {@link #anfragen3} sends a legacy 02.03
 * message to the server's own applications (IpLen10Service).
 */
public abstract class AbstractKaiServiceImpl {
    public static final String BASE_BUCKR = "0000";

    @Autowired
    protected ServiceProvider serviceProvider;

    private KaiSQLBean sqlBean;

    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public KaiSQLBean getSqlBean() {
        return sqlBean != null ? sqlBean : serviceProvider.getSqlBean();
    }

    public void setSqlBean(KaiSQLBean sqlBean) {
        this.sqlBean = sqlBean;
    }

    /** The database; DatabaseException if it cannot be reached. */
    protected AbstractSql getSql() throws DatabaseException {
        try {
            return getSqlBean().get();
        } catch (IllegalStateException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    protected Buchungskreis getBuckr(User user, Inventar inventar) throws ServiceException {
        return serviceProvider.getMandantenService().getBuchungskreis(user, inventar.getMandant(), inventar.getBuckr());
    }

    /** Sends the request of the transaction and operation as the user; a return code other than 0 is a ServiceException with the message. */
    protected void anfragen3(String userid, String tran, String opCode, B2DataItem req, B2DataItem resp) throws ServiceException {
        B2Connection connection = new B2Connection(serviceProvider.getIpLen10Service(), userid, "Kai", "02.03");
        if (connection.anfragen3(tran, opCode, req, resp) != 0) throw new ServiceException(connection.getMessage());
    }

    protected <T> T getPojoById(Long id, Class<T> clazz) throws ServiceException {
        if (id == null) return null;
        try {
            T pojo = clazz.getDeclaredConstructor().newInstance();
            for (DBFieldInfo f : AnnotationHelper.getDBAnnotations(clazz)) {
                if (f.isPKey()) {
                    f.getField().setAccessible(true);
                    f.getField().set(pojo, id);
                }
            }
            return SQLHelper.select(getSql(), pojo);
        } catch (ReflectiveOperationException e) {
            throw new ServiceException(e);
        }
    }

    /** The pojo with the search key values of the given one; in another Buchungskreis than the base, the base's one if it has none. */
    protected <T> T getPojoByName(T search, String sKey) throws ServiceException {
        T found = SQLHelper.selectSearchKey(getSql(), search, sKey);
        if (found == null && !BASE_BUCKR.equals(buckrOf(search)) && buckrOf(search) != null) {
            T base = copyWithBuckr(search, BASE_BUCKR);
            if (base != null) found = SQLHelper.selectSearchKey(getSql(), base, sKey);
        }
        return found;
    }

    /** All pojos of the Buchungskreis (of the whole mandant for the base); extended adds the base's. */
    protected <T> List<T> getAllPojos(Buchungskreis buckr, Class<T> clazz, boolean extended) throws ServiceException {
        StringBuilder select = new StringBuilder("select").append(SQLHelper.createSelectString(clazz))
                .append("from ").append(SQLHelper.getTableName(clazz)).append(" where mandant=?");
        List<Object> params = new ArrayList<>(List.of(buckr.getMandant()));
        if (hasColumn(clazz, "buckr")) {
            if (extended && !BASE_BUCKR.equals(buckr.getBuckr())) {
                select.append(" and buckr in (?, ?)");
                params.add(buckr.getBuckr());
                params.add(BASE_BUCKR);
            } else {
                select.append(" and buckr=?");
                params.add(buckr.getBuckr());
            }
        }
        return SQLHelper.selectAll(getSql(), select.toString(), params, clazz);
    }

    /** The number of rows with the search key values; with extended those of the base as well. */
    protected <T> Integer countPojos(T search, String sKey, boolean extended) throws ServiceException {
        int count = SQLHelper.countSearchKey(getSql(), search, sKey);
        if (extended && !BASE_BUCKR.equals(buckrOf(search))) {
            T base = copyWithBuckr(search, BASE_BUCKR);
            if (base != null) count += SQLHelper.countSearchKey(getSql(), base, sKey);
        }
        return count;
    }

    /** The number of rows of the classes in the mandant (and the Buchungskreis, if the key is one); a null key counts all rows. */
    protected Integer countPojos(Object key, Class<?>... classes) throws ServiceException {
        String mandant = key == null ? null : String.valueOf(invoke(key, "getMandant"));
        String buckr = key instanceof Buchungskreis b ? b.getBuckr() : null;
        int count = 0;
        for (Class<?> clazz : classes) {
            boolean withBuckr = buckr != null && hasColumn(clazz, "buckr");
            try {
                ResultSet rs = getSql().executeQuery("select count(*) from " + SQLHelper.getTableName(clazz) + (mandant == null ? "" : " where mandant=?")
                        + (withBuckr ? " and buckr=?" : ""), withBuckr ? new Object[]{mandant, buckr} : mandant == null ? new Object[0] : new Object[]{mandant});
                try {
                    if (rs.next()) count += rs.getInt(1);
                } finally {
                    getSql().close(rs);
                }
            } catch (Exception e) {
                throw new SQLRuntimeException(e);
            }
        }
        return count;
    }

    private static boolean hasColumn(Class<?> clazz, String column) {
        for (DBFieldInfo f : AnnotationHelper.getDBAnnotations(clazz)) if (f.getDbFieldName().equalsIgnoreCase(column)) return true;
        return false;
    }

    private static Object invoke(Object o, String getter) {
        try {
            Method m = o.getClass().getMethod(getter);
            return m.invoke(o);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static String buckrOf(Object pojo) {
        Object b = invoke(pojo, "getBuckr");
        return b == null ? null : b.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T copyWithBuckr(T pojo, String buckr) {
        try {
            T copy = de.ixnovo.spring.PojoHelper.createPojoClone(pojo);
            copy.getClass().getMethod("setBuckr", String.class).invoke(copy, buckr);
            return copy;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
