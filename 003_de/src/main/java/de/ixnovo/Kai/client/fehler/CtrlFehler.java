/*
 * Spring-managed controller for the error dialog: when the dialog opens it fills ContextFehler
 * from the calling context, and it provides a reference text for each row and an export entry.
 * Only a ContextBenutzerQry caller is accepted; its exception's error data becomes the table rows.
 */
package de.ixnovo.Kai.client.fehler;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.benutzer.ContextBenutzerQry;
import de.ixnovo.Kai.shared.stringConverter.DefaultStringConverter;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.table.XmlTableSettings;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.io.IOException;

import org.jdom2.JDOMException;
import org.springframework.stereotype.Component;

@Component
public class CtrlFehler extends SubCtrl {
	public CtrlFehler() {
		super(ContextFehler.class);
	}

	@Override
	public void onInitContext(B2Action action, B2DialogContext newContext) throws Throwable {
		ContextFehler contextFehler = (ContextFehler)newContext;

		XmlTableSettings.clear("tblFehler");

		if (action.getContext() instanceof ContextBenutzerQry) {
			ContextBenutzerQry context = (ContextBenutzerQry) action.getContext();
			contextFehler.setCaption("Fehler beim Import von Benutzern");
			contextFehler.tableModel = new XmlTableModel<>(context.exception.getExceptionData());
			contextFehler.isBtnExportVisible = false;
			contextFehler.isReferenzVisible = true;
		} else {
			// Any other calling context stops the dialog from opening, with a RuntimeException
			// that names the context's class.
			throw new RuntimeException("Fehler-Anzeige: Context "+action.getContext().getClass().getName()+" wird nicht unterstützt!");
		}
	}

	public String getReferenz(ServiceException.ExceptionData row) {
		try {
			if (row.getSource() == null)
				return "?";
			// Uses the shared string converter's key for the source; if that throws, it falls back
			// to the source's toString, so one failing row does not break the column.
			return DefaultStringConverter.getInstance().getKey(row.getSource());
		} catch (Exception e) {
			return row.getSource().toString();
		}
	}

	public void exportieren(ContextFehler context) throws ServiceException, IOException, JDOMException {
		if (context.tableModel.isEmpty()) {
			context.getWindow().setStatusText("Keine Fehler vorhanden.");
			return;
		}
	}
}
