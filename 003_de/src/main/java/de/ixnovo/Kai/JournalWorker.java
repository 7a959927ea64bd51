/*
 * Writes audit entries to the journal and journaldetail tables. The add overloads build a
 * JournalEntry and put it on a bounded queue, and a background thread started in the constructor
 * takes entries and writes them. The public write overload writes on the caller's thread instead.
 * When an entry has a detail, getDiffs turns the old and new data into field-level Diffs. A header
 * row is inserted first, then one detail row per Diff, and an entry with a detail but no Diffs
 * writes nothing at all. shutdown lets the queue drain for a limited time and then interrupts the
 * worker.
 */
package de.ixnovo.Kai;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.data.DtaJournal;
import de.ixnovo.Kai.data.DtaJournalDetail;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.spring.PojoHelper;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

/**
 * Die JournalQueue verwaltet wartende Journalzeilen.
 */
public class JournalWorker implements Runnable
{
	/**
	 * Used both by the worker thread for queued entries and by callers of the public write
	 * overload.
	 */
	private final AbstractSql sql;
	
	/**
	 * With a capacity of 1000, offer fails when the queue is full, which add handles by retrying.
	 */
	private final LinkedBlockingQueue<JournalEntry> queue;
	private final Thread t;
	
	/**
	 * Konstruktor
	 */
	public JournalWorker(final AbstractSql _sql)
	{
		sql = _sql;
		queue = new LinkedBlockingQueue<JournalEntry>(1000);
		// run takes from queue, so queue must be assigned before the thread starts.
		t = new Thread(this);
		t.start();
		t.setPriority(Thread.MIN_PRIORITY);
	}
	@Override
	public void run()
	{
		B2Protocol.getInstance().startTimer(Level.INFO, "JournalWorker");
		
		try
		{
			while(true)
			{
				// take blocks until an entry arrives, and an interrupt from shutdown ends the loop
				// here. SQL and parse errors are only logged inside write, but any runtime
				// exception thrown by write ends this thread.
				JournalEntry e = queue.take();
				write(e);
			}
		}
		catch(InterruptedException ie)
		{
			B2Protocol.getInstance().severe("JournalWorker interrupted.");
		}
		finally
		{
			B2Protocol.getInstance().stopTimer(Level.INFO, "JournalWorker");
		}
	}
	
	/**
	 * A null old or new value marks a field that had no value on that side, as in a creation or a
	 * deletion.
	 */
	class Diff
	{
		private final String name;
		private final String oldValue;
		private final String newValue;
		
		/**
		 * Konstruktor
		 * @param _name fieldName
		 * @param _oldValue
		 * @param _newValue
		 */
		protected Diff(final String _name, final String _oldValue, final String _newValue)
		{
			name = _name;
			oldValue = _oldValue;
			newValue = _newValue;
		}
		/**
		 * @return fieldName
		 */
		public String getName()
		{
			return name;
		}
		/**
		 * @return the oldValue
		 */
		public String getOldValue()
		{
			return oldValue;
		}
		/**
		 * @return the newValue
		 */
		public String getNewValue()
		{
			return newValue;
		}
		
	}

