/*
 * Shows a modal dialog that edits two string entries, "TimeSmilesInMyHand" and
 * "WalkingInTheMorning", directly inside a caller-supplied Properties object. The window is built
 * in order: a banner stack that swaps between an information page and a warning page, a separator,
 * then the two text fields. Every edit writes through to the map, clears the warning and
 * re-evaluates the buttons: OK needs both entries, and the optional Clear button needs at least
 * one. Clear removes both entries after confirmation and closes with the CLEARED return code; OK
 * and Cancel keep the standard Dialog behaviour.
 */
package net.fenbevo.verify.ui.internal;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import net.fenbevo.verify.internal.Messages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.fenbevo.ui.resources.FontUtils;
import org.fenbevo.ui.viewers.SWTUtils;

public class LicenseKeyInputDialog extends Dialog {

    private static final String ICON_VALID = "icons/valid.png";

    /**
     * Serves both as the id of the Clear button and, through CLEARED, as the return code set when
     * the dialog closes after a confirmed clear.
     */
    private static final int CLEAR_ID = 1024;

    public static final int CLEARED = CLEAR_ID;

    /**
     * The caller's map itself, not a copy: text edits and clears change it while the dialog is
     * open, so getData and the caller see the same object.
     */
    private Properties data;

    private int requiredStatus;

    /**
     * Only its code bits are read, in getDialogMessage, to pick the banner text.
     */
    private IStatus validity;

    private boolean sheet;

    /**
     * Kept in a field so a message set before the widgets exist is applied later, when
     * createMessageArea calls setErrorMessage again.
     */
    private String errorMessage = null;

    /**
     * The two banner pages share one StackLayout parent; messageArea holds the information text
     * and errorMessageArea the warning.
     */
    private Composite messageArea;

    private Composite errorMessageArea;

    private Label errorLabel;

    /**
     * Show clear button in button bar.
     */
    private boolean showClear;

    /**
     * data must not be null (Assert fails otherwise); with sheet true the SWT.SHEET style is added
     * before the shell is created, so it takes effect.
     */
    public LicenseKeyInputDialog(Shell parentShell, Properties data,
            int requiredStatus, IStatus validity, boolean sheet,
            boolean showClear) {
        super(parentShell);
        Assert.isNotNull(data);
        this.data = data;
        this.validity = validity;
        this.requiredStatus = requiredStatus;
        this.sheet = sheet;
        this.showClear = showClear;
        if (sheet)
            setShellStyle(getShellStyle() | SWT.SHEET);
    }

