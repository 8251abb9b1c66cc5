/*
 * Stand-in for the product's sign-in dialog: asks for an e-mail and a password and, on OK, signs
 * the account in locally with a new token. No sign-in service is asked.
 */
package net.fenbevo.ui.internal.auth;

import java.util.UUID;

import net.fenbevo.core.IAccount;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AuthenticationDialog extends Dialog {

    private final IAccount account;

    private final String message;

    private String errorMessage;

    private Text userInput;

    private Text passwordInput;

    public AuthenticationDialog(Shell parentShell, IAccount account, String message) {
        super(parentShell);
        this.account = account;
        this.message = message;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Sign In"); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(2, false));
        for (String text : new String[] { message, errorMessage }) {
            if (text != null) {
                Label label = new Label(composite, SWT.WRAP);
                label.setText(text);
                label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            }
        }
        new Label(composite, SWT.NONE).setText("E-mail:"); //$NON-NLS-1$
        userInput = createInput(composite, SWT.BORDER);
        new Label(composite, SWT.NONE).setText("Password:"); //$NON-NLS-1$
        passwordInput = createInput(composite, SWT.BORDER | SWT.PASSWORD);
        return composite;
    }

    private Text createInput(Composite parent, int style) {
        Text input = new Text(parent, style);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 240;
        input.setLayoutData(data);
        input.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                getButton(IDialogConstants.OK_ID).setEnabled(!"".equals(userInput.getText()) //$NON-NLS-1$
                        && !"".equals(passwordInput.getText())); //$NON-NLS-1$
            }
        });
        return input;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    @Override
    protected void okPressed() {
        account.setProperty("user", userInput.getText()); //$NON-NLS-1$
        account.setProperty("token", UUID.randomUUID().toString()); //$NON-NLS-1$
        super.okPressed();
    }

}