	/**
	 * Liefert für alle Inhalte von AlterInhalt und NeuerInhalt die Differenzen, also die Felder,
	 * die sich verändert haben.
	 * B2DataItems werden feldweise rekursiv verglichen, andere Objekte über PojoHelper.
	 * Das Feld "id" wird bei POJOs nicht dokumentiert.
	 * 
	 * @param _liste Die Liste, in die die Differenzen eingetragen werden.
	 * @param _ov Die Felder des alten Datensatzes. Kann NULL sein.
	 * @param _nv Die Felder des neuen Datensatzes. Kann NULL sein.
	 */
	private void getDiffs(final List<Diff> _liste, final Object _ov, final Object _nv)
	{
		
		// Three cases follow: old only (deletion), new only (creation), and both (change); if both
		// are null, nothing is added. Groups recurse field by field, and only element fields that
		// have a db field name produce a Diff.
		if ((_ov instanceof B2DataItem) || (_nv instanceof B2DataItem))
		{
			B2DataItem dataItemOld = (B2DataItem)_ov;
			B2DataItem dataItemNew = (B2DataItem)_nv;
			if(dataItemOld != null && dataItemNew == null)
			{
				// Neuer Datensatz leer
				if(dataItemOld instanceof B3AbstractDataGroupItem)
				{
					// Gruppe => Rekursion für jedes Unterfeld
					B3AbstractDataGroupItem grp = (B3AbstractDataGroupItem)dataItemOld;
					for(String fieldName : grp.fieldNames())
						getDiffs(_liste, grp.getItemByFieldName(fieldName), null);
				}
				else if(dataItemOld instanceof B2DataElementItem)
				{
					// Echtes Field => Datenbankfeld?
					B2DataElementItem grp = (B2DataElementItem)dataItemOld;
					// For example, a deleted element field with content "42" adds Diff(name, "42",
					// null); an empty field adds nothing.
					if(grp.getDbFieldName() != null && !dataItemOld.isContentEmpty())
						_liste.add(new Diff(dataItemOld.getFieldName(),
							   dataItemOld.toString(), null)
									);
				}
			}
			else if(dataItemOld == null && dataItemNew != null)
			{
				// Alter Inhalt null => Als Neuanlage behandeln
				if(dataItemNew instanceof B3AbstractDataGroupItem)
				{
					B3AbstractDataGroupItem grp = (B3AbstractDataGroupItem)dataItemNew;
					for(String fieldName : grp.fieldNames())
						getDiffs(_liste,null,grp.getItemByFieldName(fieldName));
				}
				else if(dataItemNew instanceof B2DataElementItem)
				{
					B2DataElementItem grp = (B2DataElementItem)dataItemNew;
					if(grp.getDbFieldName() != null && !dataItemNew.isContentEmpty())
						_liste.add(
							new Diff(dataItemNew.getFieldName(),
									null, dataItemNew.toString()));
				}
			}
			else if(dataItemOld != null && dataItemNew != null)
			{
				// Normalfall
				if(!dataItemOld.isContentEqual(dataItemNew))
				{
					// Unterschied festgestellt!
					if(dataItemOld instanceof B3AbstractDataGroupItem)
					{
						B3AbstractDataGroupItem grp1 = (B3AbstractDataGroupItem)dataItemOld;
						B3AbstractDataGroupItem grp2 = (B3AbstractDataGroupItem)dataItemNew;
						// Only the old group's field names are walked, and each is looked up in
						// the new group by the same name.
						for(String fieldName : grp1.fieldNames())
							getDiffs(_liste,
									grp1.getItemByFieldName(fieldName), 
									grp2.getItemByFieldName(fieldName));
					}
					else if(dataItemOld instanceof B2DataElementItem)
					{
						// keine Gruppe => Detailänderung
						B2DataElementItem grp = (B2DataElementItem)dataItemOld;
						if(grp.getDbFieldName() != null)
						{
							// isContentEqual said they differ, but two empty contents still count
							// as no change, so no Diff is recorded.
							if(dataItemOld.isContentEmpty() && dataItemNew.isContentEmpty())
								; // beide leer, also keine Änderung
							else
								_liste.add(
										new Diff(dataItemOld.getFieldName(),
												dataItemOld.toString(), dataItemNew.toString()));
								
						}
					}
				}
			}
		}
		else
		{
			// Kein B2DataItem => Ganzes Objekt vergleichen
			// Tiefe Objektvergleiche, bis hin zu den primitiven Typen
			Map<String, Object[]> diffsI = PojoHelper.getDiffs(_ov, _nv);
			// PojoHelper returns field name to {old, new}; a null map means no differences.
			if (diffsI!=null) {
				// Any field named "id", in any case, is skipped. When there is no old object,
				// fields whose new value is null or empty are dropped too: creating an object with
				// name "" and city "X" records only city.
				for (Map.Entry<String, Object[]> entry : diffsI.entrySet()) {
					// Id nicht in Journaldetails auflisten
					// Wir wollen nur leere Zellen, wenn das Ursprungsobjekt nicht null ist.
					if (!entry.getKey().equalsIgnoreCase("id") && (_ov != null || !String.valueOf(Optional.ofNullable(entry.getValue()[1]).orElse("")).isEmpty()))
						_liste.add(
								new Diff(
										entry.getKey(),
										entry.getValue()[0]==null ? null : String.valueOf(entry.getValue()[0]),
													entry.getValue()[1]==null ? null : String.valueOf(entry.getValue()[1])));
				}
			}
		}
	}


