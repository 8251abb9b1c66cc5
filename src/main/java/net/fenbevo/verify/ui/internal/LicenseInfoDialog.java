/*
 * Shows a blocking license dialog with a message banner, two purchase choices side by side, and
 * links to enter or view a license and to subscribe. The banner's wording, icon and background
 * depend on the startup and update flags and on the requiredStatus and currentStatus bit masks.
 * createDialogArea builds the parts in order, and each choice column is registered in
 * licenseGroups under its tier bit (4 or 2) so columns whose bit is missing from requiredStatus
 * can be greyed out. Buy buttons open a purchase page and leave the dialog open. The two links
 * close it with OK and record 6 or 1 for getTargetStatus; any other close leaves CANCEL.
 */
package net.fenbevo.verify.ui.internal;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenbevo.signin.FenbeVoNet;
import net.fenbevo.verify.internal.Messages;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.AbstractHyperlink;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.osgi.framework.Bundle;
import org.fenbevo.core.net.util.LinkUtils;
import org.fenbevo.ui.resources.FontUtils;

public class LicenseInfoDialog extends Dialog {

    /**
     * Path of the icon inside the bundle, resolved in setImage.
     */
    private static final String ICON_VALID = "icons/valid.png"; //$NON-NLS-1$

    /**
     * Data key under which a label's custom foreground is stored, so updateEnablement can restore
     * it when the label is enabled again.
     */
    private static final String DEFAULT_COLOR_KEY = "net.fenbevo.verify.ActivateProDialog.defaultColor"; //$NON-NLS-1$

    /**
     * Bit mask of tiers that satisfy the request; it picks the message wording and decides which
     * choice columns stay enabled.
     */
    private int requiredStatus;

    /**
     * Bit mask of the current license; bits 2, 1 and 4 pick the license name in the update
     * message, and any of the low three bits set together with an overlap with requiredStatus
     * gives the banner its info colour and valid icon.
     */
    private int currentStatus;

    private String actionName;

    private boolean startup;

    private boolean update;

    /**
     * Stays 0 unless one of the two links is activated, which stores 6 or 1 here.
     */
    private int targetStatus = 0;

    /**
     * Shown in the update message; null is replaced by the unknown-licensee text.
     */
    private String licensedTo;

    private Map<Integer, Control> licenseGroups = new HashMap<Integer, Control>();

    /**
     * The return code is preset to CANCEL so that closing by the window frame or the Close button
     * reports CANCEL; only targetSelected switches it to OK, and because open() blocks, callers
     * can read getTargetStatus right after it returns.
     */
    public LicenseInfoDialog(Shell parentShell, String actionName,
            int requiredStatus, int currentStatus, boolean startup,
            boolean update, String licensedTo) {
        super(parentShell);
        this.actionName = actionName;
        this.requiredStatus = requiredStatus;
        this.currentStatus = currentStatus;
        this.startup = startup;
        this.update = update;
        this.licensedTo = licensedTo;
        setBlockOnOpen(true);
        setReturnCode(Window.CANCEL);
    }

