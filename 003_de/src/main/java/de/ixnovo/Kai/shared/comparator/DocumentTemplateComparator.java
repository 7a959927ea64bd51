/*
 * Orders DocumentTemplate objects by document type, with null types first. Within a type, STANDARD
 * templates sort by template id alone and all others by name, file name and template id. One
 * lazily created shared instance serves all callers.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.DocumentTemplate;
import de.ixnovo.Kai.shared.enumeration.DocumentType;

import java.util.Comparator;

/**
 * Sortiert {@link DocumentTemplate} nach Typ, Bezeichnung, Dateiname und TemplateId.
 *
 */
public class DocumentTemplateComparator implements Comparator<DocumentTemplate> {

	private static DocumentTemplateComparator instance;

	private DocumentTemplateComparator() {
		super();
	}

	@Override
	public int compare(DocumentTemplate o1, DocumentTemplate o2) {
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;

		// Identity comparison works because enum constants are singletons, and differing types
		// sort by the enum's declaration order.
		if (o1.getDoctype() != o2.getDoctype())
			return Comparator.nullsFirst(Comparator.<DocumentType>naturalOrder()).compare(o1.getDoctype(), o2.getDoctype());
		
		// This line is reached only when both types are equal, so checking o1 covers both sides.
		if (o1.getDoctype() == DocumentType.STANDARD)
			return o1.getTemplateid().compareTo(o2.getTemplateid());

		// Names compare ignoring case, so "Brief" and "brief" tie and fall through to the file
		// name.
		int result = o1.getName().compareToIgnoreCase(o2.getName());
		if (result == 0) {
			result = o1.getFilename().compareToIgnoreCase(o2.getFilename());
			if (result == 0) {
				result = o1.getTemplateid().compareTo(o2.getTemplateid());
			}
		}
		return result;
	}

	/**
	 * get'ter
	 */
	synchronized public static DocumentTemplateComparator getInstance() {
		if (instance == null) {
			instance = new DocumentTemplateComparator();
		}
		return instance;
	}
}
