/*
 * Declares no members, so it behaves exactly as the inherited AnalyseDef.
 */
package BradeVex.EUHHEDA.TEST;

import BradeVex.EUHHEDA.AnalyseDef;

public class LayoutDef extends AnalyseDef 
	{
	
	}