    /**
     * Builds the message shown at the top of the dialog.
     */
    private String getMessage() {
        String message = ""; //$NON-NLS-1$
        // Precedence runs startup, then update, then a non-empty action name, then the generic
        // on-demand text chosen only from requiredStatus.
        if (startup) {
            message = Messages.LicenseInputDialog_StartupMessage;
        } else if (update) {
            String licenseName = null;
            String version = System.getProperty(
                    "org.fenbevo.product.brandingVersion", ""); //$NON-NLS-1$ //$NON-NLS-2$
            // Bits are tested in the order 2, 1, 4, so currentStatus 6 names the bit-2 license;
            // with none of the three set, the plain update message is used.
            if ((currentStatus & 2) != 0) {
                licenseName = NLS.bind(
                        Messages.LicenseInputDialog_LicenseName_FenbeVoProLicense,
                        version);
            } else if ((currentStatus & 1) != 0) {
                licenseName = Messages.LicenseInputDialog_LicenseName_FenbeVoProSubscription;
            } else if ((currentStatus & 4) != 0) {
                licenseName = NLS.bind(
                        Messages.LicenseInputDialog_LicenseName_FenbeVoPlusLicense,
                        version);
            }
            if (licenseName == null) {
                message = Messages.LicenseInputDialog_UpdateMessage;
            } else {
                message = NLS.bind(
                        Messages.LicenseInputDialog_LicensedMessage,
                        licenseName,
                        (licensedTo == null
                                ? Messages.LicenseInputDialog_UnknownLicensee
                                : licensedTo));
            }
        } else if (actionName != null && !"".equals(actionName)) { //$NON-NLS-1$
            // Capitalizes the first letter, e.g. "export" becomes "Export"; the field itself is
            // overwritten, so calling again leaves it unchanged.
            actionName = new StringBuilder(
                    actionName.substring(0, 1).toUpperCase())
                            .append(actionName.substring(1)).toString();
            // A requiredStatus without bit 4 gets the Pro-only wording; e.g. 2 selects the Pro
            // action message, while 6 selects the general one.
            if ((this.requiredStatus & 4) == 0) {
                message = NLS.bind(
                        Messages.LicenseInputDialog_OnDemandProActionMessage,
                        actionName);
            } else {
                message = NLS.bind(
                        Messages.LicenseInputDialog_OnDemandActionMessage,
                        actionName);
            }
        } else {
            if ((this.requiredStatus & 4) == 0) {
                message = Messages.LicenseInputDialog_OnDemandProMessage;
            } else {
                message = Messages.LicenseInputDialog_OnDemandMessage;
            }
        }
        return message;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.LicenseInputDialog_windowTitle);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The banner and separator go straight into parent, ahead of the margined composite that
        // super.createDialogArea creates, so they sit outside its margins and span the full width.
        createMessageArea(parent);
        new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL)
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        createLicenseChoiceArea(dialogArea);
        createLicenseInfoArea(dialogArea);
        createSubscriptionArea(dialogArea);
        return dialogArea;
    }

    private void createMessageArea(Composite parent) {
        Composite messageArea = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 15;
        layout.marginHeight = 15;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 10;
        messageArea.setLayout(layout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        messageArea.setLayoutData(gridData);
        // Example: currentStatus 2 with requiredStatus 6 gives 2 & 6 = 2, so the info background
        // is used; currentStatus 4 with requiredStatus 2 gives 0, so the list background is used.
        // setImage applies the same test.
        if ((currentStatus & 7) != 0
                && (requiredStatus & currentStatus) != 0) {
            messageArea.setBackground(
                    parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        } else {
            messageArea.setBackground(
                    parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        }
        Label imageLabel = new Label(messageArea, SWT.NONE);
        imageLabel.setLayoutData(
                new GridData(SWT.CENTER, SWT.CENTER, false, true));
        // The icon and text labels copy the banner background so they do not show the default
        // colour on top of it.
        setImage(imageLabel, parent);
        imageLabel.setBackground(messageArea.getBackground());
        Label textLabel = new Label(messageArea, SWT.WRAP);
        textLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        ((GridData) textLabel.getLayoutData()).widthHint = 400;
        textLabel.setText(getMessage());
        textLabel.setBackground(messageArea.getBackground());
        textLabel.setFont(
                FontUtils.getRelativeHeight(
                        JFaceResources.DEFAULT_FONT, -1));
    }

    protected void createLicenseChoiceArea(Composite parent) {
        Composite groupArea = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        groupArea.setLayout(layout);
        groupArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Collects only each choice's description composite, so the two descriptions can be given
        // equal sizes afterwards.
        List<Control> choices = new ArrayList<Control>();
        String version = System.getProperty("org.fenbevo.product.brandingVersion", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // Tier 4, the separator and tier 2 exactly fill the three grid columns, in that order from
        // left to right.
        createLicenseChoice(groupArea, 4,
                NLS.bind(Messages.LicenseInputDialog_PlusFeatureTitle, version),
                false, Messages.LicenseInputDialog_PlusFeatureList, choices,
                Messages.LicenseInputDialog_BuyButton_text, new Runnable() {
                    public void run() {
                        buyPlusLicense();
                    }
                });
        createLicenseSeparator(groupArea);
        createLicenseChoice(groupArea, 2,
                NLS.bind(Messages.LicenseInputDialog_ProFeatureTitle, version),
                true, Messages.LicenseInputDialog_ProFeatureList, choices,
                Messages.LicenseInputDialog_BuyButton_text, new Runnable() {
                    public void run() {
                        buyProLicense();
                    }
                });

        // Both descriptions get the largest preferred width and height as hint and minimum; e.g.
        // sizes 180x90 and 220x120 give both 220x120, so the buy buttons below line up.
        int maxWidth = 0;
        int maxHeight = 0;
        for (Control choice : choices) {
            Point size = choice.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            maxWidth = Math.max(maxWidth, size.x);
            maxHeight = Math.max(maxHeight, size.y);
        }
        for (Control choice : choices) {
            GridData gd = (GridData) choice.getLayoutData();
            gd.widthHint = maxWidth;
            gd.minimumWidth = maxWidth;
            gd.heightHint = maxHeight;
            gd.minimumHeight = maxHeight;
        }

        // Has to run after both choices are registered in licenseGroups; a column added later
        // would keep its default enabled state.
        updateLicenseGroups(requiredStatus);
    }

    /**
     * Builds one column of title, description lines and buy button, and registers it in
     * licenseGroups under target, replacing any earlier column with the same key.
     */
    private Control createLicenseChoice(Composite parent, int target,
            String title, boolean center, String description,
            List<Control> choices, String buttonName,
            final Runnable buttonExecute) {
        Composite groupArea = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 40;
        layout.marginHeight = 5;
        layout.verticalSpacing = 5;
        layout.horizontalSpacing = 5;
        groupArea.setLayout(layout);
        groupArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite titleArea = new Composite(groupArea, SWT.NONE);
        layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 2;
        layout.horizontalSpacing = 0;
        titleArea.setLayout(layout);
        titleArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // The first title line is bold and one step larger, the second two steps smaller; lines
        // after the second are not shown.
        String[] titles = title.split("\n"); //$NON-NLS-1$
        Label label = new Label(titleArea, SWT.CENTER);
        label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        label.setText(titles[0]);
        label.setFont(FontUtils.getBoldRelative(
                JFaceResources.DEFAULT_FONT, 1));
        // The center flag only colours the titles red and stores that colour under
        // DEFAULT_COLOR_KEY; alignment is the same either way.
        if (center) {
            Color color = label.getDisplay().getSystemColor(SWT.COLOR_RED);
            label.setForeground(color);
            label.setData(DEFAULT_COLOR_KEY, color);
        }

        if (titles.length > 1) {
            label = new Label(titleArea, SWT.CENTER);
            label.setText(titles[1]);
            label.setLayoutData(
                    new GridData(SWT.CENTER, SWT.CENTER, true, false));
            label.setFont(FontUtils
                    .getRelativeHeight(JFaceResources.DEFAULT_FONT, -2));
            if (center) {
                Color color2 = label.getDisplay()
                        .getSystemColor(SWT.COLOR_RED);
                label.setForeground(color2);
                label.setData(DEFAULT_COLOR_KEY, color2);
            }
        }

        Composite descriptionArea = new Composite(groupArea, SWT.NONE);
        descriptionArea.setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true));
        layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 15;
        layout.marginBottom = 5;
        layout.verticalSpacing = 5;
        layout.horizontalSpacing = 5;
        descriptionArea.setLayout(layout);
        choices.add(descriptionArea);

        Font font = FontUtils.getRelativeHeight(
                JFaceResources.DEFAULT_FONT, -2);
        // Each newline-separated line becomes its own centred label in the smaller shared font.
        String[] items = description.split("\n"); //$NON-NLS-1$
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            label = new Label(descriptionArea, SWT.CENTER);
            label.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
            label.setText(item);
            label.setFont(font);
        }

        Composite buyButtonArea = new Composite(groupArea, SWT.NONE);
        layout = new GridLayout(1, false);
        layout.marginWidth = 5;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        buyButtonArea.setLayout(layout);
        buyButtonArea
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // The button is held at 120 pixels minimum, so a short label does not shrink it.
        Button button = new Button(buyButtonArea, SWT.PUSH);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ((GridData) button.getLayoutData()).minimumWidth = 120;
        ((GridData) button.getLayoutData()).widthHint = 120;
        button.setText(buttonName);
        // Runs the purchase action only; the dialog stays open and its return code is unchanged.
        button.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                buttonExecute.run();
            }
        });

        // The whole column is registered, so updateEnablement reaches its labels and the button.
        licenseGroups.put(target, groupArea);
        return groupArea;
    }

    private void createLicenseSeparator(Composite parent) {
        Composite separatorComposite = new Composite(parent, SWT.NONE);
        separatorComposite
                .setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 3;
        layout.marginHeight = 20;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        separatorComposite.setLayout(layout);
        Label label = new Label(separatorComposite,
                SWT.SEPARATOR | SWT.VERTICAL);
        label.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
    }

    /**
     * OK is set before close so that open() returns OK, and targetStatus is readable through
     * getTargetStatus once it has.
     */
    private void targetSelected(int target) {
        this.targetStatus = target;

        setReturnCode(Window.OK);
        close();
    }

    public int getTargetStatus() {
        return this.targetStatus;
    }

    /**
     * Adds an asterisk and a small grey link that opens the language-specific more-info page
     * through gotoURL.
     */
    private void createMoreInfoArea(Composite parent) {
        Composite infoArea = new Composite(parent, SWT.NONE);
        infoArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginTop = 15;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 3;
        infoArea.setLayout(layout);

        Label label = new Label(infoArea, SWT.NONE);
        label.setLayoutData(
                new GridData(SWT.BEGINNING, SWT.CENTER, false, true));
        label.setText("*"); //$NON-NLS-1$
        label.setForeground(
                label.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        label.setFont(FontUtils
                .getRelativeHeight(JFaceResources.DEFAULT_FONT, -2));

        Hyperlink link = new Hyperlink(infoArea, SWT.NONE);
        link.setLayoutData(
                new GridData(SWT.BEGINNING, SWT.CENTER, false, true));
        link.setText(
                Messages.LicenseInputDialog_MoreInfoLink_text);
        link.setForeground(
                link.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        link.setFont(FontUtils
                .getRelativeHeight(JFaceResources.DEFAULT_FONT, -2));
        link.setUnderlined(true);
        link.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                FenbeVoNet.gotoURL(true,
                        LinkUtils.getLinkByLanguage(true, true,
                                "/fenbevo/buy/moreinfo/"), //$NON-NLS-1$
                        new Object[0]);
            }
        });
    }

    private void createLicenseInfoArea(Composite parent) {
        Composite choiceArea = new Composite(parent, SWT.NONE);
        choiceArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginTop = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        choiceArea.setLayout(layout);

        Hyperlink link = new Hyperlink(choiceArea, SWT.NONE);
        try {
            // Reflection clears the private paintFocus flag of AbstractHyperlink so this link
            // draws no focus rectangle.
            Field f = AbstractHyperlink.class.getDeclaredField("paintFocus"); //$NON-NLS-1$
            f.setAccessible(true);
            f.set(link, false);
        } catch (Throwable t) {
            // Ignored: the focus rectangle is then painted as usual
        }
        link.setLayoutData(
                new GridData(SWT.CENTER, SWT.CENTER, true, true));
        // Without bit 4 and bit 2 the link offers license entry; e.g. currentStatus 1 shows the
        // enter text, while 2 or 4 shows the view/change text.
        if ((currentStatus & 4) == 0 &&
                (currentStatus & 2) == 0) {
            link.setText(
                    Messages.LicenseInfoDialog_EnterLicenseLink_Text);
        } else {
            link.setText(
                    Messages.LicenseInfoDialog_ViewChangeLink_Text);
        }
        link.setForeground(
                link.getDisplay().getSystemColor(SWT.COLOR_BLUE));
        link.setFont(FontUtils
                .getRelativeHeight(JFaceResources.DEFAULT_FONT, 1));
        link.setUnderlined(true);
        link.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                // Target 6 is bits 2 and 4 combined.
                targetSelected(6);
            }
        });
    }

    private void createSubscriptionArea(Composite parent) {
        Composite subscriptionArea = new Composite(parent, SWT.NONE);
        subscriptionArea
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        // The 30-pixel top margin keeps the subscription link apart from the license link above.
        layout.marginTop = 30;
        layout.marginBottom = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        subscriptionArea.setLayout(layout);

        Hyperlink link = new Hyperlink(subscriptionArea, SWT.NONE);
        link.setLayoutData(
                new GridData(SWT.BEGINNING, SWT.CENTER, false, true));
        link.setText(
                Messages.LicenseInfoDialog_SubscriptionLink_Text);
        link.setForeground(
                link.getDisplay().getSystemColor(SWT.COLOR_BLUE));
        link.setFont(FontUtils
                .getRelativeHeight(JFaceResources.DEFAULT_FONT, -1));
        link.setUnderlined(true);
        link.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                // Target 1 is the single bit that getMessage treats as the subscription.
                targetSelected(1);
            }
        });
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // The only button uses CANCEL_ID, so it never yields OK; its label is Close when the
        // dialog was opened at startup or for an update, or when any of the low three current bits
        // is set, and Cancel otherwise.
        Button closeButton = createButton(parent, IDialogConstants.CANCEL_ID,
                ((update || startup || (currentStatus
                        & 7) != 0))
                                ? IDialogConstants.CLOSE_LABEL
                                : IDialogConstants.CANCEL_LABEL,
                false);
        closeButton.setFocus();
    }

    private void updateLicenseGroups(int requiredStatus) {
        // A column is enabled when its key shares a bit with requiredStatus: with 2, the tier-2
        // column is enabled and the tier-4 one greyed; with 6, both are enabled.
        Integer[] keys = licenseGroups.keySet()
                .toArray(new Integer[licenseGroups.size()]);
        for (int i = 0; i < keys.length; i++) {
            Integer target = keys[i];
            updateEnablement(licenseGroups.get(target),
                    (requiredStatus & target.intValue()) != 0);
        }
    }

    /**
     * Recurses through the whole subtree so every child follows the column's state; labels are
     * also recoloured, grey when disabled and their stored colour when enabled, where a null
     * colour makes SWT use the default foreground.
     */
    private void updateEnablement(Control root, boolean enablement) {
        root.setEnabled(enablement);
        if (root instanceof Label) {
            root.setForeground(enablement ? getDefaultColor(root)
                    : root.getDisplay()
                            .getSystemColor(SWT.COLOR_GRAY));
        }
        if (!(root instanceof Composite))
            return;
        Control[] children = ((Composite) root).getChildren();
        for (int i = 0; i < children.length; i++) {
            updateEnablement(children[i], enablement);
        }
    }

    /**
     * Returns null when no colour was stored, which resets the label to the default foreground.
     */
    private Color getDefaultColor(Control control) {
        Object data = control.getData(DEFAULT_COLOR_KEY);
        if (data != null && data instanceof Color)
            return (Color) data;
        return null;
    }

    /**
     * Each buy method asks LinkUtils for the language-specific link to its purchase path and opens
     * it with gotoURL.
     */
    private void buyProLicense() {
        FenbeVoNet.gotoURL(true,
                LinkUtils.getLinkByLanguage(true, true,
                        "/fenbevo/buy/pro/"), //$NON-NLS-1$
                new Object[0]);
    }

    private void buyPlusLicense() {
        FenbeVoNet.gotoURL(true,
                LinkUtils.getLinkByLanguage(true, true,
                        "/fenbevo/buy/plus/"), //$NON-NLS-1$
                new Object[0]);
    }

    /**
     * Same pattern as the other buy methods, for the subscription purchase path.
     */
    private void buyProSubscription() {
        FenbeVoNet.gotoURL(true,
                LinkUtils.getLinkByLanguage(true, true,
                        "/fenbevo/buy/subscription/"), //$NON-NLS-1$
                new Object[0]);
    }

    /**
     * The valid icon is used only under the same status test as the banner background; if the
     * bundle entry is missing or cannot be read, the system information icon is used.
     */
    private void setImage(Label imageLabel, Composite dialogArea) {
        if ((currentStatus & 7) != 0
                && (requiredStatus & currentStatus) != 0) {
            Bundle bundle = Platform.getBundle("net.fenbevo.verify"); //$NON-NLS-1$
            URL url = bundle.getEntry(ICON_VALID);
            if (url != null) {
                try {
                    imageLabel.setImage(new Image(null, url.openStream()));
                    return;
                } catch (IOException e) {
                }
            }
        }

        imageLabel.setImage(
                dialogArea.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
    }

}
