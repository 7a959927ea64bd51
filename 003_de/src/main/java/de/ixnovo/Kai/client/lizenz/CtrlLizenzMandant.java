/*
 * Runs a dialog for adding, changing or deleting one LizenzMandant of the license held by the
 * opening ContextLizenz. onInitContext takes the license and the mode from the action code and
 * edits a serialization clone of the selected LizenzMandant, or a new one when none is selected.
 * uebernehmen validates and then closes the dialog, and zurueck closes it without checks.
 */
package de.ixnovo.Kai.client.lizenz;

import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.pojo.LizenzMandant;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.spring.PojoHelper;

import org.springframework.stereotype.Component;

@Component
public class CtrlLizenzMandant extends SubCtrl
{
    public CtrlLizenzMandant()
    {
        super(ContextLizenzMandant.class);
    }

    @Override
    public void onInitContext(B2Action action, B2DialogContext newContext) throws DatabaseException
    {
        // Nothing is set up unless the new context is a ContextLizenzMandant opened from a
        // ContextLizenz.
        if (newContext instanceof ContextLizenzMandant
                && action.getContext() instanceof ContextLizenz)
        {
            ContextLizenzMandant context = (ContextLizenzMandant) newContext;
            ContextLizenz contextLizenz = (ContextLizenz) action.getContext();

            //<editor-fold desc="Parameter zuweisen" defaultstate="collapsed">
            context.lizenz = contextLizenz.lizenz;

            if (action.getActionCode().equals("!addMandant"))
            {
                context.setCaption("Mandant hinzufügen");
                context.setModeInsert();
            }
            else if (action.getActionCode().equals("!updateMandant"))
            {
                context.setCaption("Mandant ändern");
                context.setModeUpdate();
            }
            else if (action.getActionCode().equals("!deleteMandant"))
            {
                context.setCaption("Mandant löschen");
                context.setModeDelete();
            }
            if (contextLizenz.selectedValue instanceof LizenzMandant)
            {
                // The serialization clone means edits here change a separate copy, not the list
                // entry itself.
                context.mandant = (LizenzMandant) PojoHelper.createPojoCloneBySerialization(contextLizenz.selectedValue);
            }
            else
            {
                context.mandant = new LizenzMandant();
            }
            //</editor-fold>
        }
    }

    public void zurueck(ContextLizenzMandant context)
    {
        context.getWindow().popContext();
    }

    public void uebernehmen(ContextLizenzMandant context) throws ServiceValidationException
    {
        validate(context);
        // validate throws before popContext, so invalid input leaves the dialog open.
        context.getWindow().popContext();
    }

    private void validate(ContextLizenzMandant context) throws ServiceValidationException
    {
        //<editor-fold desc="Prüfungen" defaultstate="collapsed">
        if (context.mandant.getName() == null || context.mandant.getName().trim().length() == 0)
        {
            throw new ServiceValidationException("Mandant erforderlich.", "name");
        }
        if (context.mandant.getBezeichnung() == null || context.mandant.getBezeichnung().trim().length() == 0)
        {
            throw new ServiceValidationException("Bezeichnung erforderlich.", "bezeichnung");
        }

        // Checks for an exact name match among the license's LizenzMandant entries. For example,
        // renaming in update mode to a name not in the list fails with "Mandant nicht vorhanden.",
        // and inserting an existing name fails with "Mandant existiert bereits.".
        boolean mandantExists = context.lizenz.getMandantList().stream()
                .anyMatch(lm -> lm.getName().equals(context.mandant.getName()));

        if (context.isModeInsert() && mandantExists)
        {
            throw new ServiceValidationException("Mandant existiert bereits.", "name");
        }
        if (!context.isModeInsert() && !mandantExists)
        {
            throw new ServiceValidationException("Mandant nicht vorhanden.", "name");
        }

        // kompletter Test erfolgreich
        //</editor-fold>
    }
}
