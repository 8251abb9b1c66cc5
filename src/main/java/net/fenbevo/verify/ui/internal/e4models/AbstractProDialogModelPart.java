/*
 * Hides a pro feature's real contents behind a license check, using a stack layout to show one of
 * three pages: a waiting message, an upgrade prompt, or the subclass's contents. createContent
 * builds the contents page at once, shows the waiting page, registers this part as a verify
 * listener until its container is disposed, and starts a silent check. notifyValidity masks the
 * returned code with getRequiredFeatures and switches pages on the display thread. The upgrade
 * button starts a forced check, and subclasses supply the feature key, the usage-tracking key and
 * the contents.
 */
package net.fenbevo.verify.ui.internal.e4models;

import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.IVerifyListener;
import net.fenbevo.verify.VerifyEngine20161018;
import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.internal.VerifyPlugin;
import net.fenbevo.verify.ui.VerifyUI20141031;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.fenbevo.ui.internal.e4models.ModelPart;
import org.fenbevo.ui.resources.ColorUtils;
import org.fenbevo.ui.resources.FontUtils;

public abstract class AbstractProDialogModelPart extends ModelPart implements
        IVerifyListener {

    /**
     * Stack-layout parent of the three pages; every show method checks that it is non-null and not
     * disposed, because a notification can arrive after the part is gone.
     */
    private Composite container;

    private Composite verifyPage;

    private Composite infoPage;

    private Composite contentsPage;

    /**
     * Result of the latest notifyValidity, set before the page switch runs; false until the first
     * notification.
     */
    private boolean verifyed = false;

    /**
     * Set only when the info page is built; showInfoPage gives it focus.
     */
    private Button upgradeButton;

    @Override
    protected void createContent(Composite parent) {
        this.container = new Composite(parent, SWT.NONE);
        StackLayout layout = new StackLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        container.setLayout(layout);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        createContentsPage(container);
        showVerifyPage();
        VerifyEngine20161018.addVerifyListener(this);
        container.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                VerifyEngine20161018
                        .removeVerifyListener(AbstractProDialogModelPart.this);
            }
        });
        // 2: silent verification
        VerifyEngine20161018.verify20161018(getFeatureKey(), null,
                getRequiredFeatures(), this, 2);
    }

    /**
     * Bit mask sent with each verify call and used by notifyValidity, which counts the part as
     * valid when any of these bits is set in the returned code, so an override narrows or widens
     * access.
     */
    protected int getRequiredFeatures() {
        return 7;
    }

    /**
     * Each show method builds its page on first use, then makes it the stack's top control.
     */
    private void showVerifyPage() {
        if (container == null || container.isDisposed())
            return;
        if (verifyPage == null)
            createVerifyPage(container);
        showPage(verifyPage);
    }

    private void showInfoPage() {
        if (container == null || container.isDisposed())
            return;
        if (infoPage == null)
            createInfoPage(container);
        showPage(infoPage);
        if (upgradeButton != null && !upgradeButton.isDisposed()) {
            upgradeButton.setFocus();
        }
    }

    private void showContentsPage() {
        if (container == null || container.isDisposed())
            return;
        if (contentsPage == null) {
            createContentsPage(container);
        }
        showPage(contentsPage);
        // Tracked every time the contents page is shown, so each valid notification counts a view,
        // not only the first.
        VerifyUI20141031.getUsageDataCollector().trackView(getUserDataKey());
    }

    /**
     * StackLayout displays only topControl, and layout() is needed for the change to appear.
     */
    private void showPage(Composite page) {
        if (page == null || page.isDisposed())
            return;
        if (container == null || container.isDisposed())
            return;
        ((StackLayout) container.getLayout()).topControl = page;
        container.layout();
    }

    private void createVerifyPage(Composite parent) {
        verifyPage = new Composite(parent, SWT.NONE);
        verifyPage.setLayout(new GridLayout());
        createVerifyMessageArea(verifyPage);
    }

    private void createVerifyMessageArea(Composite parent) {
        Label label = new Label(parent, SWT.WRAP);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        label.setText(Messages.proViewPart_verifyPage_message);
    }

    private void createInfoPage(Composite parent) {
        infoPage = new Composite(parent, SWT.NONE);
        // The white background is copied down explicitly to each child composite, label and the
        // button so the page reads as one surface.
        infoPage.setBackground(resources.get(ColorUtils
                .toDescriptor("#ffffff")));
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        infoPage.setLayout(layout);

        Composite composite = new Composite(infoPage, SWT.NONE);
        composite.setBackground(infoPage.getBackground());
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        GridLayout layout2 = new GridLayout(1, false);
        layout2.marginWidth = 0;
        layout2.marginHeight = 0;
        composite.setLayout(layout2);

        createMessageSection(composite);
        createUpgradeButtonSection(composite);
    }

    private Composite createMessageSection(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(composite.getParent().getBackground());
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 25;
        composite.setLayout(layout);

        Label imageLabel = new Label(composite, SWT.NONE);
        imageLabel.setBackground(imageLabel.getParent().getBackground());
        imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
                false));
        imageLabel.setImage(resources
                .get(VerifyPlugin.imageDescriptorFromPlugin("net.fenbevo.verify",
                                "icons/dialog_pro.png")));

        Composite composite2 = new Composite(composite, SWT.NONE);
        composite2.setBackground(composite2.getParent().getBackground());
        composite2
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout2 = new GridLayout(1, false);
        layout2.marginWidth = 20;
        layout2.marginHeight = 0;
        layout2.verticalSpacing = 0;
        composite2.setLayout(layout2);

        Label label = new Label(composite2, SWT.WRAP);
        label.setBackground(label.getParent().getBackground());
        label.setForeground(resources.get(ColorUtils
                .toDescriptor("#aaaaaa")));
        label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        label.setAlignment(SWT.CENTER);
        label.setText(Messages.AbstractProDialogModelPart_Message);
        // Font derived by FontUtils.relativeHeight with an offset of 2 from the label's own font,
        // taken through resources so it is released with them.
        label.setFont(resources.get(FontDescriptor.createFrom(FontUtils
                .relativeHeight(label.getFont().getFontData(), 2))));
        return composite;
    }

    private void createUpgradeButtonSection(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        composite.setLayoutData(gridData);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginTop = 30;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        composite.setLayout(layout);

        upgradeButton = new Button(composite, SWT.PUSH);
        upgradeButton.setBackground(composite.getBackground());
        GridData layoutData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        // A fixed width hint of 180 pixels keeps the button from shrinking to its text.
        layoutData.widthHint = 180;
        upgradeButton.setLayoutData(layoutData);
        upgradeButton.setText(Messages.AbstractProDialogModelPart_Title);
        upgradeButton.addSelectionListener(new SelectionListener() {

            // Passes null as the listener, so any page change after this click depends on this
            // part's registration from createContent.
            @Override
            public void widgetSelected(SelectionEvent e) {
                // 1: forced verification
                VerifyEngine20161018.verify20161018(getFeatureKey(), null,
                        getRequiredFeatures(), null, 1);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
    }

    /**
     * Called from createContent so the subclass control exists from the start, hidden under the
     * waiting page; showContentsPage builds it only if it is still null.
     */
    private void createContentsPage(Composite parent) {
        contentsPage = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        contentsPage.setLayout(layout);
        contentsPage.setLayoutData(new GridData(GridData.FILL_BOTH));

        doCreateProPartControl(contentsPage);
    }

    protected abstract String getFeatureKey();

    protected abstract void doCreateProPartControl(Composite parent);

    protected boolean isVerifyed() {
        return verifyed;
    }

    public void notifyValidity(IValidity validity) {
        if (container == null || container.isDisposed())
            return;
        // With the default mask 7, a code of 1 gives 1 & 7 = 1 and the contents show, while a code
        // of 2048 gives 2048 & 7 = 0 and the upgrade page shows.
        final boolean valid = (validity.getCode() & getRequiredFeatures()) != 0;
        verifyed = valid;
        // The page switch is queued with asyncExec so it runs on the display thread; by then the
        // container may be disposed, which the show methods check again.
        container.getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (valid) {
                    showContentsPage();
                } else {
                    showInfoPage();
                }
            }
        });
    }

    protected abstract String getUserDataKey();

}