    public Properties getData() {
        return data;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        // Before createMessageArea runs, or after the dialog is disposed, only the field is
        // updated.
        if (errorLabel == null || errorLabel.isDisposed())
            return;
        Composite stack = messageArea.getParent();
        StackLayout layout = (StackLayout) stack.getLayout();
        // A null message brings back the information page; any other text is placed in the warning
        // label and that page is raised, and stack.layout() repaints the swap.
        if (errorMessage == null) {
            layout.topControl = messageArea;
            messageArea.setVisible(true);
            errorMessageArea.setVisible(false);
        } else {
            errorLabel.setText(errorMessage);
            layout.topControl = errorMessageArea;
            messageArea.setVisible(false);
            errorMessageArea.setVisible(true);
        }
        stack.layout();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // A sheet reuses the parent window's title, since it is attached to that window; a free
        // dialog uses its own title message.
        if (sheet) {
            newShell.setText(getParentShell().getText());
        } else {
            newShell.setText(Messages.LicenseInputDialog_windowTitle);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // The banner and separator go into parent before super.createDialogArea, so they sit above
        // the standard dialog-area composite that holds the inputs.
        createMessageArea(parent);
        new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        Composite composite = (Composite)super.createDialogArea(parent);
        createInputs(composite);
        return composite;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        // The buttons exist only after super.createContents has built the button bar, so their
        // enabled state can be set only at this point.
        Control contents = super.createContents(parent);
        updateButtonStatus();
        return contents;
    }

    private void createMessageArea(Composite parent) {
        Composite messageStack = new Composite(parent, SWT.NONE);
        StackLayout layout = new StackLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        messageStack.setLayout(layout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        // The 480-pixel width hint sets the width the wrapping banner labels break at.
        gridData.widthHint = 480;
        gridData.heightHint = SWT.DEFAULT;
        messageStack.setLayoutData(gridData);
        // When the Clear button is shown the stack uses the info background, and the information
        // page copies it; the warning page keeps the list background from createMessagePage.
        if (showClear)
            messageStack.setBackground(parent.getDisplay().getSystemColor(
                    SWT.COLOR_INFO_BACKGROUND));
        else
            messageStack.setBackground(parent.getDisplay().getSystemColor(
                    SWT.COLOR_LIST_BACKGROUND));
        messageArea = createMessagePage(messageStack);
        messageArea.setBackground(messageStack.getBackground());
        createMessageIcon(messageArea, SWT.ICON_INFORMATION);
        createMessageLabel(messageArea, getDialogMessage());
        errorMessageArea = createMessagePage(messageStack);
        createMessageIcon(errorMessageArea, SWT.ICON_WARNING);
        errorLabel = createMessageLabel(errorMessageArea, errorMessage);
        // Applies any message set before the widgets existed, choosing the page to show first.
        setErrorMessage(errorMessage);
    }

    private Composite createMessagePage(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 15;
        gridLayout.marginHeight = 10;
        gridLayout.verticalSpacing = 5;
        gridLayout.horizontalSpacing = 10;
        composite.setLayout(gridLayout);
        composite.setBackground(parent.getDisplay().getSystemColor(
                SWT.COLOR_LIST_BACKGROUND));
        return composite;
    }

    private Label createMessageIcon(Composite parent, int image) {
        Label icon = new Label(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
        gridData.widthHint = SWT.DEFAULT;
        gridData.heightHint = SWT.DEFAULT;
        icon.setLayoutData(gridData);
        icon.setBackground(parent.getBackground());
        // The image comes from setImage, which depends on showClear.
        setImage(icon, parent);
        return icon;
    }

    private Label createMessageLabel(Composite parent, String message) {
        Label label = new Label(parent, SWT.WRAP);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        gridData.widthHint = SWT.DEFAULT;
        gridData.heightHint = SWT.DEFAULT;
        label.setLayoutData(gridData);
        label.setBackground(parent.getBackground());
        label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        // Uses the default font one size smaller.
        label.setFont(FontUtils.getRelativeHeight(
                JFaceResources.DEFAULT_FONT, -1));
        if (message != null)
            label.setText(message);
        return label;
    }

    private void createInputs(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.horizontalSpacing = 5;
        layout.verticalSpacing = 10;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createInputLabel(composite, Messages.LicenseKeyInputDialog_License_label);
        // The first entry is a single-line field with no font scaling (height and font size -1);
        // the second wraps, is 130 pixels tall and starts at font size 12 with shrink-to-fit.
        createInput(composite, "TimeSmilesInMyHand", false, -1, -1);
        createInputLabel(composite, Messages.LicenseKeyInputDialog_LicenseKey_label);
        createInput(composite, "WalkingInTheMorning", true, 130, 12);
    }

    /**
     * Finds the largest size, from defaultFontSize down, at which the placeholder block fits in
     * maxWidth by maxHeight, measuring with a throwaway GC. Example: a 12 that is too wide becomes
     * 11, which is measured again, and so on. If nothing fits, the loop stops with 0. It never
     * returns more than defaultFontSize.
     */
    private int calcFontSize(int defaultFontSize, int maxWidth, int maxHeight) {
        int fontSize = defaultFontSize;
        GC gc = new GC(getShell());
        try {
            Point size = null;
            while(size == null && fontSize > 0) {
                gc.setFont(FontUtils.getNewHeight(
                        JFaceResources.DEFAULT_FONT, fontSize));
                // SWT.DRAW_DELIMITER makes the line separators count, so the extent covers all 7
                // lines, not a single long line.
                size = gc.textExtent(getPlaceholderText(), SWT.DRAW_DELIMITER);
                if(size.x > maxWidth || size.y > maxHeight) {
                    fontSize--;
                    size = null;
                }
            }
            return fontSize;
        }
        finally {
            // The GC holds a native resource and is released even if measuring throws.
            gc.dispose();
        }
    }

    private Control createInputLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, false, false));
        label.setFont(FontUtils.getBold(JFaceResources.DEFAULT_FONT));
        return label;
    }

