package de.ixnovo.Kai;

/**
 * Ein JournalDetail beschreibt den Inhalt eines Datensatzes vor und nach
 * einer Änderung. Es wird in einem JournalEntry verwaltet.
 */
public class JournalDetail<K, D>
{
	/**
	 * Der Schlüssel des Datensatzes, in dem Änderungen stattfanden.
	 */
	private final K key;
	/**
	 * Alter Inhalt, null bei Neuanlage.
	 */
	private D oldData;
	/**
	 * Neuer Inhalt
	 */
	private D newData;
	
	/**
	 * oldData or newData may be null; JournalWorker treats null old data as a creation and null
	 * new data as a deletion.
	 */
	public JournalDetail(final K _key, D _oldData, D _newData)
	{
		key = _key;
		oldData = _oldData;
		newData = _newData;
	}
	
	public K getKey()
	{
		return key;
	}

	public D getOldData()
	{
		return oldData;
	}

	public D getNewData()
	{
		return newData;
	}
}
