/*
 * Gates a view's real contents behind a license check by stacking three pages in one container and
 * showing one at a time. createPartControl shows a waiting page, registers the view as a verify
 * listener (removed again when the container is disposed) and starts a check against
 * getRequiredFeatures(). Each result arrives in notifyValidity, which tests the result code
 * against that mask and then, on the display thread, brings up either the subclass's contents or
 * an information page with buy and sign-in links. Pages are built lazily on first show and reused,
 * and subclasses supply their controls and focus handling through doCreatePartControl and
 * doSetFocus.
 */
package net.fenbevo.verify.ui;

import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.IVerifyListener;
import net.fenbevo.verify.VerifyEngine20121128;
import net.fenbevo.verify.internal.Messages;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.part.ViewPart;

public abstract class AbstractProViewPart20121128 extends ViewPart implements IVerifyListener {

    /**
     * Parent of all three pages; its StackLayout decides which one is visible.
     */
    private Composite container;
    /**
     * Each page stays null until first shown and is then reused, because the show methods create
     * it only when the field is still null.
     */
    private Composite verifyPage;
    private Composite infoPage;
    private Composite contentsPage;

    protected AbstractProViewPart20121128() {
        super();
    }

    @Override
    public void createPartControl(Composite parent) {
        this.container = new Composite(parent, SWT.NONE);
        StackLayout layout = new StackLayout();
        // Zero margins let the visible page cover the whole view.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);

        // The waiting page goes up before verification starts, so the view shows a message while a
        // result is pending.
        showVerifyPage();

        // The registration ties this view to verification activity beyond its own request; the
        // dispose listener below undoes it so a closed view stops being notified.
        VerifyEngine20121128.addVerifyListener(this);
        container.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                VerifyEngine20121128.removeVerifyListener(AbstractProViewPart20121128.this);
            }
        });

        // Runs last, after the container, waiting page and listener are in place, because
        // notifyValidity returns early while the container is missing.
        verify();
    }

    /**
     * Bit mask used to request verification, to test the result code and to pick the license name
     * shown. Subclasses override it; the default 7 matches no named case in
     * getRequiredLicenseName, so it shows "Pro/Plus".
     */
    protected int getRequiredFeatures() {
        return 7;
    }

    private void showVerifyPage() {
        // Returns quietly once the view is disposed, since results can still arrive after that.
        if (container == null || container.isDisposed())
            return;

        if (verifyPage == null) {
            createVerifyPage(container);
        }
        showPage(verifyPage);
    }

    private void showInfoPage() {
        if (container == null || container.isDisposed())
            return;

        if (infoPage == null) {
            createInfoPage(container);
        }
        showPage(infoPage);
        // Focus moves only when this view is the workbench page's active part, so a result for a
        // background view does not take focus from elsewhere.
        if (getSite().getPage() != null && getSite().getPage().getActivePart() == this) {
            infoPage.setFocus();
        }
    }

    private void showContentsPage() {
        if (container == null || container.isDisposed())
            return;

        if (contentsPage == null) {
            createContentsPage(container);
        }
        showPage(contentsPage);
        if (getSite().getPage() != null && getSite().getPage().getActivePart() == this) {
            // Same active-part test as showInfoPage; setFocus() then hands focus to the subclass
            // through doSetFocus() because the contents page is now on top.
            setFocus();
        }
    }

    private void showPage(Composite page) {
        // Skips a page that was never created or is already disposed.
        if (page == null || page.isDisposed())
            return;

        if (container == null || container.isDisposed())
            return;

        ((StackLayout) container.getLayout()).topControl = page;
        // StackLayout applies a new topControl only when the container is laid out, so without
        // this call the old page would stay visible.
        container.layout();
    }

    private void createVerifyPage(Composite parent) {
        verifyPage = new Composite(parent, SWT.NONE);
        verifyPage.setLayout(new GridLayout());

        createVerifyMessageArea(verifyPage);

        verifyPage.setFocus();
    }

    private void createInfoPage(Composite parent) {
        infoPage = new Composite(parent, SWT.NONE);
        infoPage.setLayout(new GridLayout());

        createMessageArea(infoPage);
        createLinks(infoPage);

        infoPage.setFocus();
    }

    @Override
    public void setFocus() {
        if (container == null || container.isDisposed())
            return;

        // Focus goes to whichever page is on top; doSetFocus() is called only when neither message
        // page is showing, since the subclass's controls exist only with the contents page.
        Control currentPage = ((StackLayout) container.getLayout()).topControl;
        if (currentPage == infoPage) {
            infoPage.setFocus();
        } else if (currentPage == verifyPage) {
            verifyPage.setFocus();
        } else {
            doSetFocus();
        }
    }

    private String getRequiredLicenseName() {
        int features = this.getRequiredFeatures();
        // Compares the whole mask value, not single bits: 2, 4, 1, 3 and 6 have their own names,
        // and anything else, such as the default 7 or 5, falls through to "Pro/Plus".
        if (features == 2) {
            return "Pro 2012";
        } else if (features == 4) {
            return "Plus 2012";
        } else if (features == 1) {
            return "Pro Subscription";
        } else if (features == 3) {
            return "Pro";
        } else if (features == 6) {
            return "Pro/Plus 2012";
        }
        return "Pro/Plus";
    }

    private void createVerifyMessageArea(Composite parent) {
        Label l = new Label(parent, SWT.WRAP);
        // Filling and grabbing both directions gives the wrapped message the whole page width.
        l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        l.setText(Messages.proViewPart_verifyPage_message);
    }

    private void createMessageArea(Composite parent) {
        // Two-column row holding a system information icon on the left and the wrapping message on
        // the right.
        Composite c = new Composite(parent, SWT.NONE);
        GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
        layoutData.widthHint = SWT.DEFAULT;
        layoutData.heightHint = SWT.DEFAULT;
        c.setLayoutData(layoutData);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 10;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 10;
        c.setLayout(layout);

        Label l = new Label(c, SWT.NONE);
        l.setImage(parent.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
        layoutData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        layoutData.widthHint = SWT.DEFAULT;
        layoutData.heightHint = SWT.DEFAULT;
        l.setLayoutData(layoutData);

        l = new Label(c, SWT.WRAP);
        // The message template receives the license name chosen from the required mask.
        l.setText(NLS.bind(Messages.proViewPart_infoPage_message,
                this.getRequiredLicenseName()));
        // Grabbing horizontal space gives the wrapping label a width to wrap against.
        layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
        layoutData.widthHint = SWT.DEFAULT;
        layoutData.heightHint = SWT.DEFAULT;
        l.setLayoutData(layoutData);
    }

    private void createLinks(Composite parent) {
        Composite c = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 10;
        c.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        gridData.widthHint = SWT.DEFAULT;
        gridData.heightHint = SWT.DEFAULT;
        c.setLayoutData(gridData);

        // Hover underlining comes from the listener below, which sets it on enter and clears it on
        // exit.
        final Hyperlink buyLink = new Hyperlink(c, SWT.NONE);
        buyLink.setText(NLS.bind(Messages.proViewPart_infoPage_buy_text,
                getRequiredLicenseName()));
        gridData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false);
        gridData.widthHint = SWT.DEFAULT;
        gridData.heightHint = SWT.DEFAULT;
        buyLink.setLayoutData(gridData);
        buyLink.setForeground(parent.getDisplay().getSystemColor(
                SWT.COLOR_BLUE));
        buyLink.addHyperlinkListener(new IHyperlinkListener() {
            @Override
            public void linkExited(HyperlinkEvent e) {
                buyLink.setUnderlined(false);
            }

            @Override
            public void linkEntered(HyperlinkEvent e) {
                buyLink.setUnderlined(true);
            }

            @Override
            public void linkActivated(HyperlinkEvent e) {
                // Starts a fresh check for the same mask with SKIP_CACHE, bypassing the local
                // cache, and with no listener of its own; the view itself stays registered through
                // addVerifyListener.
                VerifyEngine20121128.verify20121128(getRequiredFeatures(), null,
                        VerifyEngine20121128.SKIP_CACHE);
            }
        });

        final Hyperlink signInLink = new Hyperlink(c, SWT.NONE);
        signInLink.setText(Messages.proViewPart_infoPage_signIn_text);
        gridData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false);
        gridData.widthHint = SWT.DEFAULT;
        gridData.heightHint = SWT.DEFAULT;
        signInLink.setLayoutData(gridData);
        signInLink.setForeground(parent.getDisplay().getSystemColor(
                SWT.COLOR_BLUE));
        signInLink.addHyperlinkListener(new IHyperlinkListener() {
            @Override
            public void linkExited(HyperlinkEvent e) {
                signInLink.setUnderlined(false);
            }

            @Override
            public void linkEntered(HyperlinkEvent e) {
                signInLink.setUnderlined(true);
            }

            @Override
            public void linkActivated(HyperlinkEvent e) {
                // Same request as the buy link's: a fresh check that skips the local cache.
                VerifyEngine20121128.verify20121128(getRequiredFeatures(), null,
                        VerifyEngine20121128.SKIP_CACHE);
            }
        });
    }

    private void createContentsPage(Composite parent) {
        // FillLayout lets the subclass's top control fill the page.
        contentsPage = new Composite(parent, SWT.NONE);
        contentsPage.setLayout(new FillLayout());
        // Runs at most once per view, on the first valid result, since contentsPage is kept
        // afterwards.
        doCreatePartControl(contentsPage);
    }

    private void verify() {
        // Passing this view as the listener returns its own result through notifyValidity.
        VerifyEngine20121128.verify20121128(getRequiredFeatures(), this);
    }

    /**
     * Builds the licensed contents inside parent; called lazily, only after a valid result.
     */
    protected abstract void doCreatePartControl(Composite parent);

    /**
     * Gives focus to the subclass's controls; setFocus calls it only while neither message page is
     * on top.
     */
    protected abstract void doSetFocus();

    @Override
    public final void notifyValidity(IValidity validity) {
        // A result arriving before createPartControl or after disposal is ignored.
        if (container == null || container.isDisposed())
            return;

        // Valid when any required bit is set in the code: with the default mask 7, code 2 gives 2
        // & 7 = 2 and shows the contents, while code 8 gives 8 & 7 = 0 and shows the info page.
        // Severity is not consulted here.
        final boolean valid = (validity.getCode() & getRequiredFeatures()) != 0;
        // Page switching touches widgets, so it is posted to the display thread; the show methods
        // check disposal again because the view may close before the runnable runs.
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

}
