package de.ixnovo.Kai;

/**
 * Ein JournalEntry, eine Journalzeile, wird in der Tabelle JOURNAL protokolliert.
 * Es handelt sich bei einem Journalentry immer um einen Dokumentationseintrag, der
 * einen Kopf hat, und gegebenenfalls Details.
 * Der Kopf wird immer gefüllt.
 * Die Details (=> JournalDetail) sind optional.
 */
public class JournalEntry
{
	/**
	 * Satzart
	 */
	private final String tac;
	/**
	 * OPC
	 */
	private final String opCode;
	/**
	 * Mandant
	 */
	private final String mandant;
	/**
	 * Buchungskreis (Haushalt)
	 */
	private final String buckr;
	/**
	 * Kürzel des bearbeitenden Sachbearbeiters
	 */
	private final String userid;
	/**
	 * Der Timestamp der Journalzeile
	 */
	private long timeStamp;
	/**
	 * Optional: Details
	 */
	private final JournalDetail<?, ?> journalDetail;
	/**
	 * Return Code
	 */
	private final int returnCode;
	
	private final String messageText;
	
	/**
	 * Konstruktor
	 * @param _tac Satzart
	 * @param _opCode OPC
	 * @param _mandant Mandant
	 * @param _buckr Buchungskreis
	 * @param _userid Kürzel des Sachbearbeiters
	 * @param _journalDetail Details
	 * @param _returnCode Return Code
	 * @param _messageText Info zur Protokollzeile
	 */
	public JournalEntry(final String _tac, final String _opCode, 
						final String _mandant, final String _buckr,
						final String _userid,
						JournalDetail<?, ?> _journalDetail,
						final int _returnCode,
						final String _messageText)
	{
		tac = _tac;
		opCode = _opCode;
		// Null mandant, buckr and userid become "" so the journal key columns are never null; tac
		// and opCode are kept as given.
		mandant = _mandant == null ? "" : _mandant;
		buckr = _buckr == null ? "" : _buckr;
		userid = _userid == null ? "" : _userid;
		// Zero means "not yet set"; the first getTimeStamp() fixes the time, usually when the
		// entry is written rather than created.
		timeStamp = 0l;		// wird beim ersten Abruf gesetzt
		journalDetail = _journalDetail;
		
		returnCode = _returnCode;
		
		messageText = _messageText;
	}

	/**
	 * @return the tac
	 */
	public String getTac()
	{
		return tac;
	}

	/**
	 * @return the opCode
	 */
	public String getOpCode()
	{
		return opCode;
	}

	/**
	 * @return the mandant
	 */
	public String getMandant()
	{
		return mandant;
	}

	/**
	 * @return the buckr
	 */
	public String getBuckr()
	{
		return buckr;
	}

	/**
	 * @return Kürzel des Sachbearbeiters
	 */
	public String getUserid()
	{
		return userid;
	}

	/**
	 * Liefert den Timestamp des Eintrages
	 * @return the timeStamp
	 */
	public long getTimeStamp()
	{
		// Lazy and unsynchronised: the first caller sets the value and later calls return the same
		// number.
		if(timeStamp == 0l)
			timeStamp = System.currentTimeMillis();
		return timeStamp;
	}

	/**
	 * Liefert das Detail der Journalzeile
	 * @return JournalDetail oder null
	 */
	public JournalDetail<?, ?> getDetail()
	{
		return journalDetail;
	}

	/**
	 * Liefert den Return Code für diesen Schritt
	 * @return ReturnCode
	 */
	public int getReturnCode()
	{
		return returnCode;
	}

	/**
	 * Liefert eine Info zur Protokollzeile
	 * @return Message Text
	 */
	public String getMessageText()
	{
		return messageText;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// Reads the field directly, so it prints 0 until getTimeStamp() has been called.
		sb.append(timeStamp).append("|").append(userid).append(": ").append(tac).append("/").append(opCode);
		return sb.toString();
	}
}
