package de.ixnovo.javaPrint;

import java.awt.Cursor;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

class BJButton extends JButton{
    public BJButton(String s){
        super(s);
        // Default-capable so the button can be triggered with Enter.
        this.setDefaultCapable(true);    //True wird gebraucht für das Steuern mit Enter
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }//BJButton
    //Enter-Taste wie die Leertaste behandeln
    //Die Methode wird bei jedem KeyEvent aufgerufen und
    //ändert den KeyCode auf den der Leertaste um, so daß
    //dieAuswirkungen von Enter auf den JButton die gleichen
    //sind, als wenn Leertaste gedrückt würde.
    //Der Workaroung dient also dem Erhalt der Eigenschaft der
    //JButton, mit Enter und Leertaste zu arbeiten.
    protected void processKeyEvent(KeyEvent e){
        if(e.getKeyCode() == KeyEvent.VK_ENTER){
            e.setKeyCode(KeyEvent.VK_SPACE);
        }
        super.processKeyEvent(e);
    }//processKeyEvent
}//class BJButton
