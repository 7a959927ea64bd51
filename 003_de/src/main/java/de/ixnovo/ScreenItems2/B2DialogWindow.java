package de.ixnovo.ScreenItems2;

import de.ixnovo.jGoodies.B2XmlInternalFrameContext;
import de.ixnovo.jGoodies.look.LookAndFeel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * A frame of the application: its stack of contexts, of which the top one is shown (an internal
 * frame context over the context below it), a caption line and a status line.
 */
public class B2DialogWindow extends JFrame {
    private static final long serialVersionUID = 1L;

    private final B2DialogController dialogController;
    private final Stack<B2DialogContext> contextStack = new Stack<>();
    private final JDesktopPane desktopPane = new JDesktopPane();
    private final JLabel captionLabel = new JLabel(" ");
    private final JLabel statusLabel = new JLabel(" ");
    private JComponent mainPanel = new JPanel(new BorderLayout());
    private JInternalFrame frame;
    private String windowTitle;
    /** Number of contexts removed through popContext (the engine tells them from direct stack changes). */
    int popCount;

    public B2DialogWindow(B2DialogController dialogController, String windowTitle, String iconPath) {
        this.dialogController = dialogController;
        this.windowTitle = windowTitle;
        setTitle(windowTitle);
        if (iconPath != null && getClass().getResource(iconPath) != null)
            setIconImage(new ImageIcon(getClass().getResource(iconPath)).getImage());
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dialogController.closeWindow(B2DialogWindow.this);
            }
        });
        LookAndFeel laf = LookAndFeel.getInstance();
        captionLabel.setFont(laf.getDefaultFont().deriveFont(Font.BOLD, laf.getDefaultFont().getSize2D() + 2));
        captionLabel.setOpaque(true);
        captionLabel.setBackground(laf.getDefaultDialogHeaderBackground());
        captionLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        statusLabel.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
        desktopPane.setBackground(laf.getDefaultBackground());
        desktopPane.add(mainPanel);
        desktopPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                mainPanel.setBounds(0, 0, desktopPane.getWidth(), desktopPane.getHeight());
                mainPanel.revalidate();
            }
        });
        getContentPane().add(captionLabel, BorderLayout.NORTH);
        getContentPane().add(desktopPane, BorderLayout.CENTER);
        getContentPane().add(statusLabel, BorderLayout.SOUTH);
        int height = Integer.parseInt(de.ixnovo.Basics.B2Parameter.getInstance().get("defaultHeight", "700"));
        Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setSize(new Dimension(Math.min(height * 4 / 3, screen.width), Math.min(height, screen.height)));
        setLocationRelativeTo(null);
    }

    public B2DialogController getDialogController() {
        return dialogController;
    }

    public JDesktopPane getDesktopPane() {
        return desktopPane;
    }

    public Stack<B2DialogContext> getContextStack() {
        return contextStack;
    }

    public B2DialogContext peekContext() {
        return contextStack.isEmpty() ? null : contextStack.peek();
    }

    /** The context below the top one, null if there is none. */
    public B2DialogContext getPreviousContext() {
        return contextStack.size() < 2 ? null : contextStack.get(contextStack.size() - 2);
    }

    /** The context below the given one on the stack, null if there is none. */
    public B2DialogContext getPreviousContext(B2DialogContext context) {
        int i = contextStack.indexOf(context);
        return i > 0 ? contextStack.get(i - 1) : null;
    }

    /**
     * Shows the context on top of the stack after its controller initialised it. An error of the
     * controller leaves the stack as it was and is thrown on.
     */
    public void pushContext(B2DialogContext context) {
        B2DialogContext old = peekContext();
        context.setWindow(this);
        B2SubCtrl ctrl = B2SubCtrl.get(context.getClass());
        if (ctrl != null) {
            try {
                ctrl.onInitContext(old == null || old.getAction() == null ? new B2Action(old, "", null) : old.getAction(), context);
                context.setInitialized(true);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new IllegalStateException(t.getMessage(), t);
            }
        }
        contextStack.push(context);
        display();
    }

    /**
     * Removes the top context if its controller agrees and shows the one below, after its
     * controller was told which context closed by which action. The last context closes the
     * window. Returns false if the context stays.
     */
    public boolean popContext() {
        B2DialogContext context = peekContext();
        if (context == null) return false;
        B2SubCtrl ctrl = B2SubCtrl.get(context.getClass());
        try {
            if (ctrl != null && !ctrl.beforeRemoveContext(context)) return false;
            contextStack.pop();
            popCount++;
            B2DialogContext top = peekContext();
            if (ctrl != null) ctrl.afterRemoveContext(context, top);
            if (top != null) {
                B2SubCtrl topCtrl = B2SubCtrl.get(top.getClass());
                B2Action action = context.getAction() == null ? new B2Action(context, "", null) : context.getAction();
                if (topCtrl != null && !top.isInitialized()) {
                    topCtrl.onInitContext(action, top);
                    top.setInitialized(true);
                }
                if (topCtrl != null) topCtrl.onUpdateContext(action, top);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t.getMessage(), t);
        }
        if (contextStack.isEmpty()) dialogController.destroyWindow(this);
        else display();
        return true;
    }

    /**
     * A controller may push contexts onto the stack or pop them itself (handleContext gets the
     * stack): a new context gets this window and its controller's onInitContext (with the action
     * that pushed it); when contexts were popped that way, the controller of the new top context
     * gets onUpdateContext.
     */
    void adoptDirectChanges(java.util.List<B2DialogContext> before, int pops, B2Action action) throws Throwable {
        for (B2DialogContext c : new java.util.ArrayList<>(contextStack)) {
            if (before.contains(c) || c.isInitialized()) continue;
            c.setWindow(this);
            B2SubCtrl ctrl = B2SubCtrl.get(c.getClass());
            if (ctrl != null) ctrl.onInitContext(action, c);
            c.setInitialized(true);
        }
        B2DialogContext top = peekContext();
        if (pops == popCount && top != null && before.contains(top) && !contextStack.containsAll(before)) {
            B2SubCtrl ctrl = B2SubCtrl.get(top.getClass());
            if (ctrl != null) ctrl.onUpdateContext(action, top);
        }
        if (contextStack.isEmpty()) dialogController.destroyWindow(this);
    }

    /** Redraws the top context (and the context below an internal frame). */
    public void display() {
        if (frame != null) {
            frame.dispose();
            desktopPane.remove(frame);
            frame = null;
        }
        B2DialogContext top = peekContext();
        if (top == null) return;
        B2DialogContext base = top;
        for (int i = contextStack.size() - 1; i >= 0 && contextStack.get(i) instanceof B2XmlInternalFrameContext; i--)
            base = i > 0 ? contextStack.get(i - 1) : top;
        mainPanel.removeAll();
        JComponent panel = base.createPanel();
        // a Java-defined screen is a grid that fills the window; an XML form scrolls
        mainPanel.add(B2ScreenItem.of(panel) != null ? panel : new JScrollPane(panel), BorderLayout.CENTER);
        mainPanel.revalidate();
        mainPanel.repaint();
        if (top != base) {
            frame = new JInternalFrame(top.getCaption(), true, false, false, false);
            frame.getContentPane().add(top.createPanel());
            frame.pack();
            frame.setLocation(Math.max(0, (desktopPane.getWidth() - frame.getWidth()) / 2), Math.max(0, (desktopPane.getHeight() - frame.getHeight()) / 3));
            desktopPane.add(frame, JDesktopPane.MODAL_LAYER);
            frame.setVisible(true);
            setControlsEnabled(mainPanel, false);
        }
        showCaption(top.getCaption());
    }

    private static void setControlsEnabled(Component c, boolean enabled) {
        c.setEnabled(enabled);
        if (c instanceof java.awt.Container)
            for (Component child : ((java.awt.Container) c).getComponents()) setControlsEnabled(child, enabled);
    }

    /** The component of that name in the window, null if there is none. */
    public Component findComponentByName(String name) {
        return find(getContentPane(), name);
    }

    private static Component find(java.awt.Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) return child;
            if (child instanceof java.awt.Container) {
                Component f = find((java.awt.Container) child, name);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Greys out the controls of the shown context (the except component stays). */
    public void disableControls(Component except) {
        setControlsEnabled(mainPanel, false);
        if (except != null) except.setEnabled(true);
    }

    void showCaption(String caption) {
        captionLabel.setText(caption == null || caption.isEmpty() ? " " : caption);
    }

    /** Replaces the panel that shows the contexts by the item's panel. */
    public void setMainPanel(B2ScreenItem panel) {
        setMainPanel(panel.getComponent());
    }

    /** Replaces the panel that shows the contexts. */
    public void setMainPanel(JComponent panel) {
        desktopPane.remove(mainPanel);
        mainPanel = panel;
        if (!(panel.getLayout() instanceof BorderLayout)) panel.setLayout(new BorderLayout());
        desktopPane.add(mainPanel);
        mainPanel.setBounds(0, 0, desktopPane.getWidth(), desktopPane.getHeight());
        display();
    }

    public void setStatusText(String text) {
        statusLabel.setText(text == null || text.isEmpty() ? " " : text);
    }

    public String getStatusText() {
        return statusLabel.getText().equals(" ") ? "" : statusLabel.getText();
    }

    public String getWindowTitle() {
        return windowTitle;
    }

    public void setWindowTitle(String windowTitle) {
        this.windowTitle = windowTitle;
        setTitle(windowTitle);
    }
}
