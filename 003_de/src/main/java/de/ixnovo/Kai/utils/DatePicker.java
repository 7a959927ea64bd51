/*
 * Shows a modal dialog with a text field prefilled with today's date as dd.MM.yyyy and returns the
 * text entered on OK, otherwise null; the text is not checked as a date.
 */
package de.ixnovo.Kai.utils;

import de.ixnovo.Kai.client.DialogController;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class DatePicker {

  public static String datePickerDialog() {
    JTextField datumTextfield = new JTextField();
    datumTextfield.setText(new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
    Object[] message = { "Datum", datumTextfield };
    JOptionPane pane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    pane.createDialog(DialogController.getInstance().getDesktopPane(), "Änderungen ab").setVisible(true);
    // beim Schließen des Dialogs ohne Auswahl ist der Wert kein Integer
    Object value = pane.getValue();
    // OK yields Integer 0; Cancel yields another value and closing yields a non-Integer, both
    // giving null.
    return Integer.valueOf(0).equals(value) ? datumTextfield.getText() : null;
  }
}
