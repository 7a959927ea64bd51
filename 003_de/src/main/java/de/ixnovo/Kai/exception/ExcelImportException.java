/*
 * Service exception that wraps a failure cause together with the item being processed, which
 * getItem returns unchanged.
 */
package de.ixnovo.Kai.exception;

import de.ixnovo.Exceptions.ServiceException;

public class ExcelImportException extends ServiceException {

	private final Object item;

	public ExcelImportException(Object item, Throwable t) {
		super(t);
		this.item = item;
	}

	public Object getItem() {
		return item;
	}

}
