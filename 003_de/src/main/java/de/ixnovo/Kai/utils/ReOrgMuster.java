/*
 * Renumbers pattern records in inventar. execute deletes every row whose number matches a LIKE
 * pattern, keeping copies. It then reinserts each copy under a new number counting up from toNum,
 * after pointing inventories that referenced the old number at the new one. main decrypts the
 * configuration file and passes the other four arguments on.
 */
package de.ixnovo.Kai.utils;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.halloServer.AbstractSql;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Properties;

public class ReOrgMuster {
	private Properties properties=new Properties();
	private AbstractSql sql;
	
	public ReOrgMuster(Properties properties) {
		this.properties.putAll(properties);
	}
	
	public void execute(String mandant,String haushalt,String fromNum,long toNum) throws Exception {
		String dbClass=properties.getProperty("Kai_dbClass");
		String dbName=properties.getProperty("Kai_dbName");
		
		// Both keys must be present, otherwise nothing is touched and an exception is thrown.
		if(dbName != null && dbClass != null) {
			@SuppressWarnings("rawtypes")
			Class cl = Class.forName("de.ixnovo.halloServer." + dbClass);
			Method m = cl.getMethod("getInstance", new Class[]{String.class});
			sql = (AbstractSql) m.invoke(null, dbName);
			try {

			ArrayList<ArrayList<Object>> muster=new ArrayList<ArrayList<Object>>();
			// fromNum is a LIKE pattern; with no ORDER BY, the rows and so the new numbers follow
			// the order the database returns.
			ResultSet rs=sql.executeQuery("select * from inventar where mandant=? and haushalt=? and nummer like ?", new Object[]{mandant,haushalt,fromNum});
			ArrayList<Object> record;
			try {
			ResultSetMetaData rsm=rs.getMetaData();
			while(rs.next()) {
				record=new ArrayList<Object>();
				for(int i=1;i<=rsm.getColumnCount();i++)
					record.add(rs.getObject(i));
				muster.add(record);
				// Columns 0 to 2 serve as mandant, haushalt and nummer for this delete and for the
				// update below; the copy is kept in muster first.
				sql.executeUpdate("delete from inventar where mandant=? and haushalt=? and nummer=?", new Object[]{
					record.get(0),record.get(1),record.get(2)
				});
				B2Protocol.protocol(0, "Muster " + record.get(2) + " gelöscht"); 
			}
			} finally {
				sql.close(rs);
			}
			int counter;
			StringBuffer insert;
			Object[] params; 
			for(int i=0;i<muster.size();i++) {
				record=muster.get(i);
				counter=sql.executeUpdate("update inventar set invMuster=? where mandant=? and haushalt=? and invMuster=?", new Object[]{
					"" + toNum,record.get(0),record.get(1),record.get(2)
				});
				B2Protocol.protocol(0,"" + counter + " Inventare mit Muster " + toNum + " initialisiert.");
				insert=new StringBuffer();
				params = new Object[record.size()];
				for(int j=0;j<record.size();j++) {
					params[j]=record.get(j);
					insert.append("?").append(",");
				}
				// Example: toNum 100 with two matches gives the copies numbers 100 and 101, and
				// inventories that used either old number get that new one in invMuster.
				params[2]=""+(toNum++);
				counter=sql.executeUpdate("insert into inventar VALUES(" + insert.substring(0, insert.length()-1) + ")", params);
				B2Protocol.protocol(0, "Muster " + params[2] + " angelegt");
			}
			} finally {
				sql.shutdown();
			}
		} else
			throw new Exception("Datenbank-Konfiguration fehlerhaft.");
	}

	public static void main(String[] args) throws Exception {
		Properties properties=new Properties();
		// Fewer than five arguments do nothing. The arguments are the configuration file, mandant,
		// haushalt, the number pattern and the first new number.
		if(args.length>4){
			//Konfigurationsparameter laden
			try{
				FileInputStream fileInputStream = new FileInputStream(args[0]);
				// The file is read with a single read call into a 32767-byte buffer and decrypted
				// with AES before parsing.
				B2ByteBuffer encryptedParameters = new B2ByteBuffer(32767);
				encryptedParameters.len=fileInputStream.read(encryptedParameters.buf);
				fileInputStream.close();
				B2ByteBuffer decryptedParameters = B2Utils.decryptAES(encryptedParameters);
				properties.load(new ByteArrayInputStream(decryptedParameters.buf,0,decryptedParameters.len));
			}catch(Exception e){
				B2Protocol.protocol(0,"==> Unable to read Ini-File");
				B2Protocol.getInstance().error(e);
				System.exit(1);
			}
			new ReOrgMuster(properties).execute(args[1],args[2],args[3],Long.valueOf(args[4]));
		}
	}
}
