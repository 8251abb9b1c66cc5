/*
 * Stand-in for the product's notification popup: a small shell over its parent with the text, a
 * button for each action and a close button.
 */
package org.fenbevo.ui.dialogs;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class Notification {

    private final Shell parent;

    private final String title;

    private final String text;

    private final IAction[] actions;

    private final boolean showCloseButton;

    private final boolean closeOnAction;

    private boolean centerPopUp;

    private String groupId;

    private int duration = 5000;

    private Shell shell;

    private Label closeButton;

    public Notification(Shell parent, String text, IAction action, IAction secondAction,
            boolean centerPopUp, boolean showCloseButton, boolean closeOnAction, String groupId) {
        this(parent, null, text, action, secondAction, showCloseButton, closeOnAction);
        this.centerPopUp = centerPopUp;
        this.groupId = groupId;
    }

    public Notification(Shell parent, String title, String text, IAction action,
            IAction secondAction) {
        this(parent, title, text, action, secondAction, true, true);
    }

    private Notification(Shell parent, String title, String text, IAction action,
            IAction secondAction, boolean showCloseButton, boolean closeOnAction) {
        this.parent = parent;
        this.title = title;
        this.text = text;
        this.actions = new IAction[] { action, secondAction };
        this.showCloseButton = showCloseButton;
        this.closeOnAction = closeOnAction;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setCenterPopUp(boolean centerPopUp) {
        this.centerPopUp = centerPopUp;
    }

    /**
     * Milliseconds until the popup closes by itself; a negative value keeps it open.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void popUp() {
        open();
    }

    public void open() {
        shell = new Shell(parent, SWT.ON_TOP | SWT.TOOL);
        shell.setText(groupId == null ? "" : groupId); //$NON-NLS-1$
        shell.setLayout(new GridLayout(2, false));
        Composite body = new Composite(shell, SWT.NONE);
        body.setLayout(new GridLayout());
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (String line : new String[] { title, text }) {
            if (line != null) {
                Label label = new Label(body, SWT.WRAP);
                label.setText(line);
                GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
                data.widthHint = 320;
                label.setLayoutData(data);
            }
        }
        if (showCloseButton) {
            closeButton = new Label(shell, SWT.NONE);
            closeButton.setText("\u00d7"); //$NON-NLS-1$
            closeButton.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, false, false));
            closeButton.addListener(SWT.MouseUp, new Listener() {
                public void handleEvent(Event event) {
                    closeLater();
                }
            });
        }
        for (final IAction action : actions) {
            if (action == null)
                continue;
            Button button = new Button(body, SWT.PUSH);
            button.setText(action.getText());
            button.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    action.run();
                    if (closeOnAction)
                        closeLater();
                }
            });
        }
        shell.pack();
        Rectangle area = parent.getBounds();
        Point size = shell.getSize();
        if (centerPopUp)
            shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
        else
            shell.setLocation(area.x + area.width - size.x - 10, area.y + area.height - size.y - 10);
        shell.open();
        if (duration > 0) {
            shell.getDisplay().timerExec(duration, new Runnable() {
                public void run() {
                    close();
                }
            });
        }
    }

    public void setCloseButtonListener(int eventType, Listener listener) {
        if (closeButton != null && !closeButton.isDisposed())
            closeButton.addListener(eventType, listener);
    }

    private void close() {
        if (shell != null && !shell.isDisposed())
            shell.dispose();
    }

    /**
     * Closes after the listeners of the current event have run.
     */
    private void closeLater() {
        shell.getDisplay().asyncExec(new Runnable() {
            public void run() {
                close();
            }
        });
    }

}