	private void add(final JournalEntry _e)
	{
		// offer does not block. Failing that, up to 99 more attempts are made 10 ms apart, about
		// one second in total, before the entry is dropped and logged.
		boolean added = queue.offer(_e);
		int tries = 0;
		while(!added && ++tries < 100)
		{
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException e)
			{
				// The interrupt is only logged and the retries go on.
				B2Protocol.getInstance().error(e);
			}
			added = queue.offer(_e);
		}
		
		if(!added)
		{
			// Dieses Objekt konnte nicht eingetragen werden...
			B2Protocol.getInstance().severe("Journal-Queue überfüllt: " + _e.toString());
		}
	}
	
	/**
	 * Schreibt ein Journalentry in die Tabellen
	 * @param _e Die Dokumentationsinformationen
	 */
	private void write(final JournalEntry _e)
	{
		try
		{
			// Zeile schreiben
			JournalDetail<?, ?> jd = _e.getDetail();
			if (jd != null)
			{
				List<Diff> diffList = new ArrayList<>();
				// For a creation or deletion, the key fields are diffed first, so they get the
				// lowest detail numbers, and then the data itself is diffed.
				if (jd.getOldData() == null && jd.getNewData() instanceof B2DataItem)
				{
					// Neuanlage: Schlüsseldaten ins Detail buchen
					getDiffs(diffList, null, jd.getKey());
				} else if (jd.getOldData() instanceof B2DataItem && jd.getNewData() == null)
					// Löschung
					getDiffs(diffList, jd.getKey(), null);
				getDiffs(diffList, jd.getOldData(), jd.getNewData());
				if (diffList.size() > 0) {
					// The header row goes in first, because each detail row copies the header's
					// primary key.
					DtaJournal dtaJournal = writeToDB(_e, true);
					writeToDB(dtaJournal, diffList);
				}
			}
			else
				writeToDB(_e, false);
		}
		catch(SQLException e)
		{
			B2Protocol.getInstance().error(e);
		}
		catch(ParseException e)
		{
			B2Protocol.getInstance().error(e);
		}
	}

	private DtaJournal writeToDB(final JournalEntry _e, boolean _hasDetail) throws SQLException,ParseException
	{
		DtaJournal dtaJournal = new DtaJournal();
		// getTimeStamp sets the time on its first call, which happens here, so a queued entry
		// carries the time it is written, not the time it was queued.
		dtaJournal.pKey.zeitstempel.setContent("" + _e.getTimeStamp());
		dtaJournal.pKey.manHH.mandant.setContent(_e.getMandant());
		dtaJournal.pKey.manHH.haushalt.setContent(_e.getBuckr());
		dtaJournal.data.userid.setContent(_e.getUserid());
		dtaJournal.data.tac.setContent(_e.getTac());
		dtaJournal.data.opc.setContent(_e.getOpCode());
		dtaJournal.data.rc.setContent(_e.getReturnCode());
		dtaJournal.data.msg.setContent(_e.getMessageText());
		dtaJournal.data.hasdetail.setContent(_hasDetail);

		// DB-Operation
		sql.executeUpdate("insert into journal " + dtaJournal.getInsertString(), new Object[]{dtaJournal});
		return dtaJournal;
	}
	
	private void writeToDB(final DtaJournal _dtaJournal, final List<Diff> _diffList) throws SQLException,ParseException
	{
		// Detail numbers run from 0 in Diff list order, and each Diff's key is its header key plus
		// this number.
		int count = 0;
		for(Diff diff : _diffList)
		{
			DtaJournalDetail dtaJournalDetail= new DtaJournalDetail();
			dtaJournalDetail.pKey.journalPKey.copyFrom(_dtaJournal.pKey);
			dtaJournalDetail.pKey.lfdnr.setContent(count++);
			dtaJournalDetail.data.feldname.setContent(diff.getName());
			// A null side leaves that column unset.
			if(diff.getOldValue() != null)
				dtaJournalDetail.data.alterwert.setContent(diff.getOldValue());
			if(diff.getNewValue() != null)
				dtaJournalDetail.data.neuerwert.setContent(diff.getNewValue());
	
			// DB-Operation
			sql.executeUpdate("insert into journaldetail " + dtaJournalDetail.getInsertString(), new Object[]{dtaJournalDetail});
		}
	}
	
	public void add(final String _tac, final String _opcode,
			final String _mandant, 
			final String _userid, 
			final int _rc,
			final String _message)
	{
		// Passes a null buckr.
		add(_tac, _opcode,
			_mandant, null, 
			_userid,
			_rc,
			_message);
	}
	
	public void add(final String _tac, final String _opcode,
			final String _mandant, final String _buckr,
			final String _userid, 
			final int _rc,
			final String _message)
	{
		// Passes no key and no data, so the entry is written without detail.
		add(_tac, _opcode,
			_mandant, _buckr, 
			_userid,
			// Keine Änderungsdaten
			null, null, null,
			_rc,
			_message);
	}
	
	public void add(final String _tac, final String _opCode, 
					final String _mandant, 
					final String _buckr, 
					final String _userid,
					final B3AbstractDataGroupItem _keyBeforeModification,
					final B3AbstractDataGroupItem _oldData,
					final B3AbstractDataGroupItem _newData,
					final int _rc,
					final String _message)
	{
		// A detail is built only when a key is given; without one, old and new data are ignored
		// and only the header is written.
		JournalDetail<B3AbstractDataGroupItem, B3AbstractDataGroupItem> t = null;
		if(_keyBeforeModification != null)
			t = new JournalDetail<B3AbstractDataGroupItem, B3AbstractDataGroupItem>(_keyBeforeModification, _oldData, _newData);
		JournalEntry je = new JournalEntry(
				_tac, _opCode, _mandant, _buckr, _userid,
				t, _rc, _message);
		add(je);
	}

	/**
	 * Bypasses the queue and runs the whole write on the caller's thread, alongside the worker.
	 */
	public void write(final String _tac, 
					final String _opCode, 
					final String _mandant, 
					final String _buckr, 
					final User _user, 
					final Object _oldData, 
					final Object _newData,
					final int _rc,
					final String _message)
	{
		String mandant = _mandant;
		String buckr = _buckr;
		String userid = _user != null ? _user.getUserid() : null;
		// A User as new data supplies its own mandant. Otherwise, when neither mandant nor buckr
		// is given, the acting user's mandant is used, with an empty one becoming null.
		if (_newData instanceof User)
			mandant = ((User) _newData).getMandant();
		else if (_mandant == null && _buckr == null && _user != null)
			mandant = _user.getMandant().isEmpty() ? null : _user.getMandant();
		// The new data doubles as the detail key, and no detail is built when both sides are null.
		JournalDetail<?, ?> td = _oldData == null && _newData == null ? null : new JournalDetail<Object, Object>(_newData, _oldData, _newData);
		write(new JournalEntry(
				_tac, _opCode, mandant, buckr, userid,
				td, 0, _message));
	}

	/**
	 * Shutdown des Workers. Es wird gewartet, bis die Queue leer ist (höchstens ca. 10 Sekunden),
	 * danach wird der Thread unterbrochen. Nicht geschriebene Einträge gehen verloren.
	 */
	public void shutdown()
	{
		B2Protocol.getInstance().startTimer(Level.INFO, "JournalWorker Shutdown");
		
		try
		{
			if(t.isAlive())
			{
				int tries = 0;
				// Waits at most 99 × 100 ms, about 9.9 s. An empty queue does not mean the last
				// taken entry has finished writing.
				while(!queue.isEmpty() && ++tries < 100)
					Thread.sleep(100);
				t.interrupt();
			}
			else
				B2Protocol.getInstance().severe("JournalWorker is dead.");
		}
		catch(InterruptedException e)
		{
			B2Protocol.getInstance().error(e);
		}
		finally
		{
			B2Protocol.getInstance().stopTimer(Level.INFO, "JournalWorker Shutdown");
		}
	}
}