    /**
     * Builds one field bound to propName: the initial text comes from data, and every change
     * writes back to data under the same key.
     */
    private Control createInput(Composite parent, final String propName,
            boolean wrap, int height, final int fontSize) {
        int style = SWT.BORDER;
        if (wrap) {
            style |= SWT.WRAP;
        } else {
            style |= SWT.SINGLE;
        }
        final Text input = new Text(parent, style);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        // The field is at least 320 pixels wide, which, with the fill alignment, keeps the key
        // field from collapsing.
        gridData.minimumWidth = 320;
        gridData.widthHint = 320;
        gridData.heightHint = height;
        input.setLayoutData(gridData);
        String initValue = data.getProperty(propName);
        if (initValue != null) {
            input.setText(initValue);
        }
        // Font scaling applies only when fontSize is positive, so the single-line field keeps the
        // default font.
        if (fontSize > 0) {
            input.setFont(FontUtils.getNewHeight(
                    JFaceResources.DEFAULT_FONT, fontSize));
            input.addListener(SWT.Resize, new Listener() {
                public void handleEvent(Event event) {
                    Rectangle area = input.getClientArea();
                    // Leaves a 10-pixel margin on each axis; for a 330-by-130 client area the
                    // placeholder must fit in 320 by 120.
                    int newFontSize = calcFontSize(fontSize,
                            area.width - 10,
                            area.height - 10);
                    // The font is replaced only when a smaller size was needed; calcFontSize never
                    // returns more than fontSize.
                    if(newFontSize != fontSize) {
                        input.setFont(FontUtils.getNewHeight(
                                JFaceResources.DEFAULT_FONT, newFontSize));
                    }
                }
            });
        }
        input.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Any edit clears the warning banner before the data and buttons are updated.
                setErrorMessage(null);
                String value = ((Text) e.widget).getText();
                data.setProperty(propName, value);
                updateButtonStatus();
            }
        });
        if (wrap) {
            // Enter in the multi-line key field submits the dialog
            input.addListener(SWT.KeyDown, new Listener() {
                public void handleEvent(Event event) {
                    if (SWTUtils.matchKey(event.stateMask, event.keyCode, 0,
                        SWT.CR)) {
                        // buttonPressed(OK) runs the normal OK path, which sets the return code
                        // and closes; doit = false keeps the key out of the text.
                        buttonPressed(OK);
                        event.doit = false;
                    }
                }
            });
        }
        return input;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // A two-column wrapper puts a left-aligned bar, holding Clear when shown, beside the
        // standard right-hand bar from super.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        composite.setLayout(layout);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        layoutData.widthHint = SWT.DEFAULT;
        layoutData.heightHint = SWT.DEFAULT;
        composite.setLayoutData(layoutData);

        Composite leftBar = new Composite(composite, SWT.NONE);
        GridLayout leftLayout = new GridLayout();
        // Starts at 0 columns because Dialog.createButton adds a column to the parent's GridLayout
        // for each button it creates.
        leftLayout.numColumns = 0;
        leftLayout.makeColumnsEqualWidth = true;
        leftLayout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        leftLayout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        leftLayout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        leftLayout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        leftBar.setLayout(leftLayout);
        GridData leftLayoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        leftLayoutData.widthHint = SWT.DEFAULT;
        leftLayoutData.heightHint = SWT.DEFAULT;
        leftBar.setLayoutData(leftLayoutData);
        leftBar.setFont(parent.getFont());
        createButtonsFroLeftButtonBar(leftBar);

        // super.createButtonBar creates the standard OK and Cancel buttons.
        Composite buttonBar = (Composite)super.createButtonBar(composite);

        Control[] cons = buttonBar.getChildren();
        // The relabelling relies on the bar having exactly two children, first OK and then Cancel;
        // any other layout keeps the default labels.
        if(cons.length == 2) {
            Button ok = (Button) cons[0];
            Button cancel = (Button) cons[1];
            // With Clear shown, OK keeps its default label; Cancel is always relabelled.
            if(!showClear) {
            ok.setText(Messages.LicenseKeyInputDialog_VerifyButton_Text);
            }
            cancel.setText(Messages.LicenseKeyInputDialog_BackButton_Text);
        }
        return buttonBar;
    }

    protected void createButtonsFroLeftButtonBar(Composite parent) {
        if(showClear) {
            createButton(parent, CLEAR_ID, Messages.LicenseKeyInputDialog_Clear_buttonText, false);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Clear is handled here because Dialog's buttonPressed only knows the OK and Cancel ids.
        if(CLEAR_ID == buttonId) {
            clearPressed();
        }
        else {
            super.buttonPressed(buttonId);
        }
    }

    private void clearPressed() {
        // If the confirmation is declined, the data and the dialog stay as they were.
        if(MessageDialog.openConfirm(getShell(), Messages.LicenseKeyInputDialog_ClearDialog_title, Messages.LicenseKeyInputDialog_ClearDialog_message)) {
            data.remove("TimeSmilesInMyHand");
            data.remove("WalkingInTheMorning");
            // CLEARED must be set before close(), since the return code is what the caller reads
            // after open returns.
            setReturnCode(CLEARED);
            close();
        }
    }

    private void updateButtonStatus() {
        // getButton returns null for ids never created, such as Clear when showClear is false, and
        // before the button bar exists, hence the null checks.
        Button button = getButton(OK);
        if(button != null && !button.isDisposed()) {
            button.setEnabled(canFinish());
        }
        button = getButton(CLEAR_ID);
        if(button != null && !button.isDisposed()) {
            // Clear stays enabled while either entry still has a value; OK needs both, through
            // canFinish.
            button.setEnabled(hasValue("WalkingInTheMorning")
                || hasValue("TimeSmilesInMyHand"));
        }
    }

    private boolean canFinish() {
        if (hasValue("TimeSmilesInMyHand")
                && hasValue("WalkingInTheMorning"))
            return true;
        return false;
    }

    /**
     * Null and the empty string both count as missing; text made only of spaces counts as a value.
     */
    private boolean hasValue(String propName) {
        String value = data.getProperty(propName);
        if (value == null || "".equals(value))
            return false;
        return true;
    }

    private String getDialogMessage() {
        String plan;
        // A missing system property gives an empty string, so NLS.bind never receives null.
        String brandingVersion = System.getProperty(
                "org.fenbevo.product.brandingVersion", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // Tests the code bit by bit: code 6 has the 2 bit and takes the first branch; code 4 takes
        // the second; code 0 falls through to the generic message with "Pro/Plus".
        if ((validity.getCode() & 2) != 0)
            plan = NLS.bind(Messages.LicenseInputDialog_LicenseName_FenbeVoProLicense, brandingVersion);
        else if ((validity.getCode() & 4) != 0
                && (validity.getCode() & 2) == 0)
            plan = NLS.bind(
                    Messages.LicenseInputDialog_LicenseName_FenbeVoPlusLicense,
                    brandingVersion);
        else {
            plan = "Pro/Plus"; //$NON-NLS-1$
            // The generic message returns early with the version only; the two named branches
            // instead report the licensee.
            return NLS.bind(Messages.LicenseKeyInputDialog_DialogMessage,
                    plan,
                    brandingVersion);
        }
        return NLS.bind(
                Messages.LicenseInputDialog_LicensedMessage,
                    plan,
                    getLicenseTo() == null ? Messages.LicenseInputDialog_UnknownLicensee
                        : getLicenseTo());
    }

    /**
     * Built once and shared by every instance; only calcFontSize reads it.
     */
    private static String placeholderText = null;

    /**
     * Synchronized on the class so concurrent first calls build the string only once.
     */
    private synchronized static String getPlaceholderText() {
        if(placeholderText == null) {
            StringBuilder sb = new StringBuilder(315);

            // Builds 7 lines of 9 five-character groups joined by 8 dashes, so each line is 45 + 8
            // = 53 characters plus the platform line separator.
            for (int i = 0; i < 7; i++) {
                for(int j = 0; j < 9; j++) {
                    if(j > 0) {
                        sb.append('-');
                    }
                    sb.append("XXXXX");
                }
                sb.append(System.getProperty("line.separator"));
            }
            placeholderText = sb.toString();
        }
        return placeholderText;
    }

    private void setImage(Label imageLabel, Composite parent) {
        // The bundle icon is tried only when Clear is shown; if the entry is missing or cannot be
        // read, the system information icon is used.
        if (showClear) {
            URL url = Platform.getBundle("net.fenbevo.verify")
                    .getEntry(ICON_VALID);
            if (url != null) {
                try {
                    imageLabel.setImage(new Image(null, url.openStream()));
                    return;
                } catch (IOException e) {
                    //do nothing.
                }
            }
        }
        imageLabel.setImage(parent.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
    }

    /**
     * The licensee shown in the banner is the current "TimeSmilesInMyHand" entry, which is the
     * value the first input field edits.
     */
    private String getLicenseTo() {
        return data.getProperty("TimeSmilesInMyHand");
    }
}
