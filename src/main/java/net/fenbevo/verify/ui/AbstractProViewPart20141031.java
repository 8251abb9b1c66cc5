/*
 * Puts a workbench view behind a license check. createPartControl builds a container with a
 * StackLayout and holds the subclass contents in it. It raises a waiting page on top, registers
 * the view with the verify engine and starts a verification. notifyValidity later swaps the top
 * page on the display thread: to the contents when the reported code shares a bit with
 * getRequiredFeatures, otherwise to an info page with a message and two links that verify again.
 * The verify and info pages are built on first use and kept in fields, and the engine registration
 * is undone when the container is disposed.
 */
package net.fenbevo.verify.ui;

import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.IVerifyListener;
import net.fenbevo.verify.VerifyEngine20161018;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.part.ViewPart;

/**
 * A view part that
 * <ul>
 * <li>requires verification on its activation;</li>
 * <li>shows the un-verified hint content if verification fails; and</li>
 * <li>delegates its own content scope to a "real" ViewPart when verification is
 * successful.</li>
 * </ul>
 */
public abstract class AbstractProViewPart20141031 extends ViewPart
        implements IVerifyListener {

    /**
     * Parent of the three pages. Its StackLayout decides which page is visible, which is why the
     * show methods and setFocus cast its layout to StackLayout.
     */
    private Composite container;

    /**
     * Waiting page with a wrapping message, raised right after createPartControl builds the
     * contents. It stays null until showVerifyPage first runs.
     */
    private Composite verifyPage;

    /**
     * Page naming the required license, with buy and sign-in links. It is only built when a
     * notification is judged invalid.
     */
    private Composite infoPage;

    /**
     * Holds the subclass content filled by doCreatePartControl. It is built in createPartControl,
     * so the subclass controls exist while hidden behind the verify page.
     */
    private Composite contentsPage;

    protected AbstractProViewPart20141031() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.
     * widgets.Composite)
     */
    @Override
    public void createPartControl(final Composite parent) {
        container = new Composite(parent, SWT.NONE);
        StackLayout layout = new StackLayout();
        // Zero margins let whichever page is on top fill the whole view area.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);

        // Contents are built first but stay hidden, because showVerifyPage next puts the verify
        // page on top of the stack.
        createContentsPage(container);
        showVerifyPage();

        // Added here and removed by the dispose listener below, so the engine only refers to this
        // view while its widgets exist.
        VerifyEngine20161018.addVerifyListener(AbstractProViewPart20141031.this);
        container.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                VerifyEngine20161018.removeVerifyListener(AbstractProViewPart20141031.this);
            }
        });

        // Starts the check with no action name, this view as listener and 0 as last argument; the
        // two info-page links pass a null listener and 1 instead.
        VerifyEngine20161018.verify20161018(getFeatureKey(), null, getRequiredFeatures(),
                AbstractProViewPart20141031.this, 0);
    }

    /**
     * Gets the required level of license activation as a bitmask of validity
     * codes. The default is <code>7</code>.
     * 
     * @see VerifyEngine20161018
     * @return a bitmask of required validity codes
     */
    protected int getRequiredFeatures() {
        // Used as a bitmask with bitwise AND: notifyValidity accepts any code sharing a bit with
        // it, and getRequiredLicenseName picks the license name from bit 4 (7 & 4 = 4).
        return 7;
    }

    /**
     * Builds the verify page on first call, then raises it; it does nothing when the view has no
     * live container.
     */
    private void showVerifyPage() {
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
        // Focus moves only when this view is the active part, so a result arriving while another
        // part is active does not take focus from it.
        if (getSite().getPage() != null
                && getSite().getPage().getActivePart() == this) {
            infoPage.setFocus();
        }
    }

    private void showContentsPage() {
        if (container == null || container.isDisposed())
            return;
        // Normally already set by createPartControl; this path only builds the contents if that
        // field is still null.
        if (contentsPage == null) {
            createContentsPage(container);
        }
        showPage(contentsPage);
        if (getSite().getPage() != null
                && getSite().getPage().getActivePart() == this) {
            // Calls setFocus rather than doSetFocus so the top-page test there decides; with
            // contents on top it ends in the subclass's doSetFocus.
            setFocus();
        }
    }

    /**
     * Setting topControl alone does not move the pages; container.layout() applies the change. A
     * disposed page or container is ignored.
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

    private void createInfoPage(Composite parent) {
        infoPage = new Composite(parent, SWT.NONE);
        infoPage.setLayout(new GridLayout());
        createMessageArea(infoPage);
        createLinks(infoPage);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    @Override
    public void setFocus() {
        if (container == null || container.isDisposed())
            return;
        // Focus goes to whichever page is on top; only the contents case reaches the subclass,
        // through doSetFocus.
        if (((StackLayout) container.getLayout()).topControl == infoPage) {
            infoPage.setFocus();
        } else if (((StackLayout) container.getLayout()).topControl == verifyPage) {
            verifyPage.setFocus();
        } else {
            doSetFocus();
        }
    }

    /**
     * Picks the message by bit 4 of the required mask: the default 7 gives 7 & 4 = 4, so the "any"
     * name is used, while a mask of 3 gives 3 & 4 = 0 and the pro name. The branding version
     * system property, empty when unset, fills the placeholder.
     */
    private String getRequiredLicenseName() {
        int status = getRequiredFeatures();
        String brandingVersion = System
                .getProperty("org.fenbevo.product.brandingVersion", "");
        if ((status & 4) == 0) {
            return NLS.bind(
                    Messages.proViewPart_infoPage_licenseName_pro, brandingVersion);
        } else {
            return NLS.bind(
                    Messages.proViewPart_infoPage_licenseName_any, brandingVersion);
        }
    }

    private void createVerifyMessageArea(Composite parent) {
        Label label = new Label(parent, SWT.WRAP);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        label.setText(Messages.proViewPart_verifyPage_message);
    }

    /**
     * Two-column row: the system information icon pinned top-left, and a wrapping label taking the
     * remaining width, with 10 pixels above and below.
     */
    private void createMessageArea(Composite parent) {
        Composite messageComposite = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        gridData.widthHint = SWT.DEFAULT;
        gridData.heightHint = SWT.DEFAULT;
        messageComposite.setLayoutData(gridData);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 10;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 10;
        messageComposite.setLayout(gridLayout);

        Label icon = new Label(messageComposite, SWT.NONE);
        icon.setImage(
                parent.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
        GridData gridData2 = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        gridData2.widthHint = SWT.DEFAULT;
        gridData2.heightHint = SWT.DEFAULT;
        icon.setLayoutData(gridData2);

        Label label = new Label(messageComposite, SWT.WRAP);
        // The license name is baked into the text when the info page is first built; later changes
        // to getRequiredFeatures do not update it.
        label.setText(NLS.bind(
                Messages.proViewPart_infoPage_message,
                getRequiredLicenseName()));
        GridData gridData3 = new GridData(SWT.FILL, SWT.TOP, true, false);
        gridData3.widthHint = SWT.DEFAULT;
        gridData3.heightHint = SWT.DEFAULT;
        label.setLayoutData(gridData3);
    }

    /**
     * One-column stack of two blue hyperlinks that underline on hover and restart verification
     * when clicked.
     */
    private void createLinks(Composite parent) {
        Composite linkComposite = new Composite(parent, SWT.NONE);
        GridLayout linkLayout = new GridLayout(1, false);
        linkLayout.horizontalSpacing = 10;
        linkComposite.setLayout(linkLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        gridData.widthHint = SWT.DEFAULT;
        gridData.heightHint = SWT.DEFAULT;
        linkComposite.setLayoutData(gridData);

        Hyperlink buyLink = new Hyperlink(linkComposite, SWT.NONE);
        buyLink.setText(NLS.bind(
                Messages.proViewPart_infoPage_buy_text, getRequiredLicenseName()));
        GridData gridData2 = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false);
        gridData2.widthHint = SWT.DEFAULT;
        gridData2.heightHint = SWT.DEFAULT;
        buyLink.setLayoutData(gridData2);
        buyLink.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLUE));
        buyLink.addHyperlinkListener(new IHyperlinkListener() {
            public void linkExited(HyperlinkEvent e) {
                buyLink.setUnderlined(false);
            }

            public void linkEntered(HyperlinkEvent e) {
                buyLink.setUnderlined(true);
            }

            public void linkActivated(HyperlinkEvent e) {
                // Same verify call as in createPartControl, but with a null listener and 1 as last
                // argument.
                VerifyEngine20161018.verify20161018(getFeatureKey(), null, getRequiredFeatures(),
                        null, 1);
            }
        });

        Hyperlink signInLink = new Hyperlink(linkComposite,
                SWT.NONE);
        signInLink.setText(Messages.proViewPart_infoPage_signIn_text);
        GridData gridData3 = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false);
        gridData3.widthHint = SWT.DEFAULT;
        gridData3.heightHint = SWT.DEFAULT;
        signInLink.setLayoutData(gridData3);
        signInLink.setForeground(
                parent.getDisplay().getSystemColor(SWT.COLOR_BLUE));
        signInLink.addHyperlinkListener(new IHyperlinkListener() {

            public void linkExited(HyperlinkEvent e) {
                signInLink.setUnderlined(false);
            }

            public void linkEntered(HyperlinkEvent e) {
                signInLink.setUnderlined(true);
            }

            public void linkActivated(HyperlinkEvent e) {
                // Same action as the buy link; the two links differ only in their text.
                VerifyEngine20161018.verify20161018(getFeatureKey(), null, getRequiredFeatures(),
                        null, 1);
            }
        });
    }

    private void createContentsPage(Composite parent) {
        contentsPage = new Composite(parent, SWT.NONE);
        // FillLayout makes the subclass content stretch over the whole page.
        contentsPage.setLayout(new FillLayout());
        doCreatePartControl(contentsPage);
    }

    /**
     * Returns the feature key that represents the real contents.
     * 
     * @see VerifyEngine20161018
     * @return the feature key
     */
    protected abstract String getFeatureKey();

    /**
     * Doing createPartControl(Composite) here.
     * 
     * @param parent
     */
    protected abstract void doCreatePartControl(Composite parent);

    /**
     * Doing setFocus() here.
     */
    protected abstract void doSetFocus();

    /**
     * Final, so subclasses cannot change how results switch pages. The code is ANDed with
     * getRequiredFeatures: with the default 7, a code of 2 gives 2 & 7 = 2 and is valid, while 8
     * gives 8 & 7 = 0 and is invalid. Unlike runAction20141031, severity is not consulted.
     */
    public final void notifyValidity(IValidity validity) {
        // Results arriving before createPartControl or after disposal are dropped.
        if (container == null || container.isDisposed())
            return;

        final boolean valid = (validity.getCode() & getRequiredFeatures()) != 0;
        // asyncExec moves the switch to the display thread whatever thread reports. The show
        // methods recheck the container because it may be disposed before the runnable runs.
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
