/*
 * Reads SAP function definitions through SAPAdapter, turns them into data-item descriptions, and
 * moves record data into and out of function calls. There is one SAPExplorer per project name, and
 * its ddDefs cache keeps one B2DefBapi per function name, shared by getDDDef, exploreDbObjects and
 * copyToBapi. copyToBapi fills import structures from a B3DataGroupItem. executeFunction runs the
 * call and gathers its export values into a MsgSapReturn, and executeCommit commits through
 * BAPI_TRANSACTION_COMMIT.
 */
package de.ixnovo.sap3;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterField;
import com.sap.conn.jco.JCoParameterFieldIterator;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SAPExplorer
{
	/**
	 * Explorers keyed by project name, filled through getInstance, whose class-level lock keeps
	 * two threads from creating separate explorers for one name.
	 */
	private static Hashtable<String,SAPExplorer> instance = new Hashtable<String,SAPExplorer>();
	private String projectName;
	/**
	 * Function definitions keyed by function name, filled lazily by getDDDef.
	 */
	private Hashtable<String,B2DefBapi> ddDefs = new Hashtable<String,B2DefBapi>();

	public synchronized static SAPExplorer getInstance(String projectName)
	{
		SAPExplorer sapExplorer = instance.get(projectName);
		if (sapExplorer == null)
		{
			sapExplorer = new SAPExplorer(projectName);
			instance.put(projectName,sapExplorer);
		}
		return sapExplorer;
	}
	
	/**
	 * Direct construction skips the registry, so such an explorer starts with its own empty
	 * definition cache.
	 */
	public SAPExplorer(String projectName)
	{
		this.projectName = projectName;
	}

	/**
	 * For each key of typeList, the parameter projectName.key names the function, so for project P
	 * and key anl the entry P.anl is read. The function's definition is loaded and each element's
	 * item is logged and collected. The result maps every key to its items in element order. An
	 * empty typeList fails after the table header is logged, and a key without a parameter entry
	 * raises DefinitionException.
	 */
	public Hashtable<String,Vector<B2DataItem>> exploreDbObjects(Hashtable<?,?> typeList) throws Exception
	{
		Hashtable<String,Vector<B2DataItem>> dbDescs = new Hashtable<String,Vector<B2DataItem>>();

		meldeItem();
		if (typeList.size() == 0) throw new Exception("Projekt-Datei enthält keine SAP-Objects");

		for (Enumeration<?> e = typeList.keys();e.hasMoreElements();)
		{
			Vector<B2DataItem> items = new Vector<B2DataItem>();
			String bapiKey = (String)e.nextElement();
			String bapi = B2Parameter.getInstance().get(projectName+"."+bapiKey);
			if (bapi == null) throw new DefinitionException("Kein Eintrag im Def-File für das BAPI-Kürzel "+bapiKey);
			B2DefBapi ddDef = getDDDef(bapi);
			ddDefs.put(bapi,ddDef);

			for (Iterator<?> it2 = ddDef.getElements().keySet().iterator();it2.hasNext();)
			{
				Object key = it2.next();
				B2DefElement element = ddDef.getElements().get(key);
				if (element != null)
				{
					B2DataItem item = null;
					// A leaf element contributes its item, a group element its group item.
					if (element.item != null)
					{
						item = element.item;
					}
					else if (element.groupItem != null)
					{
						item = element.groupItem;
					}
					meldeItem(element.getName(),"Inhalt : "+element.getName(),item);
					items.add(item);
					if (element.item != null)
					{
						if (element.parentDefElement != null)
						{
							if (element.parentDefElement.isTable())
							{
							}
							else
							{
							}
						}
					}
				}
			}
			dbDescs.put(bapiKey,items);
		}
		return dbDescs;
	}

	/**
	 * Returns the cached definition or builds one from the function that SAPAdapter supplies; a
	 * JCo failure becomes a DefinitionException carrying only its message.
	 */
	public B2DefBapi getDDDef(String bapi) throws DefinitionException
	{
		B2DefBapi ddDef = ddDefs.get(bapi);
		if (ddDef == null)
		{
			try
			{
				ddDef = new B2DefBapi(SAPAdapter.getFunction(projectName,bapi));
			}
			catch (JCoException e)
			{
				throw new DefinitionException(e.getMessage());
			}
			ddDefs.put(bapi,ddDef);
		}
		return ddDef;
	}

	/**
	 * Logs the header of the field table at protocol level 150; the three-argument overload writes
	 * its rows.
	 */
	private static void meldeItem()
	{
		B2Protocol.protocol(150,"Feld-Tabelle aus Data-Dictionary");
		B2Protocol.protocol(150,"---------------------------------");
		B2Protocol.protocol(150,"");
		B2Protocol.protocol(150,"Feldname         Beispiel                  DataItem");
		B2Protocol.protocol(150,"--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
	}
	/**
	 * Places the name at column 0, the example at 17 and the metadata at 43. Insertion pushes the
	 * 200 spaces right, so the final substring trims the row back to 200. Over-long texts are cut
	 * to 13 or 22 characters plus three dots, so a 20-character name becomes 16 characters and
	 * ends before column 17.
	 */
	private static void meldeItem(String sa1,String sa2,B2DataItem item)
	{
		char[] ca = new char[200];
		Arrays.fill(ca,' ');
		StringBuffer sb = new StringBuffer(new String(ca));
		if (sa1.length() > 16) sa1 = sa1.substring(0,13) + "...";
		sb.insert(0,sa1);
		if (sa2.length() > 25) sa2 = sa2.substring(0,22) + "...";
		sb.insert(17,sa2);
		sb.insert(43,item.getMetadata().toString());
		B2Protocol.protocol(150,new String(sb).substring(0,200));
	}

	/**
	 * Walks the record fields in order and, for each one, scans the definition elements. A group
	 * element switches the target import structure. A leaf element takes the value when its name
	 * equals the lower-cased dbFieldName and its parent is the current structure, so a group
	 * element must come before its leaves in element order. Blank dates are skipped and decimals
	 * are sent scaled. Any failure is rethrown with the element key appended.
	 */
	public JCoFunction copyToBapi(String bapi,B3DataGroupItem record) throws Exception
	{
		B2DefBapi defBapi = getDDDef(bapi);
		JCoFunction function = SAPAdapter.getFunction(projectName,bapi);

		String structure = "";
		JCoStructure jcoStruct = null;
		for (Iterator<String> it1 = record.fieldNameIterator();it1.hasNext();)
		{
			B2DataElementItem recItem = nextRecItem(record,it1);
			for (Iterator<?> it2 = defBapi.getElements().keySet().iterator();it2.hasNext();)
			{
				Object key = it2.next();
				B2DefElement element = defBapi.getElements().get(key);
				B2DataItem item = null;
				if (element.item != null)
				{
					item = element.item;
				}
				else if (element.groupItem != null)
				{
					item = element.groupItem;
					structure = item.getFieldName();
					jcoStruct = function.getImportParameterList().getStructure(structure);
				}
				try 
				{
					if ((element.item != null) && (recItem != null) && element.getName().equals(recItem.dbFieldName.toLowerCase()))
					{
						if (jcoStruct != null && element.parentDefElement.getName().equalsIgnoreCase(structure))
						{
							if (key.equals("tnef"))
							{
								element.getDescription();
							}
							if (recItem instanceof B2DataElementDateItem)
							{
								if (((B2DataElementDateItem)recItem).getContent().trim().length() > 0)
									jcoStruct.setValue(recItem.dbFieldName,((B2DataElementDateItem)recItem).getContent());
								// After a match the outer iterator is advanced here, and the
								// element loop restarts so the next record field is compared
								// against all elements.
								recItem = nextRecItem(record,it1);
							}
							else if (recItem instanceof B2DataElementStringItem)
							{
								jcoStruct.setValue(recItem.dbFieldName,((B2DataElementStringItem)recItem).getContent());
								recItem = nextRecItem(record,it1);
							}
							else if (recItem instanceof B2DataElementIntegerItem)
							{
								jcoStruct.setValue(recItem.dbFieldName,((B2DataElementIntegerItem)recItem).getContent());
								recItem = nextRecItem(record,it1);
							}			
							else if (recItem instanceof B2DataElementDecimalItem)
							{
								jcoStruct.setValue(recItem.dbFieldName,((B2DataElementDecimalItem)recItem).getContentScaled());
								recItem = nextRecItem(record,it1);
							}					
							else throw new Exception("nicht implementiertes B2DataElement "+recItem.getClass());
							// Restarting lets the newly advanced record field match earlier
							// elements too; the current structure is kept across the restart.
							it2 = defBapi.getElements().keySet().iterator();
						}
					}
				}
				catch (Exception e)
				{
					throw new Exception(e.toString()+" bei Feld "+key);
				}
			}
		}
		return function;
	}
	
	/**
	 * Returns null once the record is exhausted, which stops further matches in copyToBapi.
	 */
	private B2DataElementItem nextRecItem(B3DataGroupItem record,Iterator<String> it1)
	{
		if (it1.hasNext())
		{
			String fieldName = it1.next();
			return (B2DataElementItem)record.getItemByFieldName(fieldName);
		}
		return null;
	}

	/**
	 * Scalar export parameters go to copyToReturn directly, and structure or table parameters go
	 * field by field.
	 */
	public MsgSapReturn executeFunction(String bapi,B3DataGroupItem record) throws Exception
	{
		MsgSapReturn sapReturn = new MsgSapReturn();

		JCoFunction function = copyToBapi(bapi,record);
		SAPAdapter.executeFunction(projectName,function);
		for (JCoParameterFieldIterator it = function.getExportParameterList().getParameterFieldIterator();it.hasNextField();)
		{
			JCoParameterField parmField = it.nextParameterField();
			if (!parmField.isStructure() && !parmField.isTable())
			{
				copyToReturn(sapReturn,parmField);
			}
			else for (JCoFieldIterator it2 = parmField.getStructure().getFieldIterator();it2.hasNextField();)
			{
				JCoField jcoField = it2.nextField();
				copyToReturn(sapReturn,jcoField);
			}
		}

		return(sapReturn);

	}

	/**
	 * Non-blank scalar parameters become messages of the form NAME: value. Structure fields fill
	 * type, id, number or message when their name matches that item's field name, ignoring case.
	 * Other non-blank fields whose name starts with message_ become messages, and all remaining
	 * fields are ignored.
	 */
	private void copyToReturn(MsgSapReturn sapReturn,JCoField jcoField)
	{
		String fieldName = jcoField.getName();
		if (jcoField instanceof JCoParameterField)
		{
			String value = jcoField.getString().trim();
			if (value.length() > 0) addMessage(sapReturn,fieldName+": "+value);
		}
		else 
		{
			if (jcoField.getName().equalsIgnoreCase(sapReturn.type.getFieldName()))
				sapReturn.type.setContent(jcoField.getString());
			else if (jcoField.getName().equalsIgnoreCase(sapReturn.id.getFieldName()))
				sapReturn.id.setContent(jcoField.getString());
			else if (jcoField.getName().equalsIgnoreCase(sapReturn.number.getFieldName()))
				sapReturn.number.setContent(jcoField.getInt());
			else if (jcoField.getName().equalsIgnoreCase(sapReturn.message.getFieldName()))
				sapReturn.message.setContent(jcoField.getString());
			else if (jcoField.getName().toLowerCase().startsWith("message_")) 
			{
				String value = jcoField.getString().trim();
				if (value.length() > 0) addMessage(sapReturn,fieldName+": "+value);
			}
		}
	}

	/**
	 * msg_ix counts the messages stored so far and is also the next free index in message_array.
	 */
	private void addMessage(MsgSapReturn sapReturn,String msg)
	{
		sapReturn.message_array[sapReturn.msg_ix.getContent()].setContent(msg);
		sapReturn.msg_ix.setContent(sapReturn.msg_ix.getContent()+1);
	}

	/**
	 * Runs the commit with WAIT set to X and returns true once it has run; a JCo failure is logged
	 * and rethrown, so false is never returned.
	 */
	public boolean executeCommit() throws JCoException
	{
		boolean isOkay = false;
		JCoFunction functionCommit = SAPAdapter.getFunction(projectName,"BAPI_TRANSACTION_COMMIT");
		JCoParameterList importParms = functionCommit.getImportParameterList();
		importParms.setValue("WAIT", "X");
		try
		{
			SAPAdapter.executeFunction(projectName,functionCommit);
			isOkay = true;
			return isOkay;
		}
		catch (JCoException e)
		{
			B2Protocol.getInstance().error(e);
			throw(e);
		}
	}

}
