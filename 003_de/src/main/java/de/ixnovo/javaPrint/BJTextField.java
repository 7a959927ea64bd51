/*
 * Text field backed by a TextDocument sized to len. sperren and entsperren switch editability and
 * focusability together, and the overridden isFocusable reads that flag. Gaining focus selects the
 * whole text.
 */
package de.ixnovo.javaPrint;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

class BJTextField extends JTextField implements FocusListener{
    public int alignment;          //Ausrichtung
    public TextDocument textDocument;            //Dokument des Textfelds
    public boolean focusable;

    public BJTextField(int len){
        this.textDocument=new TextDocument(len,this);
        this.setDocument(textDocument);//set Length
        this.setColumns(len);
        this.addFocusListener(this);
        this.focusable=true;
    }//BJTextField

    public void entsperren(){
        setEditable(true);
        focusable=true;
    }

    public void focusGained(FocusEvent f){
            // Setting the dot to 0 and then moving it to the end selects the whole text, so typing
            // replaces it.
            this.getCaret().setDot(0);
            this.getCaret().moveDot(this.getText().length());
    }//focusGained

    public void focusLost(FocusEvent f){
    }//focusLost

    public boolean isFocusable(){
        return focusable;
    }

    public void setText(String s){
        // Jump mode is off only while text is set from code, and afterwards it is always set back
        // to true, not to its previous value.
        textDocument.setJumpMode(false);
        super.setText(s);
        textDocument.setJumpMode(true);
    }

    public void sperren(){
        setEditable(false);
        focusable=false;
    }
}//class BJTextField
