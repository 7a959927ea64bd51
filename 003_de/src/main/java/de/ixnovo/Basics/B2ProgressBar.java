/*
 * Runs a long task on a worker thread while a modal Swing window shows its progress, and blocks
 * the caller until the window closes. start() builds the window, opens it and starts the worker
 * from the window-opened event. The worker looks up the target's two-parameter method by name,
 * invokes it, stores its result or exception and then closes the window through stop(). The task
 * and the Swing thread share the volatile cancel flag, result, exception and progress value;
 * caption and bar updates are queued on the Swing thread.
 */
package de.ixnovo.Basics;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A progress window. With a target, start() runs the static or instance method
 * {@code method(B2ProgressBar sender, Object[] params)} of the target on a worker thread and
 * shows the window (modal) until it ends; the method reports through setCaption,
 * setProgressRange and setProgressValue and asks isCancelled. Its result and its exception are
 * kept (getResult, getLastException). Without a target start() shows the window and stop()
 * closes it. Without a display the method just runs.
 */
public class B2ProgressBar implements IB2Thread {
    private final String title;
    private final Object target;
    private final String method;
    private final Object[] params;
    private final boolean cancelable;
    /**
     * Set by the cancel button on the Swing thread and read by the task on the worker, hence
     * volatile.
     */
    private volatile boolean cancelled;
    private volatile Object result;
    private volatile Exception lastException;
    private volatile int progressValue;
    /**
     * Milliseconds start() still waits for the worker after a cancel; without a cancel it waits
     * without limit.
     */
    private int cancelWaitTime = 1000;
    private Icon icon;
    private JDialog dialog;
    /**
     * Non-null only while a modal start() is blocked in setVisible.
     */
    private static volatile JDialog current;
    private final JLabel caption = new JLabel(" ");
    private final JProgressBar bar = new JProgressBar();

    public B2ProgressBar(String title) {
        this(title, null, null, null, false);
    }

    public B2ProgressBar(String title, Object target, String method, Object[] params) {
        this(title, target, method, params, true);
    }

    public B2ProgressBar(String title, Object target, String method, Object[] params, boolean cancelable) {
        this.title = title;
        this.target = target;
        this.method = method;
        this.params = params;
        this.cancelable = cancelable;
    }

    /** The progress window shown at the moment (parent for questions asked while it runs), null if none. */
    public static JDialog getModalDialog() {
        return current;
    }

    public void start() {
        boolean headless = GraphicsEnvironment.isHeadless();
        if (!headless) createDialog();
        // Without a target the window is shown non-modal and start() returns at once; the caller
        // closes it with stop().
        if (target == null) {
            if (!headless) {
                dialog.setModal(false);
                dialog.setVisible(true);
            }
            return;
        }
        Thread worker = new Thread(this::runTarget, "B2ProgressBar " + title);
        if (headless) {
            // run() instead of start(): the task runs on the calling thread and start() returns
            // after it. With no dialog, the progress setters only record the value.
            worker.run();
            return;
        }
        // The worker starts only once the window is open, so its closing stop() is queued after
        // the window is shown and the modal setVisible below returns.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                worker.start();
            }
        });
        current = dialog;
        dialog.setVisible(true);
        current = null;   // modal: returns when the worker closed it
        try {
            // For example, after a cancel with the default of 1000, start() returns at the latest
            // one second later even if the task still runs.
            worker.join(cancelled ? cancelWaitTime : 0);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void runTarget() {
        try {
            Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
            Method m = null;
            // getMethods also lists inherited public methods. If several match the name with two
            // parameters, the last one listed is used.
            for (Method x : c.getMethods())
                if (x.getName().equals(method) && x.getParameterCount() == 2) m = x;
            if (m == null) throw new NoSuchMethodException(c.getName() + "." + method);
            // A Class target means a static method, so the receiver is null; the array goes in as
            // the second argument.
            result = m.invoke(target instanceof Class ? null : target, this, params);
        } catch (InvocationTargetException e) {
            // A cause that is an Error, not an Exception, is kept wrapped in a RuntimeException.
            lastException = e.getCause() instanceof Exception ? (Exception) e.getCause() : new RuntimeException(e.getCause());
        } catch (Exception e) {
            lastException = e;
        } finally {
            // Runs on success and on failure, so the window always closes and start() can go on.
            stop();
        }
    }

    private void createDialog() {
        dialog = new JDialog((java.awt.Frame) null, title, true);
        // The window's close box does nothing; only stop() closes it.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        JLabel iconLabel = new JLabel(icon);
        caption.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        bar.setIndeterminate(true);
        dialog.getContentPane().add(caption, BorderLayout.NORTH);
        dialog.getContentPane().add(bar, BorderLayout.CENTER);
        // The icon counts only if setIcon was called before start().
        if (icon != null) dialog.getContentPane().add(iconLabel, BorderLayout.WEST);
        if (cancelable) {
            JButton cancel = new JButton("Abbrechen");
            // Only sets the flag; the task must poll isCancelled() and end by itself.
            cancel.addActionListener(e -> cancelled = true);
            dialog.getContentPane().add(cancel, BorderLayout.SOUTH);
        }
        dialog.setSize(420, icon == null ? 130 : 180);
        dialog.setLocationRelativeTo(null);
    }

    /** Closes the window. */
    @Override
    public void stop() {
        // No-op without a window (headless or without a dialog); otherwise queued, so the worker
        // may call it.
        if (dialog != null) SwingUtilities.invokeLater(() -> dialog.dispose());
    }

    public void setCaption(String text) {
        if (dialog != null) SwingUtilities.invokeLater(() -> caption.setText(text));
    }

    public void setProgressRange(int min, int max) {
        if (dialog != null) SwingUtilities.invokeLater(() -> {
            // An empty or reversed range, e.g. (0, 0), shows the bar as indeterminate.
            bar.setIndeterminate(max <= min);
            bar.setMinimum(min);
            bar.setMaximum(max);
        });
    }

    public void setProgressValue(int value) {
        progressValue = value;
        if (dialog != null) SwingUtilities.invokeLater(() -> bar.setValue(value));
    }

    public int getProgressValue() {
        return progressValue;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public Object getResult() {
        return result;
    }

    public Exception getLastException() {
        return lastException;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setCancelWaitTime(int millis) {
        this.cancelWaitTime = millis;
    }
}
