/*
 * Turns one JCo metadata field into a data item. Character, string and time fields become string
 * items, numeric text becomes a decimal item, the integer types become integer items and dates
 * become date items. Structures and tables become group items instead, with the table flag set
 * only for tables. BCD and any other type throw DefinitionException. The name is trimmed and
 * lowercased, while the item's database field name keeps the original spelling.
 */
package de.ixnovo.sap3;

import com.sap.conn.jco.JCoMetaData;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class B2DefElement
{
	private String name;
	int len;
	int type;
	private String description;
	B2DataElementItem item;
	B3DataGroupItem groupItem;
	/**
	 * Checked by child elements through isTable to choose their field-name format.
	 */
	boolean typeTable = false;
	B2DefElement parentDefElement;

	/**
	 * Leaves name, item and group null; only the package-private setters fill in name and
	 * description.
	 */
	public B2DefElement()
		throws DefinitionException
	{
		super();

	}

	public B2DefElement( JCoMetaData sapMetaData,
                         int ix,
                         B2DefElement parentDefElement )
		throws DefinitionException
	{
		super();

		name = sapMetaData.getName( ix ).trim().toLowerCase();
		len = sapMetaData.getLength( ix );
		type = sapMetaData.getType( ix );
		setDescription( sapMetaData.getDescription( ix ) );

		this.parentDefElement = parentDefElement;

		if ( type == JCoMetaData.TYPE_CHAR )
		{
			item = new B2DataElementStringItem( len );
		}
		else if ( type == JCoMetaData.TYPE_STRING )
		{
			item = new B2DataElementStringItem( len );
		}
		else if ( type == JCoMetaData.TYPE_NUM )
		{
			item = new B2DataElementDecimalItem( len, 0, 0 );
		}
		else if ( type == JCoMetaData.TYPE_DATE )
		{
			// The date item gets a fixed 6, independent of the metadata length.
			item = new B2DataElementDateItem( 6 );
		}
		else if ( type == JCoMetaData.TYPE_INT )
		{
			item = new B2DataElementIntegerItem( len, 1, true, false );
		}
		else if ( type == JCoMetaData.TYPE_INT2 )
		{
			item = new B2DataElementIntegerItem( len, 1, true, false );
		}
		else if ( type == JCoMetaData.TYPE_INT1 )
		{
			item = new B2DataElementIntegerItem( len, 1, true, false );
		}
		else if ( type == JCoMetaData.TYPE_TIME )
		{
			item = new B2DataElementStringItem( len );
		}
		else if ( type == JCoMetaData.TYPE_STRUCTURE )
		{
			groupItem = new B3DataGroupItem();
			typeTable = false;
		}
		else if ( type == JCoMetaData.TYPE_TABLE )
		{
			groupItem = new B3DataGroupItem();
			typeTable = true;
		}
		else if ( type == JCoMetaData.TYPE_BCD )
		{
			throw new DefinitionException( "JcoMetaData-Type BCD nicht implementiert" );
		}
		else
		{
			throw new DefinitionException( "JcoMetaData-Type " + type + " nicht implementiert" );
		}
		
		if ( type == JCoMetaData.TYPE_STRUCTURE || type == JCoMetaData.TYPE_TABLE )
		{
			// Group field names keep their original case and are not truncated.
			groupItem.setFieldName( sapMetaData.getName( ix ).trim() );
		}
		else if ( item != null )
		{
			// Under a table parent the name is cut to 16 characters plus "[01]", so it is at most
			// 20 characters long. For example, "acquisition_value_x" becomes
			// "acquisition_valu[01]". Other names are cut to 20 characters.
			if ( parentDefElement != null && parentDefElement.isTable() )
				item.setFieldName( getName().substring( 0, getName().length() > 16 ? 16 : getName().length() ) + "[01]" );
			else
				item.setFieldName( getName().substring( 0, getName().length() > 20 ? 20 : getName().length() ) );
			item.setDbFieldName( sapMetaData.getName( ix ).trim() );
			item.setDbNativeType( type );
		}
		else
			B2Protocol.protocol( "Type " + type + "(" + sapMetaData.getTypeAsString( ix ) + ")" );
	}

	public boolean isTable()
	{
		return typeTable;
	}

	void setName( String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	void setDescription( String description )
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}
}
