/*
 * Holds IeMahnung members in order and walks them as a cursor. setFirstElement restarts, and each
 * setNextElement puts the next member in element, or null once all are used; on an empty list this
 * happens at once. addMember links each member back here through parent.
 */
package BradeVex.MAHNEDA;

import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;

import java.util.Vector;

/**
 * Macht eine Info-Liste.
 */
public class IeListe extends B2InfoElement 
{
	public B2LayoutDef layoutDef;
	
	public Vector members = new Vector();
	
	
	/**
	 * Points one past the member now in element.
	 */
	public int nextMemberIndex;
	public IeMahnung element;
	
	/**
	 * Konstruktor
	 */
	public IeListe(B2LayoutDef ld)
	{
		this.layoutDef = ld;
	}
	
	/**
	 * Auf erstes Element stellen
	 *
	 */
	public void setFirstElement()
	{
		nextMemberIndex = 0;
		setNextElement();
	}	
	
	/**
	 * Auf nächstes Element stellen
	 *
	 */
	public void setNextElement()
	{
		if (nextMemberIndex < members.size())
		{
			element = (IeMahnung) members.get(nextMemberIndex);
			nextMemberIndex++;
		}
		else 
		{
			element = null;
		}
	}
	
	/**
	 * Member hinzu
	 * 
	 * @param member
	 */
	public void addMember(IeMahnung member)
	{
		members.add(member);
		member.parent = this;
	}
	
	
	/**
	 * Summen erstellen
	 * 
	 * @throws Exception
	 */
	public void computeSummen() throws Exception
	{
		for (int ix1 = 0; ix1 < members.size(); ix1++)
		{
			IeMahnung ieMahnung = (IeMahnung) members.get(ix1);
			ieMahnung.computeSummen();
		}
	}
}
