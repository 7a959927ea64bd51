/*
 * Template functions: the inherited word-document functions plus access to the rubrics of the
 * Buchungskreis given at construction.
 */
package de.ixnovo.Kai.server.services.documentTemplateService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.List;

public class DocFunctions extends de.ixnovo.Office.word.DocFunctions {
    private final ServiceProvider serviceProvider;
    private final User user;
    private final Buchungskreis buckr;

    public DocFunctions(final ServiceProvider serviceProvider, final User user, final Buchungskreis buckr) {
        this.serviceProvider = serviceProvider;
        this.user = user;
        this.buckr = buckr;
    }

    public List<Rubrik> getRubriken() throws ServiceException {
        // Delegates to the rubric service with its flag set to true, querying again on every call.
        return serviceProvider.getRubrikService().getAllRubriken(user, buckr, true);
    }
}
