/*
 * Base class for the application's sub-controllers: it ties each controller to the
 * DialogController singleton, clears per-controller caches, and turns Esc and F5 key presses into
 * queued actions on the topmost dialog context. clearAllCaches walks the inherited ctrlList map,
 * looked up by context class name, and calls clearCaches on each SubCtrl it finds, optionally
 * sparing those whose contexts are on the dialog stack. Key events not handled here fall through
 * to B2SubCtrl.
 */
package de.ixnovo.Kai.client;

import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2SubCtrl;
import de.ixnovo.jGoodies.look.LookAndFeel;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.JComboBox;

public abstract class SubCtrl extends B2SubCtrl {
    protected DialogController dc;

    /**
     * Shared by all controllers; while true, clearAllCaches with withActiveDialogs set returns
     * without clearing anything, but the other branch still clears every SubCtrl.
     */
    protected static boolean holdCaches = false;

    /**
     * Constructor
     * @param contextClass
     */
    @SafeVarargs
    protected SubCtrl(Class<? extends B2DialogContext>... contextClass) {
        super(contextClass);
        dc = DialogController.getInstance();
    }

    /**
     * Caches are looked up by the runtime class, so each concrete subclass clears only its own set
     * before the look and feel is reset.
     */
    public void clearCaches() {
        CacheManager.getCaches(this.getClass()).clear();

        LookAndFeel.reset();
    }

    /**
     * Clears the caches of all controllers; with withActiveDialogs set, the controllers of the
     * dialogs on the stack are skipped, unless holdCaches is set, in which case nothing is cleared.
     * @param stack
     * @param withActiveDialogs
     */
    public static void clearAllCaches(Stack<B2DialogContext> stack,boolean withActiveDialogs) {
        if(withActiveDialogs) {
            if(!holdCaches) {
                // Collects the controllers of the open dialogs by the class name of each stacked
                // context; a context without a registered controller adds null, which matches no
                // controller in the filter.
                List<B2SubCtrl> actDialogs = new ArrayList<>();
                if(stack != null) {
                    for (int i = 0; i < stack.size(); i++) {
                        B2DialogContext context = stack.get(i);
                        String contextName = context.getClass().getName();
                        B2SubCtrl sec = ctrlList.get(contextName);

                        actDialogs.add(sec);
                    }
                }

                // distinct() makes sure a controller registered under several context names is
                // cleared only once.
                ctrlList.values().stream().distinct().filter(ctrl -> (ctrl instanceof SubCtrl && !actDialogs.contains(ctrl))).forEach(ctrl -> {
                    ((SubCtrl)ctrl).clearCaches();
                    actDialogs.add(ctrl);
                });

                System.gc();
            }
        }else {
            ctrlList.values().stream().distinct().filter(ctrl -> ctrl instanceof SubCtrl).forEach(ctrl -> ((SubCtrl)ctrl).clearCaches());

            System.gc();
        }
    }

    /**
     *
     * @param contextStack
     * @param e
     * @return true if we've processed the event
     */
    @Override
    public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {
        // Only key presses that no other handler has consumed are handled here; releases and typed
        // events go straight to the superclass.
        if (e.getID() == KeyEvent.KEY_PRESSED && !e.isConsumed()) {
            // Esc queues the action "UP" on the topmost context, so contextStack must not be
            // empty, because peek() throws EmptyStackException otherwise.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                // Sonderbehandlung für die JComboBoxen!
                if (e.getSource() instanceof JComboBox && ((JComboBox)e.getSource()).isPopupVisible()) {
                    // die offene ComboBox schließt ihr Popup selbst
                    return false;
                }

                // Esc
                B2ActionQueue.getInstance().addAndExecute(new B2Action(contextStack.peek(), "UP", null));
                e.consume();
                return true;
            }
            // F5 queues "CC" and Ctrl+F5 queues "CCA", both on the top context; consuming the
            // event keeps later listeners from acting on it too.
            if (e.getKeyCode() == KeyEvent.VK_F5) {
                // F5
                if (e.isControlDown()) {
                    B2ActionQueue.getInstance().addAndExecute(new B2Action(contextStack.peek(), "CCA", null));
                } else {
                    B2ActionQueue.getInstance().addAndExecute(new B2Action(contextStack.peek(), "CC", null));
                }
                e.consume();
                return true;
            }
        }

        return super.onKeyEvent(contextStack, e);
    }
}
