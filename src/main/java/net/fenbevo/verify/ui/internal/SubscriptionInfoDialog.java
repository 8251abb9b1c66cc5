/*
 * Shows a subscription summary dialog whose layout depends on a numeric validity status supplied
 * by the caller, along with a user name and an expiry time in milliseconds. When the status is
 * 4096 the body shows an image and a not-subscribed notice, with a purchase button and a redeem
 * link. Otherwise it lists the user, the expiry date when one is set and a status text, with a
 * renew button and a subscription history link. JFace builds the dialog area before the button
 * bar, so the resource manager made in createDialogArea is ready when the link colors and fonts
 * are taken from it. Purchase and renew open a web page and leave the dialog open; other buttons
 * go to the inherited handling.
 */
package net.fenbevo.verify.ui.internal;

import java.lang.reflect.Field;

import net.fenbevo.core.AccountManager;
import net.fenbevo.signin.FenbeVoNet;
import net.fenbevo.verify.internal.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.AbstractHyperlink;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.fenbevo.core.net.util.LinkUtils;
import org.fenbevo.ui.resources.ColorUtils;

public class SubscriptionInfoDialog extends TitleAreaDialog {

    /**
     * Button IDs sit above CLIENT_ID, the base JFace leaves for custom buttons; renew and purchase
     * follow at CLIENT_ID + 2 and CLIENT_ID + 3.
     */
    public static final int REDEEM_ID = IDialogConstants.CLIENT_ID + 1;

    private static int RENEW_ID = REDEEM_ID + 1;

    private static int PURCHASE_ON_NOT_SUBSCRIBED = REDEEM_ID + 2;

    /**
     * Status code chosen by the caller: 4096 selects the not-subscribed layout, 1 and 2048 select
     * the available and expired texts, and any other value gets an empty status text.
     */
    private int validityStatus = 0;

    private String user;

    /**
     * Expiry time in milliseconds since the epoch, as read by %tF; 0 means no date and hides the
     * expiry row.
     */
    private long expireDate;

    /**
     * Banner logo set in create() and disposed in close(), so this dialog owns it.
     */
    private Image titleImage;

    /**
     * Made in createDialogArea and tied to that composite, so colors and fonts taken from it are
     * released when the dialog area is disposed; it is null until then.
     */
    private LocalResourceManager resources;

