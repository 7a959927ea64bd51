/*
 * Writes two Java sources for one table's data access: an interface DaoX declaring getAll, save,
 * update, delete, getRecord and getMsg, and a Spring @Component DaoImpX that implements them with
 * Hibernate sessions. X is the getClassName form of modelName, and both files import the entity
 * com.model.<pack>.X, so they depend on the model class in that package. The interface text is
 * written first, then the same write variable is reused for the implementation text. Neither file
 * is checked for existence before writing, and an IOException is rethrown unchecked.
 */
package org.springframework.boot.autoconfigure;

import java.io.File;
import java.io.IOException;

class CreateDao {

    public CreateDao(String path, String packName, String modelName, String dbName, String uid, String pass) {
        // For "order_item" this gives "OrderItem", so the files are DaoOrderItem.java and
        // DaoImpOrderItem.java.
        modelName = CreateJspFile.getClassName(modelName);
        String write = ""
                + "\n"
                + "package com.dao." + packName.replace("/", ".").toLowerCase() + ";\n"
                + "\n"
                + "import java.util.List;\n"
                + "import com.model." + packName.replace("/", ".").toLowerCase() + "." + modelName + ";\n"
                + "\n"
                + "public interface Dao" + modelName + " {\n"
                + "\n"
                + "    public List<" + modelName + "> getAll(String hql);\n"
                + "\n"
                + "    public int save(" + modelName + " obj);\n"
                + "\n"
                + "    public int update(" + modelName + " obj);\n"
                + "\n"
                + "    public int delete(String sql);\n"
                + "\n"
                + "    public List getRecord(String sql);\n"
                + "\n"
                + "    public String getMsg();\n"
                + "}\n";

        String location = path + "src/main/java/com/dao/" + packName.toLowerCase().replace(".", "");
        location = path + "src/main/java/com/dao/" + packName.toLowerCase().replace("\\", "/");

        // Only this last assignment takes effect, since it replaces the two above. It turns each
        // doubled slash in the lower-cased packName into one, so "admin//shop" becomes admin/shop.
        location = path + "src/main/java/com/dao/" + packName.toLowerCase().replace("//", "/");
        // mkdirs creates every missing parent, so a nested packName such as a/b works in one call.
        File file = new File(location);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            // The directory must already exist for this write, which is why mkdirs runs first.
            ConfigureFiles.writeUtf8(new File(location + "/Dao" + modelName + ".java"), write);

            // In the implementation text, getAll runs an HQL query and returns an empty list on
            // HibernateException. save and update return 1 after commit, or 0 after rollback.
            // delete returns executeUpdate's affected-row count, or 0 on failure. getRecord runs
            // native SQL with ALIAS_TO_ENTITY_MAP, so each row comes back as a map keyed by column
            // alias. msg and row are instance fields shared by every method, so getMsg reports
            // only the last call's outcome. Each method closes its session in its own try, so a
            // close failure does not replace the result.
            write = "" +
                    "package com.dao." + packName.replace("/", ".").toLowerCase() + ";\n" +
                    "\n" +
                    "import java.util.List;\n" +
                    "import java.util.ArrayList;\n" +
                    "import org.hibernate.Session;\n" +
                    "import org.hibernate.Transaction;\n" +
                    "import com.model." + packName.replace("/", ".").toLowerCase() + "." + modelName +";\n" +
                    "import org.hibernate.HibernateException;\n" +
                    "import org.springframework.stereotype.Component;\n" +
                    "\n" +
                    "\n" +
                    "@Component\n" +
                    "public class DaoImp" + modelName + " implements Dao" + modelName + " {\n" +
                    "\n" +
                    "    String msg = \"\";\n" +
                    "    int row = 1;\n" +
                    "\n" +
                    "\n" +
                    "    @Override\n" +
                    "    public List<" + modelName + "> getAll(String hql) {\n" +
                    "        msg = \"\";\n" +
                    "        Session session = model.HibernateUtil.getSession();\n" +
                    "        List<" + modelName + "> list = new ArrayList<>();\n" +
                    "        try {\n" +
                    "            list = session.createQuery(hql).list();\n" +
                    "        } catch (HibernateException e) {\n" +
                    "            msg = model.Message.exceptionMsg(e);\n" +
                    "        }\n" +
                    "        try {\n" +
                    "            session.close();\n" +
                    "        } catch (HibernateException e) {\n" +
                    "        }\n" +
                    "        return list;\n" +
                    "    }\n" +
                    "\n" +
                    "    @Override\n" +
                    "    public int save(" + modelName + " obj) {\n" +
                    "        Session session = model.HibernateUtil.getSession();\n" +
                    "        Transaction tr = session.beginTransaction();\n" +
                    "        msg = \"\";\n" +
                    "        row = 1;\n" +
                    "        try {\n" +
                    "            session.save(obj);\n" +
                    "            tr.commit();\n" +
                    "        } catch (Exception e) {\n" +
                    "            tr.rollback();\n" +
                    "            msg = model.Message.exceptionMsg(e);\n" +
                    "            row = 0;\n" +
                    "        }\n" +
                    "        try {\n" +
                    "            session.close();\n" +
                    "        } catch (HibernateException e) {\n" +
                    "        }\n" +
                    "        return row;\n" +
                    "    }\n" +
                    "\n" +
                    "    @Override\n" +
                    "    public int update(" + modelName + " obj) {\n" +
                    "        Session session = model.HibernateUtil.getSession();\n" +
                    "        Transaction tr = session.beginTransaction();\n" +
                    "        row = 1;\n" +
                    "        msg = \"\";\n" +
                    "        try {\n" +
                    "            session.update(obj);\n" +
                    "            tr.commit();\n" +
                    "        } catch (HibernateException e) {\n" +
                    "            tr.rollback();\n" +
                    "            msg = model.Message.exceptionMsg(e);\n" +
                    "            row = 0;\n" +
                    "        }\n" +
                    "        try {\n" +
                    "            session.close();\n" +
                    "        } catch (HibernateException e) {\n" +
                    "        }\n" +
                    "        return row;\n" +
                    "    }\n" +
                    "\n" +
                    "    @Override\n" +
                    "    public int delete(String sql) {\n" +
                    "        Session session = model.HibernateUtil.getSession();\n" +
                    "        Transaction tr = session.beginTransaction();\n" +
                    "        msg = \"\";\n" +
                    "        row = 0;\n" +
                    "        try {\n" +
                    "            row = session.createSQLQuery(sql).executeUpdate();\n" +
                    "            tr.commit();\n" +
                    "        } catch (Exception e) {\n" +
                    "            tr.rollback();\n" +
                    "            msg = model.Message.exceptionMsg(e);\n" +
                    "        }\n" +
                    "        try {\n" +
                    "            session.close();\n" +
                    "        } catch (Exception e) {\n" +
                    "        }\n" +
                    "        return row;\n" +
                    "    }\n" +
                    "\n" +
                    "    @Override\n" +
                    "    public List getRecord(String sql) {\n" +
                    "        msg = \"\";\n" +
                    "        Session session = model.HibernateUtil.getSession();\n" +
                    "        List list = new ArrayList();\n" +
                    "        try {\n" +
                    "            list = session.createSQLQuery(sql).setResultTransformer(org.hibernate.Criteria.ALIAS_TO_ENTITY_MAP).list();\n" +
                    "        } catch (HibernateException e) {\n" +
                    "            msg = model.Message.exceptionMsg(e);\n" +
                    "        }\n" +
                    "        try {\n" +
                    "            session.close();\n" +
                    "        } catch (HibernateException e) {\n" +
                    "        }\n" +
                    "        return list;\n" +
                    "    }\n" +
                    "    @Override\n" +
                    "    public String getMsg() {\n" +
                    "        return msg;\n" +
                    "    }\n" +
                    "\n" +
                    "}\n";

            // Written into the same directory as the interface, so both files share the com.dao
            // package path.
            ConfigureFiles.writeUtf8(new File(location + "/DaoImp" + modelName + ".java"), write);

        } catch (IOException e) {
            // Wrapping keeps the constructor free of a throws clause. The first failing write
            // stops the rest, so a failure on the implementation leaves only the interface
            // written.
            throw new java.io.UncheckedIOException(e.getMessage(), e);
        }

    }
}
