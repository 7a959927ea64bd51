/*
 * Persists imported units of measure through the unit service, choosing the action from the import
 * mode. INSERT saves the row as it is, while every other mode first looks the unit up by its key
 * in the job's booking circle and copies the found id onto the row, or null if none exists. INSUPD
 * then saves either way, and UPDATE and DELETE throw a ServiceException when no record was found.
 */
package de.ixnovo.Kai.server.batch.mengeneinheiten;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.MengenEinheit;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.PojoWriter;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

public class MengeneinheitWriter extends PojoWriter<MengenEinheit> {
	public MengeneinheitWriter(String name, ServiceProvider serviceProvider,
	                           User user, Buchungskreis buckr, ImportMode mode) {
		super(name, serviceProvider, user, buckr, mode);
	}

	@Override
	public void writeItem(MengenEinheit value) throws Exception {
		if (mode == ImportMode.INSERT) {
			serviceProvider.getMengenEinheitService().saveMengenEinheit(user, value);
		} else {
			MengenEinheit origValue = serviceProvider.getMengenEinheitService().getMengeneinheit(user, buckr, value.getEinheit());
			value.setId(origValue != null ? origValue.getId() : null);
			if (mode == ImportMode.INSUPD)
				serviceProvider.getMengenEinheitService().saveMengenEinheit(user, value);
			else {
				if (value.getId() == null)
					throw new ServiceException("Mengeneinheit " + value.getEinheit() + " nicht vorhanden.");
				// A mode other than UPDATE or DELETE that gets past the existence check writes
				// nothing.
				if (mode == ImportMode.UPDATE)
					serviceProvider.getMengenEinheitService().saveMengenEinheit(user, value);
				else if (mode == ImportMode.DELETE)
					serviceProvider.getMengenEinheitService().deleteMengenEinheit(user, value);
			}
		}
	}
}