    public SubscriptionInfoDialog(Shell parentShell, int validityStatus,
            String user, long expireDate) {
        super(parentShell);
        this.validityStatus = validityStatus;
        this.user = user;
        this.expireDate = expireDate;

    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.SubscriptionInfoDialog_DialogTitle_Text);
    }

    /**
     * Runs after super.create() because the title, image and message need the title area that
     * creation builds; if the logo comes back null the title image is left as it was.
     */
    public void create() {
        super.create();
        this.setTitle(Messages.SubscriptionInfoDialog_DialogTitle_Text);

        if (titleImage == null)
            titleImage = FenbeVoNet.createBannerLogo();
        if (titleImage != null)
            this.setTitleImage(titleImage);
        this.setMessage(getInfo());
    }

    /**
     * The resource manager is bound to the dialog-area composite before any content is built,
     * since the info area and later the left button bar take colors and fonts from it.
     */
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        resources = new LocalResourceManager(JFaceResources.getResources(),
                composite);

        createInfoArea(composite);

        return composite;
    }

    /**
     * Two-column grid where, in the subscribed layout, each row is a right-aligned caption
     * followed by a left-aligned value, so labels must be added in caption/value pairs to keep
     * rows aligned; the not-subscribed branch instead nests a single-column composite with the
     * image above the notice.
     */
    private void createInfoArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.horizontalSpacing = 5;
        layout.verticalSpacing = 10;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
                true));
        // 4096: not subscribed
        if (validityStatus == 4096) {
            Composite notSubscriptionComposite = new Composite(composite,
                    SWT.NONE);
            notSubscriptionComposite.setLayout(new GridLayout());
            notSubscriptionComposite.setLayoutData(new GridData(SWT.CENTER,
                    SWT.CENTER, true, true));
            Label imageLabel = new Label(notSubscriptionComposite, SWT.CENTER);
            imageLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
            // The image made here belongs to this manager, which is disposed along with
            // imageLabel; when the descriptor is null the label stays without an image.
            LocalResourceManager rm = new LocalResourceManager(
                    JFaceResources.getResources(), imageLabel);
            ImageDescriptor imageDes = AbstractUIPlugin
                    .imageDescriptorFromPlugin("net.fenbevo.verify",
                            "icons/not-subscription.png"); //$NON-NLS-1$

            if (imageDes != null)
                imageLabel.setImage(rm.createImage(imageDes));
            createInfoLabel(notSubscriptionComposite,
                    Messages.SubscriptionInfoDialog_NotSubscribed_Label,
                    SWT.END);

        } else {
            createInfoLabel(composite,
                    Messages.SubscriptionInfoDialog_FenbeVoID_Label, SWT.END);

            createInfoLabel(composite, user, SWT.BEGINNING);

            // This local string shadows the expireDate field; a null result drops both cells of
            // the expiry row, which keeps the caption/value pairing intact.
            String expireDate = getExpireDate();
            if (expireDate != null) {
                createInfoLabel(composite,
                        Messages.SubscriptionInfoDialog_ExpiryDate_Label,
                        SWT.END);

                createInfoLabel(composite, expireDate, SWT.BEGINNING);
            }

            createInfoLabel(composite,
                    Messages.SubscriptionInfoDialog_StatusLabel, SWT.END);

            createInfoLabel(composite, getStatusMessage(), SWT.BEGINNING);
        }

    }

    /**
     * Each label fills one grid cell, aligned horizontally as given and top-aligned, without
     * grabbing extra space.
     */
    private Control createInfoLabel(Composite parent, String text, int alignment) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        label.setLayoutData(new GridData(alignment, SWT.BEGINNING, false, false));
        return label;

    }

    @Override
    protected Control createButtonBar(Composite parent) {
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

        // create left button bar
        Composite leftBar = new Composite(composite, SWT.NONE);
        GridLayout leftLayout = new GridLayout(1, false);
        leftLayout.numColumns = 1;
        leftLayout.makeColumnsEqualWidth = true;
        leftLayout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        leftLayout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        leftLayout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        leftLayout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        leftBar.setLayout(leftLayout);
        GridData leftLayoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true,
                false);
        leftLayoutData.widthHint = SWT.DEFAULT;
        leftLayoutData.heightHint = SWT.DEFAULT;
        leftBar.setLayoutData(leftLayoutData);
        leftBar.setFont(parent.getFont());
        createButtonsForLeftButtonBar(leftBar);

        // create right button bar
        Composite buttonBar = new Composite(composite, SWT.NONE);
        GridLayout layout2 = new GridLayout();
        layout2.numColumns = 0; // this is incremented by createButton
        layout2.makeColumnsEqualWidth = false;
        layout2.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout2.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout2.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        layout2.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        buttonBar.setLayout(layout2);
        buttonBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, true));
        buttonBar.setFont(parent.getFont());
        // Add the buttons to the button bar.
        createButtonsForButtonBar(buttonBar);
        return composite;
    }

    /**
     * Both branches open the same account subscription page; the not-subscribed branch puts a text
     * label before the link and uses a different link text and color. Relies on resources having
     * been set by createDialogArea.
     */
    private void createButtonsForLeftButtonBar(Composite parent) {

        if (validityStatus == 4096) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                    false));
            GridLayout gridLayout = new GridLayout(2, false);

            gridLayout.marginWidth = gridLayout.marginHeight = gridLayout.verticalSpacing = 0;
            gridLayout.horizontalSpacing = 3;

            composite.setLayout(gridLayout);
            Label label = new Label(composite, SWT.NONE);
            label.setText(Messages.SubscriptionInfoDialog_HaveSubscriptionCode_Text);
            final Hyperlink link = new Hyperlink(composite, SWT.NONE);

            // Turns off the focus rectangle by writing the private paintFocus field through
            // reflection; any failure is ignored and the link keeps its default focus painting.
            try {
                Field fPaintFocus = AbstractHyperlink.class
                        .getDeclaredField("paintFocus"); //$NON-NLS-1$
                fPaintFocus.setAccessible(true);
                fPaintFocus.set(link, false);
            } catch (Throwable ex) {
            }
            link.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                    true));

            link.setUnderlined(true);
            link.setText(Messages.SubscriptionInfoDialog_GoToRedeemLink_Text);
            link.setForeground(resources.get(ColorUtils
                    .toDescriptor("#006CF9"))); //$NON-NLS-1$
            link.setFont(resources.get(JFaceResources
                    .getDefaultFontDescriptor()));

            link.addHyperlinkListener(new HyperlinkAdapter() {
                public void linkActivated(HyperlinkEvent e) {
                    // The account flag is read at click time, not when the dialog opens, so the
                    // link follows whichever primary account is current then.
                    boolean isCnUser = AccountManager.getPrimaryAccount()
                            .isCnUser();
                    FenbeVoNet.gotoURL(LinkUtils.getLinkByUser(isCnUser, true,
                            true, "/account/subscription/"));
                }
            });
        } else {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                    false));
            GridLayout gridLayout = new GridLayout(2, false);
            gridLayout.marginWidth = gridLayout.marginHeight = gridLayout.verticalSpacing = 0;
            gridLayout.horizontalSpacing = 3;
            composite.setLayout(gridLayout);

            final Hyperlink link = new Hyperlink(composite, SWT.NONE);

            try {
                Field fPaintFocus = AbstractHyperlink.class
                        .getDeclaredField("paintFocus"); //$NON-NLS-1$
                fPaintFocus.setAccessible(true);
                fPaintFocus.set(link, false);
            } catch (Throwable ex) {
            }
            link.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                    true));

            link.setText(Messages.SubscriptionInfoDialog_SubscriptionHistoryLink_Text);
            link.setUnderlined(true);
            link.setForeground(resources.get(ColorUtils
                    .toDescriptor("#0082F9"))); //$NON-NLS-1$
            link.setFont(resources.get(JFaceResources
                    .getDefaultFontDescriptor()));

            link.addHyperlinkListener(new HyperlinkAdapter() {
                public void linkActivated(HyperlinkEvent e) {

                    boolean isCnUser = AccountManager.getPrimaryAccount()
                            .isCnUser();
                    FenbeVoNet.gotoURL(LinkUtils.getLinkByUser(isCnUser, true,
                            true, "/account/subscription/"));
                }
            });
        }

    }

    /**
     * Both buttons pass true as the default flag, so the later OK button ends up as the shell's
     * default button; each createButton call also adds one column to the bar's grid.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        if (validityStatus == 4096) {
            createButton(parent, PURCHASE_ON_NOT_SUBSCRIBED,
                    Messages.SubscriptionInfoDialog_PurchaseButton_Label, true);
        } else {

            createButton(parent, RENEW_ID,
                    Messages.SubscriptionInfoDialog_RenewButton_Label, true);
        }

        Button okButton = createButton(parent, IDialogConstants.OK_ID,
                Messages.SubscriptionInfoDialog_OKButton_Label, true);
        okButton.setFocus();

    }

    /**
     * Renew and purchase open the purchase page and return without calling super, so the dialog
     * stays open; OK and any other ID take the inherited handling, which closes the dialog on OK.
     */
    protected void buttonPressed(int buttonId) {
        if (buttonId == RENEW_ID || buttonId == PURCHASE_ON_NOT_SUBSCRIBED) {
            boolean isCnUser = AccountManager.getPrimaryAccount().isCnUser();
            FenbeVoNet.gotoURL(LinkUtils.getLinkByUser(isCnUser, true, true,
                    "/fenbevo/buy/subscription/"));

        } else {
            super.buttonPressed(buttonId);
        }
    }

    /**
     * %tF gives year-month-day in the JVM's default time zone; for example 86400000 becomes
     * 1970-01-02 when that zone is UTC, while 0 returns null so the row is hidden.
     */
    private String getExpireDate() {
        if (expireDate == 0)
            return null;
        return String.format("%tF", expireDate); //$NON-NLS-1$
    }

    /**
     * Only 1 and 2048 have a text, and any other code shows an empty value cell; 4096 never
     * reaches here because that layout has no status row.
     */
    private String getStatusMessage() {
        if (validityStatus == 1)
            return Messages.SubscriptionInfoDialog_AvailableText;
        else if (validityStatus == 2048)
            return Messages.SubscriptionInfoDialog_ExpiredText;
        else
            return ""; //$NON-NLS-1$
    }

    /**
     * Status 1 gets the activated message, while every other code, including 2048 and 4096, gets
     * the redeem message.
     */
    private String getInfo() {
        if (validityStatus == 1) {
            return Messages.SubscriptionInfoDialog_MessageArea_ActivedLabel;
        } else {
            return Messages.SubscriptionInfoDialog_MessageAreaRedeemLabel;
        }
    }

    /**
     * The banner logo is not tied to either resource manager, so it is disposed here; the colors,
     * fonts and not-subscribed image are released with their widgets instead.
     */
    public boolean close() {
        if (titleImage != null) {
            titleImage.dispose();
        }
        return super.close();
    }

}
