/*
 * Builds a definition of a JCo function's import parameters by walking their metadata recursively.
 * One B2DefElement is created for every field, including the fields inside structures and tables,
 * which get their containing element as parent. The elements are kept in a single flat map keyed
 * by lowercase name. A DefinitionException from any field aborts construction.
 */
package de.ixnovo.sap3;

import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;

import java.util.LinkedHashMap;
import java.util.Map;

public class B2DefBapi
{
	private String bapi;
	/**
	 * Keeps insertion order. A later field with the same lowercase name, at any nesting level,
	 * replaces the earlier value.
	 */
	private Map<String, B2DefElement> elements = new LinkedHashMap<>();

	public B2DefBapi( JCoFunction function )
		throws DefinitionException
	{
		bapi = function.getName();
		JCoParameterList imports = function.getImportParameterList();
		JCoListMetaData listMetaData = imports.getListMetaData();

		defineElements( listMetaData, null );
	}

	private void defineElements( JCoMetaData listMetaData,
                                 B2DefElement parentDefElement )
		throws DefinitionException
	{
		for ( int i = 0; i < listMetaData.getFieldCount(); i++ )
		{
			B2DefElement defEl = new B2DefElement( listMetaData, i, parentDefElement );
			elements.put( defEl.getName(), defEl );
			// Structures and tables both recurse into their record metadata. The parent element is
			// passed on so that table children get indexed field names.
			if ( listMetaData.getType( i ) == JCoMetaData.TYPE_STRUCTURE )
			{
				defineElements( listMetaData.getRecordMetaData( i ), defEl );
			}
			else if ( listMetaData.getType( i ) == JCoMetaData.TYPE_TABLE )
			{
				defineElements( listMetaData.getRecordMetaData( i ), defEl );
			}
		}
	}

	public String getBapi()
	{
		return bapi;
	}

	public Map<String, B2DefElement> getElements()
	{
		return elements;
	}
}
