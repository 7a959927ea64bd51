/*
 * Reads the templates to export by passing user, booking circle, search criterion and sort order
 * unchanged to the inventory POJO reader, and adds no behaviour of its own.
 */
package de.ixnovo.Kai.server.batch.muster;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.inventare.InventarPojoReader;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.List;

public class MusterPojoReader extends InventarPojoReader {
	public MusterPojoReader(String name, ServiceProvider serviceProvider, User user,
							Buchungskreis buckr, Suchkriterium suchkriterium, List<String> order) {
		super(name, serviceProvider, user, buckr, suchkriterium, order);
	}
}
