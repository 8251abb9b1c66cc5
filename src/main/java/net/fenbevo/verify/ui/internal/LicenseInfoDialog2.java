/*
 * Shows an undecorated modal license prompt where the user can look at paid features and then
 * activate, license or buy. The constructor takes the last requested feature key. createDialogArea
 * uses it to start on either a grid of all features or one feature's page. Both pages sit in a
 * StackLayout, and turnAllFeatures and turnSingleFeature swap between them while updating the
 * header title, preview image, description and video link. Static maps keyed by normalized feature
 * names (see trim) supply each feature's preview file, title, description and optional video link.
 * Closing through the activate link or the License button stores a target status and the OK return
 * code, which the caller reads after open returns; every other close keeps CANCEL_ID.
 */
package net.fenbevo.verify.ui.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenbevo.signin.FenbeVoNet;
import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.internal.VerifyPlugin;
import net.fenbevo.verify.ui.VerifyUI20141031;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.fenbevo.core.net.util.LinkUtils;
import org.fenbevo.ui.resources.ColorUtils;
import org.fenbevo.ui.resources.FontUtils;

/**
 * The shell is created without trim, so the header built here supplies both window dragging and
 * the close control.
 */
public class LicenseInfoDialog2 extends Dialog {

    /**
     * Read with System.getProperty in createButtonsForButtonBar. Only the exact value "true" hides
     * the License button; any other value, or no value, shows it.
     */
    private static final String PROP_DISALLOWS_LICENSE_ACTIVATION = "net.fenbevo.verify.ui.disallowsLicenseActivation";

    private static final String ICON_PATH = "icons/dialog/";

    /**
     * Holds the large per-feature images shown on the single-feature page and the back button
     * images; the grid icons come from ICON_PATH instead.
     */
    private static final String PREVIEW_PATH = "icons/dialog/preview/";

    /**
     * Custom button ids, handled only in buttonPressed; the base class does nothing further for
     * them.
     */
    private static final int ID_LICENSE = 100;

    private static final int ID_UPGRADE = 101;

    /**
     * Maps each normalized feature key to the base name of its preview file under PREVIEW_PATH.
     * Its key set also decides whether a requested key opens directly on its own page.
     */
    private static final Map<String, String> images = new HashMap<String, String>();

    static {
        images.put("AudioNotes", "audio_notes");
        images.put("Brainstorm", "brainstorming");
        images.put("FileEncryption", "set_password");
        images.put("Gantt", "gantt_chart");
        images.put("Iconfinder", "iconfinder");
        images.put("StoryPresentation", "slide_base");
        images.put("Export", "export");
        images.put("Themes", "theme");
    }

    /**
     * Feature-specific header titles. updateShellTitle looks keys up exactly as given, without
     * trim, and keys not found here get the general title.
     */
    private static final Map<String, String> titles = new HashMap<String, String>();

    static {
        titles.put("AudioNotes",
                Messages.LicenseInfoDialog2_AudioNotes_shellTitle);
        titles.put("Brainstorm",
                Messages.LicenseInfoDialog2_Brainstormind_shellTitle);
        titles.put("FileEncryption",
                Messages.LicenseInfoDialog2_Encryption_shellTitle);
        titles.put("Gantt",
                Messages.LicenseInfoDialog2_GanttChart_shellTitle);
        titles.put("Iconfinder",
                Messages.LicenseInfoDialog2_Iconfinder_shellTitle);
        titles.put("StoryPresentation",
                Messages.LicenseInfoDialog2_SlideBase_shellTitle);
        titles.put("Export", Messages.LicenseInfoDialog2_Export_shellTitle);
        titles.put("Themes", Messages.LicenseInfoDialog2_Theme_shellTitle);
    }

    /**
     * Description text for the single-feature page, read through getDescription after trim. It has
     * the same keys as images, so every key that can reach that page finds a description.
     */
    private static final Map<String, String> descriptions = new HashMap<String, String>();

    static {
        descriptions.put("AudioNotes",
                Messages.LicenseInfoDialog2_AudioNotes_description);
        descriptions.put("Brainstorm",
                Messages.LicenseInfoDialog2_Brainstorming_description);
        descriptions.put("FileEncryption",
                Messages.LicenseInfoDialog2_FileEnctyption_description);
        descriptions.put("Gantt",
                Messages.LicenseInfoDialog2_GanttChart_description);
        descriptions.put("Iconfinder",
                Messages.LicenseInfoDialog2_Iconfinder_description);
        descriptions.put("StoryPresentation",
                Messages.LicenseInfoDialog2_StoryPresentation_description);
        descriptions.put("Export",
                Messages.LicenseInfoDialog2_Export_description);
        descriptions.put("Themes",
                Messages.LicenseInfoDialog2_Themes_description);
    }

    /**
     * Only four features have a video link; for the rest, updateSingleDescriptionArea hides the
     * link and its divider. The URLs are built once, when the class loads.
     */
    private static final Map<String, String> hyperlinks = new HashMap<String, String>();

    static {
        hyperlinks.put("Brainstorm", LinkUtils.getLinkByLanguage(
                true, true, "/fenbevo/video/brainstorming"));
        hyperlinks.put("Gantt", LinkUtils.getLinkByLanguage(true,
                true, "/fenbevo/video/gantt-chart"));
        hyperlinks.put("StoryPresentation", LinkUtils
                .getLinkByLanguage(true, true, "/fenbevo/video/presentation"));
        hyperlinks.put("Export", LinkUtils.getLinkByLanguage(true, true,
                "/fenbevo/video/export-files"));
    }

    /**
     * Keys the caller asked about, used for usage tracking in open and visitPrice; only the last
     * one chooses the starting page.
     */
    private List<String> featureKeys;

    /**
     * Key of the feature currently shown, or null on the all-features page. The video link handler
     * and updateBackButtonBackground read it at the moment they run, not at creation time.
     */
    private String featureKey;

    /**
     * Result for the caller: it stays 0 unless targetSelected stores another value before closing.
     */
    private int targetStatus = 0;

    /**
     * Created in createContents and tied to the dialog's parent widget, so colors, fonts and
     * images obtained from it are released when that widget is disposed. No create method may run
     * before it exists.
     */
    private ResourceManager resources;

    /**
     * Parent whose StackLayout shows exactly one of the two pages below at a time.
     */
    private Composite stack;

    private Composite allFeaturesPage;

    private Composite singleFeaturePage;

    /**
     * Area on the single-feature page whose background image is the feature preview; the back
     * button is its only child.
     */
    private Composite previewComposite;

    /**
     * A null featureKeys list fails at once, because its size is read below. The return code
     * starts at CANCEL_ID, so any close not made through targetSelected reports cancel.
     */
    public LicenseInfoDialog2(Shell parentShell, List<String> featureKeys,
            String actionName, int requiredStatus, int currentStatus,
            boolean startup, boolean update, String licensedTo) {
        super(parentShell);
        this.featureKeys = featureKeys;
        // For keys [AudioNotes, Gantt] the dialog opens on Gantt. An empty list gives null, which
        // leads to the all-features page.
        this.featureKey = featureKeys.size() == 0 ? null : featureKeys
                .get(featureKeys.size() - 1);
        // Without trim there is no native title bar or close box, which is why createHeader builds
        // both. APPLICATION_MODAL blocks input to the application's other windows while the dialog
        // is open.
        setShellStyle(SWT.TOOL | SWT.NO_TRIM | SWT.APPLICATION_MODAL | SWT.NO_REDRAW_RESIZE);
        // open therefore runs the event loop until the dialog closes, so getTargetStatus holds its
        // final value when open returns.
        setBlockOnOpen(true);
        setReturnCode(IDialogConstants.CANCEL_ID);
    }

    @Override
    public int open() {
        // Events are sent before super.open: one for the dialog, then one per requested key. For
        // keys [Gantt, Export] that makes three events.
        VerifyUI20141031.getUsageDataCollector().trackEvent("License",
                "ShowLicenseDialog");
        for (String featureKey : featureKeys) {
            String key = String.format("ShowLicenseDialogFor/%s", //$NON-NLS-1$
                    featureKey);
            VerifyUI20141031.getUsageDataCollector().trackEvent("License", key);
        }
        return super.open();
    }

    @Override
    protected Control createContents(Composite parent) {
        // Must come first, because every create method below takes its colors, fonts and images
        // from this manager.
        resources = new LocalResourceManager(JFaceResources.getResources(),
                parent);
        // A gray composite with a one-pixel margin around the content draws a thin frame, since
        // the shell has no trim of its own.
        Composite border = new Composite(parent, SWT.NONE);
        border.setBackground(resources.get(ColorUtils.toDescriptor("#cccccc"))); //$NON-NLS-1$
        border.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 1;
        gridLayout.marginHeight = 1;
        border.setLayout(gridLayout);
        Composite composite = new Composite(border, SWT.NONE);
        composite
                .setBackground(resources.get(ColorUtils.toDescriptor("#f1f1f1"))); //$NON-NLS-1$
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        composite.setLayout(layout);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(layoutData);
        applyDialogFont(composite);
        // initialize the dialog units
        initializeDialogUnits(composite);
        // create the header, dialog area and button bar
        createHeader(composite);
        // createHeader has to run before this call. createDialogArea picks the first page, which
        // sets text on shellTitleLabel, and that label is created by the header. The inherited
        // dialogArea and buttonBar fields are assigned here because this override replaces the
        // base method that normally sets them.
        dialogArea = createDialogArea(composite);
        buttonBar = createButtonBar(composite);
        return composite;
    }

    /**
     * Two-column row: the title area grows to fill the width, and the close button keeps only its
     * own size at the right.
     */
    private void createHeader(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_BEGINNING);
        composite.setLayoutData(layoutData);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginLeft = 14;
        gridLayout.marginRight = 8;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        composite.setLayout(gridLayout);
        createLeftHeader(composite);
        createCloseButton(composite);
    }

    /**
     * Holds the title label and the drag handling. The listeners are on the surrounding composite,
     * so dragging starts from the header background outside the label; SWT does not pass a label's
     * mouse events to its parent.
     */
    private void createLeftHeader(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        GridData layoutData = new GridData(GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        composite.setLayoutData(layoutData);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        composite.setLayout(gridLayout);
        shellTitleLabel = new Label(composite, SWT.NONE);
        shellTitleLabel.setBackground(composite.getBackground());
        shellTitleLabel.setForeground(resources.get(ColorUtils
                .toDescriptor("#000000"))); //$NON-NLS-1$
        // The title is centered in the space left of the close button and shifted right by 20
        // pixels.
        GridData layoutData2 = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        layoutData2.horizontalIndent = 20;
        shellTitleLabel.setLayoutData(layoutData2);
        // The title font is derived from the label's default font through
        // FontUtils.relativeHeight. It is obtained through resources, so it is disposed together
        // with the dialog.
        shellTitleLabel.setFont(resources.get(FontDescriptor
                .createFrom(FontUtils.relativeHeight(shellTitleLabel.getFont()
                        .getFontData(), 1))));
        Listener controlMovedListener = createControlMovedListener(composite);
        composite.addListener(SWT.MouseDown, controlMovedListener);
        composite.addListener(SWT.MouseMove, controlMovedListener);
        composite.addListener(SWT.MouseUp, controlMovedListener);
    }

    /**
     * One listener serves all three mouse events. MouseDown records the press point in display
     * coordinates and the shell location, MouseMove places the shell at the start location plus
     * the total offset, and MouseUp ends the drag. Example: a press at display (500, 300) with the
     * shell at (400, 200), followed by a move to (520, 310), gives deltas 20 and 10 and puts the
     * shell at (420, 210).
     */
    private Listener createControlMovedListener(final Control source) {
        return new Listener() {

            Point point = null;

            Point startLocation = null;

            public void handleEvent(Event event) {
                switch (event.type) {
                case SWT.MouseDown:
                    // Display coordinates are needed because the widget itself moves with the
                    // shell, so its local coordinates would shift during the drag.
                    point = source.toDisplay(event.x, event.y);
                    startLocation = getShell().getLocation();
                    break;
                case SWT.MouseUp:
                    point = null;
                    break;
                case SWT.MouseMove:
                    // Moves made without a prior press in this header are ignored.
                    if (point == null)
                        return;
                    Point p2 = source.toDisplay(event.x, event.y);
                    int deltaX = p2.x - point.x;
                    int deltaY = p2.y - point.y;
                    Rectangle rect = getShell().getBounds();
                    rect.x = startLocation.x + deltaX;
                    rect.y = startLocation.y + deltaY;
                    getShell().setLocation(rect.x, rect.y);
                    break;
                }
            }
        };
    }

    /**
     * The image label and its padded container both react to hover and click, so the 4-pixel
     * margin around the icon is also a target. A click calls close directly, so the return code
     * stays CANCEL_ID and targetStatus is unchanged.
     */
    private void createCloseButton(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        GridData layoutData = new GridData(SWT.RIGHT, SWT.CENTER, false, true);
        composite.setLayoutData(layoutData);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 4;
        gridLayout.marginHeight = 4;
        composite.setLayout(gridLayout);
        final Label closeButton = new Label(composite, SWT.NONE);
        closeButton.setBackground(composite.getBackground());
        closeButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
                true));
        // Both images come from the resource manager, which owns and later disposes them.
        final Image image = resources
                .get(VerifyPlugin.imageDescriptorFromPlugin("net.fenbevo.verify", //$NON-NLS-1$
                        "icons/dialog/shell_close.png")); //$NON-NLS-1$
        final Image hoverImage = resources
                .get(VerifyPlugin.imageDescriptorFromPlugin("net.fenbevo.verify", //$NON-NLS-1$
                        "icons/dialog/shell_close_hover.png")); //$NON-NLS-1$
        closeButton.setImage(image);
        MouseTrackListener mouseTrackListener = new MouseTrackListener() {
            public void mouseHover(MouseEvent e) {
            }

            public void mouseExit(MouseEvent e) {
                closeButton.setImage(image);
            }

            public void mouseEnter(MouseEvent e) {
                closeButton.setImage(hoverImage);
            }
        };
        closeButton.addMouseTrackListener(mouseTrackListener);
        composite.addMouseTrackListener(mouseTrackListener);
        MouseAdapter mouseAdapter = new MouseAdapter() {
            // Closes on mouse down, not on release.
            public void mouseDown(MouseEvent e) {
                close();
            }
        };
        closeButton.addMouseListener(mouseAdapter);
        composite.addMouseListener(mouseAdapter);
    }

    /**
     * The 630 by 430 hint sets the preferred content size. After the 15-pixel side margins and the
     * 1-pixel frame, the stack gets 630 - 30 - 2 = 598 pixels of width, the same as the width hint
     * of the items and preview areas. The method returns the framed holder, not the outer
     * composite.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        GridData layoutData = new GridData(GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        layoutData.widthHint = 630;
        layoutData.heightHint = 430;
        composite.setLayoutData(layoutData);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 15;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 27;
        composite.setLayout(gridLayout);
        Composite border = new Composite(composite, SWT.NONE);
        border.setBackground(resources.get(ColorUtils.toDescriptor("#cccccc"))); //$NON-NLS-1$
        border.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gridLayout2 = new GridLayout(1, false);
        gridLayout2.marginWidth = 1;
        gridLayout2.marginHeight = 1;
        border.setLayout(gridLayout2);
        stack = new Composite(border, SWT.NONE);
        stack.setBackground(resources.get(ColorUtils.toDescriptor("#ffffff"))); //$NON-NLS-1$
        stack.setLayoutData(new GridData(GridData.FILL_BOTH));
        StackLayout stackLayout = new StackLayout();
        stack.setLayout(stackLayout);
        // Both pages are built once, up front; switching only changes which one is on top.
        allFeaturesPage = createAllFeaturesPage(stack);
        singleFeaturePage = createSingleFeaturePage(stack);
        // A key opens on its own page only if, after trim, it has a preview image. A key
        // containing Theme becomes Themes and opens that page, while a key with no entry shows the
        // grid.
        if (featureKey != null && images.keySet().contains(trim(featureKey))) {
            turnSingleFeature(featureKey);
        } else {
            turnAllFeatures();
        }
        return border;
    }

    /**
     * Grid of features, a one-pixel rule, and a general description below.
     */
    private Composite createAllFeaturesPage(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        composite.setLayout(gridLayout);
        createItemsArea(composite);
        createSeparator(composite);
        createDescriptionArea(composite);
        return composite;
    }

    /**
     * Lays out eight clickable items in four equal columns, which makes two rows. The order of the
     * calls below is the order on screen, left to right and then top to bottom. Each item's action
     * opens its feature with the same key the static maps use.
     */
    private void createItemsArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_BEGINNING);
        // Same 336-pixel height as the preview area, so the rule and description sit at the same
        // place on both pages.
        layoutData.widthHint = 598;
        layoutData.heightHint = 336;
        composite.setLayoutData(layoutData);
        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 20;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        final Composite composite2 = new Composite(composite, SWT.NONE);
        composite2.setBackground(parent.getBackground());
        GridData layoutData2 = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        composite2.setLayoutData(layoutData2);
        GridLayout layout2 = new GridLayout(4, true);
        layout2.marginWidth = 0;
        layout2.marginHeight = 0;
        layout2.horizontalSpacing = 3;
        layout2.verticalSpacing = 25;
        composite2.setLayout(layout2);
        createImageItem(
                composite2,
                resources.get(VerifyPlugin.imageDescriptorFromPlugin(
                        "net.fenbevo.verify", ICON_PATH + "gantt_chart.png")), Messages.LicenseInfoDialog2_Gantt_item_title, new Runnable() { //$NON-NLS-1$ //$NON-NLS-2$

                    public void run() {
                        turnSingleFeature("Gantt"); //$NON-NLS-1$
                    }
                });
        createImageItem(
                composite2,
                resources.get(VerifyPlugin.imageDescriptorFromPlugin(
                        "net.fenbevo.verify", ICON_PATH + "export.png")), Messages.LicenseInfoDialog2_Export_item_title, new Runnable() { //$NON-NLS-1$ //$NON-NLS-2$

                    public void run() {
                        turnSingleFeature("Export"); //$NON-NLS-1$
                    }
                });
        createImageItem(
                composite2,
                resources.get(VerifyPlugin.imageDescriptorFromPlugin(
                        "net.fenbevo.verify", ICON_PATH + "slide_base.png")), Messages.LicenseInfoDialog2_StoryPresentation_item_title, new Runnable() { //$NON-NLS-1$ //$NON-NLS-2$

                    public void run() {
                        turnSingleFeature("StoryPresentation"); //$NON-NLS-1$
                    }
                });
        createImageItem(
                composite2,
                resources.get(VerifyPlugin.imageDescriptorFromPlugin(
                        "net.fenbevo.verify", ICON_PATH + "brainstorming.png")), Messages.LicenseInfoDialog2_Brainstorming_item_title, new Runnable() { //$NON-NLS-1$ //$NON-NLS-2$

                    public void run() {
                        turnSingleFeature("Brainstorm"); //$NON-NLS-1$
                    }
                });
        createImageItem(
                composite2,
                resources.get(VerifyPlugin.imageDescriptorFromPlugin(
                        "net.fenbevo.verify", ICON_PATH + "set_password.png")), Messages.LicenseInfoDialog2_FileEncryption_item_title, new Runnable() { //$NON-NLS-1$ //$NON-NLS-2$

                    public void run() {
                        turnSingleFeature("FileEncryption"); //$NON-NLS-1$
                    }
                });
        createImageItem(
                composite2,
                resources.get(VerifyPlugin.imageDescriptorFromPlugin(
                        "net.fenbevo.verify", ICON_PATH + "iconfinder.png")), Messages.LicenseInfoDialog2_Iconfinder_item_title, new Runnable() { //$NON-NLS-1$ //$NON-NLS-2$

                    public void run() {
                        turnSingleFeature("Iconfinder"); //$NON-NLS-1$
                    }
                });
        createImageItem(
                composite2,
                resources.get(VerifyPlugin.imageDescriptorFromPlugin(
                        "net.fenbevo.verify", ICON_PATH + "theme.png")), Messages.LicenseInfoDialog2_Theme_item_title, new Runnable() { //$NON-NLS-1$ //$NON-NLS-2$

                    public void run() {
                        turnSingleFeature("Themes"); //$NON-NLS-1$
                    }
                });
        createImageItem(
                composite2,
                resources.get(VerifyPlugin.imageDescriptorFromPlugin(
                        "net.fenbevo.verify", ICON_PATH + "audio_notes.png")), Messages.LicenseInfoDialog2_AudioNotes_item_title, new Runnable() { //$NON-NLS-1$ //$NON-NLS-2$

                    public void run() {
                        turnSingleFeature("AudioNotes"); //$NON-NLS-1$
                    }
                });
    }

    /**
     * Only the image label gets the hand cursor and reacts to clicks; the title below it is
     * display only. The action runs on mouse down.
     */
    private void createImageItem(Composite parent, Image image, String title,
            final Runnable action) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_BEGINNING);
        composite.setLayoutData(layoutData);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 4;
        composite.setLayout(gridLayout);
        Label imageLabel = new Label(composite, SWT.CENTER);
        imageLabel.setBackground(composite.getBackground());
        GridData gridData2 = new GridData(SWT.CENTER, SWT.TOP, true, false);
        imageLabel.setLayoutData(gridData2);
        imageLabel.setImage(image);
        imageLabel.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        imageLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                action.run();
            }
        });
        // SWT.WRAP together with FILL_HORIZONTAL lets long titles wrap within the column width
        // instead of widening it.
        Label titleLabel = new Label(composite, SWT.WRAP);
        titleLabel.setBackground(composite.getBackground());
        titleLabel.setForeground(resources.get(ColorUtils
                .toDescriptor("#323232"))); //$NON-NLS-1$
        titleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_BEGINNING));
        titleLabel.setFont(resources.get(FontDescriptor
                .createFrom(FontUtils.relativeHeight(titleLabel.getFont()
                        .getFontData(), 1))));
        titleLabel.setAlignment(SWT.CENTER);
        titleLabel.setText(title);
    }

    /**
     * A one-pixel-high gray composite with no children, drawn as a horizontal rule.
     */
    private void createSeparator(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(resources.get(ColorUtils.toDescriptor("#cccccc"))); //$NON-NLS-1$
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_CENTER);
        layoutData.heightHint = 1;
        composite.setLayoutData(layoutData);
        composite.setLayout(new GridLayout());
    }

    /**
     * Fixed text shown under the grid on the all-features page.
     */
    private void createDescriptionArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        GridData layoutData = new GridData(GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        composite.setLayoutData(layoutData);
        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 25;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        Label label = new Label(composite, SWT.WRAP);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        label.setAlignment(SWT.LEFT);
        label.setBackground(composite.getBackground());
        label.setForeground(resources.get(ColorUtils
                .toDescriptor("#323232"))); //$NON-NLS-1$
        label.setFont(resources.get(FontDescriptor
                .createFrom(FontUtils.relativeHeight(label.getFont()
                        .getFontData(), 1))));
        label.setText(Messages.LicenseInfoDialog2_description_title);
    }

    /**
     * Preview area, rule and description row, filled in later by turnSingleFeature.
     */
    private Composite createSingleFeaturePage(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        composite.setLayout(gridLayout);
        createPreviewImage(composite);
        createSeparator(composite);
        createSingleDescriptionArea(composite);
        return composite;
    }

    /**
     * The preview is not an image label: turnSingleFeature sets it as this composite's background
     * image, and the back button is drawn over it inside a 10-pixel margin.
     */
    private void createPreviewImage(Composite parent) {
        previewComposite = new Composite(parent, SWT.NONE);
        previewComposite.setBackground(parent.getBackground());
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_BEGINNING);
        layoutData.widthHint = 598;
        layoutData.heightHint = 336;
        previewComposite.setLayoutData(layoutData);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.verticalSpacing = 0;
        previewComposite.setLayout(layout);
        createBackButton(previewComposite);
    }

    private Label backButton;

    /**
     * Returns to the grid on mouse down and, like the close button, swaps to the hover image on
     * enter and back on exit.
     */
    private void createBackButton(Composite parent) {
        backButton = new Label(parent, SWT.NONE);
        backButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        final Image image = resources
                .get(AbstractUIPlugin.imageDescriptorFromPlugin(
                        "net.fenbevo.verify", PREVIEW_PATH + "button_back.png")); //$NON-NLS-1$ //$NON-NLS-2$
        final Image hoverImage = resources
                .get(AbstractUIPlugin.imageDescriptorFromPlugin(
                        "net.fenbevo.verify", PREVIEW_PATH + "button_back_hover.png")); //$NON-NLS-1$ //$NON-NLS-2$
        backButton.setImage(image);
        MouseTrackListener mouseTrackListener = new MouseTrackListener() {
            public void mouseHover(MouseEvent e) {
            }

            public void mouseExit(MouseEvent e) {
                backButton.setImage(image);
            }

            public void mouseEnter(MouseEvent e) {
                backButton.setImage(hoverImage);
            }
        };
        backButton.addMouseTrackListener(mouseTrackListener);
        backButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                turnAllFeatures();
            }
        });
    }

    private Label singleDescription;

    /**
     * Three columns: the description, a holder for a vertical divider, and the video link. They
     * are created in that order, and updateSingleDescriptionArea indexes them as children 0, 1 and
     * 2. Adding or reordering children here would break that method.
     */
    private void createSingleDescriptionArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        GridData layoutData = new GridData(GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        composite.setLayoutData(layoutData);
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 25;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 19;
        composite.setLayout(layout);
        singleDescription = new Label(composite, SWT.WRAP);
        singleDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                true, true));
        singleDescription.setAlignment(SWT.LEFT);
        singleDescription.setBackground(composite.getBackground());
        singleDescription.setForeground(resources.get(ColorUtils
                .toDescriptor("#323232"))); //$NON-NLS-1$
        singleDescription.setFont(resources.get(FontDescriptor
                .createFrom(FontUtils.relativeHeight(singleDescription.getFont()
                        .getFontData(), 1))));
        Composite composite2 = new Composite(composite, SWT.NONE);
        composite2.setBackground(composite.getBackground());
        composite2.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false,
                true));
        GridLayout layout2 = new GridLayout(1, false);
        layout2.marginWidth = 0;
        // The 16-pixel vertical margin makes the divider shorter than the row.
        layout2.marginHeight = 16;
        composite2.setLayout(layout2);
        Composite separator = new Composite(composite2, SWT.NONE);
        separator.setBackground(resources.get(ColorUtils
                .toDescriptor("#cccccc"))); //$NON-NLS-1$
        GridData layoutData2 = new GridData(SWT.CENTER, SWT.FILL, false, true);
        layoutData2.widthHint = 1;
        separator.setLayoutData(layoutData2);
        separator.setLayout(new GridLayout());
        Hyperlink videoHyperlink = new Hyperlink(composite, SWT.SINGLE);
        videoHyperlink.setBackground(composite.getBackground());
        videoHyperlink.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
                false, true));
        videoHyperlink.setUnderlined(false);
        videoHyperlink.setForeground(resources.get(ColorUtils
                .toDescriptor("#0082F9"))); //$NON-NLS-1$
        videoHyperlink.setFont(resources.get(FontDescriptor
                .createFrom(FontUtils.relativeHeight(videoHyperlink.getFont()
                        .getFontData(), 2))));
        videoHyperlink.setText(Messages.LicenseInfoDialog2_video_hyperlink);
        // featureKey is read when the link is clicked, so it opens the video of the feature shown
        // at that moment. Program.launch hands the URL to the system's default handler.
        videoHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                Program.launch(getVideoHyperlink(featureKey));
            }
        });
    }

    /**
     * Two columns: the activate link on the left and the buttons on the right. The whole bar is
     * returned, and createContents stores it in buttonBar.
     */
    @Override
    protected Control createButtonBar(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        composite.setLayoutData(layoutData);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 15;
        layout.marginHeight = 0;
        layout.marginBottom = 15;
        composite.setLayout(layout);
        createLeftBar(composite);
        createRightBar(composite);
        return composite;
    }

    private void createLeftBar(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        GridData layoutData2 = new GridData(SWT.LEFT, SWT.CENTER, true, true);
        composite.setLayoutData(layoutData2);
        GridLayout layout2 = new GridLayout(1, false);
        layout2.marginWidth = 4;
        layout2.marginHeight = 0;
        composite.setLayout(layout2);
        Hyperlink activateHyperlink = new Hyperlink(composite, SWT.SINGLE);
        activateHyperlink.setBackground(composite.getBackground());
        activateHyperlink.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                false, true));
        activateHyperlink.setText(Messages.LicenseInfoDialog2_activate_hyperlink);
        activateHyperlink.setUnderlined(false);
        activateHyperlink.setForeground(resources.get(ColorUtils
                .toDescriptor("#0082F9"))); //$NON-NLS-1$
        // Choosing this link closes the dialog with OK and target status 1.
        activateHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                targetSelected(1);
            }
        });
        composite.setFocus();
    }

    /**
     * The column count starts at zero because JFace's Dialog.createButton adds one column to the
     * parent's GridLayout for each button it creates. That gives one or two columns, depending on
     * the system property.
     */
    private void createRightBar(Composite parent) {
        Composite buttonBar = new Composite(parent, SWT.NONE);
        buttonBar.setBackground(parent.getBackground());
        buttonBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
        GridLayout layout = new GridLayout();
        layout.numColumns = 0;
        layout.makeColumnsEqualWidth = false;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 20;
        buttonBar.setLayout(layout);
        createButtonsForButtonBar(buttonBar);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only the exact string "true" suppresses the License button; a missing property returns
        // null, and the button is shown.
        if (!"true".equals(System //$NON-NLS-1$
                .getProperty(PROP_DISALLOWS_LICENSE_ACTIVATION))) {
            // create "License" button.
            createButton(parent, ID_LICENSE,
                    Messages.LicenseInfoDialog2_license_button, false);
        }

        // create "Upgrade" button.
        createButton(parent, ID_UPGRADE,
                Messages.LicenseInfoDialog2_buy_button, false);
    }

    /**
     * License closes through targetSelected with status 6 and OK. Upgrade only opens the pricing
     * page and records events, so the dialog stays open.
     */
    @Override
    protected void buttonPressed(int buttonId) {
        if (ID_LICENSE == buttonId) {
            targetSelected(6);
        } else if (ID_UPGRADE == buttonId) {
            visitPrice();
        }
        // Reached after the License branch has already closed the dialog. The base method acts
        // only on the OK and Cancel ids, so it does nothing more here.
        super.buttonPressed(buttonId);
    }

    /**
     * Returns null for a null or empty key. Otherwise it builds PREVIEW_PATH plus the mapped name
     * plus .png, so Gantt gives icons/dialog/preview/gantt_chart.png. Both callers pass only keys
     * that are in images after trim.
     */
    private Image getPreviewImage(String featureKey) {
        if (featureKey == null || featureKey.equals("")) //$NON-NLS-1$
            return null;
        featureKey = trim(featureKey);
        String fileName = images.get(featureKey) + ".png"; //$NON-NLS-1$
        return resources.get(VerifyPlugin.imageDescriptorFromPlugin(
                "net.fenbevo.verify", PREVIEW_PATH + fileName)); //$NON-NLS-1$
    }

    /**
     * Null or empty keys give null. Otherwise it returns the trimmed key's text, or null when
     * there is no entry.
     */
    private String getDescription(String featureKey) {
        if (featureKey == null || featureKey.equals("")) //$NON-NLS-1$
            return null;
        featureKey = trim(featureKey);
        return descriptions.get(featureKey);
    }

    /**
     * Returns null for keys without a video. For those features the link is hidden and excluded by
     * updateSingleDescriptionArea.
     */
    private String getVideoHyperlink(String featureKey) {
        if (featureKey == null || featureKey.equals("")) //$NON-NLS-1$
            return null;
        featureKey = trim(featureKey);
        return hyperlinks.get(featureKey);
    }

    private Label shellTitleLabel;

    /**
     * Maps variant keys onto map keys. Any key starting with Export becomes Export, and any key
     * containing Theme anywhere becomes Themes; other keys pass through unchanged. The Export test
     * runs first. A null key throws, so callers either check for null first or pass a non-null
     * key.
     */
    private String trim(String featureKey) {
        if (featureKey.startsWith("Export")) { //$NON-NLS-1$
            return "Export"; //$NON-NLS-1$
        } else if (featureKey.contains("Theme")) { //$NON-NLS-1$
            return "Themes"; //$NON-NLS-1$
        }
        return featureKey;
    }

    /**
     * Clears featureKey before showing the grid, so later reads see no selected feature.
     * layout(true, true) is what makes the StackLayout show the new top control.
     */
    private void turnAllFeatures() {
        this.featureKey = null;
        updateShellTitle(null);
        ((StackLayout) stack.getLayout()).topControl = allFeaturesPage;
        stack.layout(true, true);
    }

    /**
     * Order matters here. featureKey is stored first because updateBackButtonBackground reads the
     * field, not the parameter. The description row's columns change before its new text is set,
     * and the stack is laid out last so the page appears with every update in place.
     */
    private void turnSingleFeature(String featureKey) {
        this.featureKey = featureKey;
        updateShellTitle(featureKey);
        updateSingleDescriptionArea(featureKey);
        previewComposite.setBackgroundImage(getPreviewImage(featureKey));
        updateBackButtonBackground();
        singleDescription.setText(getDescription(featureKey));
        ((StackLayout) stack.getLayout()).topControl = singleFeaturePage;
        stack.layout(true, true);
    }

    /**
     * Uses the feature title when the key matches a titles entry exactly, and the general title
     * otherwise. Laying out the parent again re-centers the label after its text changes width.
     */
    private void updateShellTitle(String featureKey) {
        String title = Messages.LicenseInfoDialog2_shell_title;
        if (featureKey != null && titles.keySet().contains(featureKey)) {
            title = titles.get(featureKey);
        }
        shellTitleLabel.setText(title);
        shellTitleLabel.getParent().layout(true, true);
    }

    /**
     * Switches the description row between three columns, with divider and video link, and one
     * column without them. Example: going from Gantt, which has a video, to FileEncryption, which
     * has none, sets one column and hides and excludes children 1 and 2, so the description takes
     * the full width. When the column count already matches, nothing changes, which covers moving
     * between two features that both have videos.
     */
    private void updateSingleDescriptionArea(String featureKey) {
        Composite parent = singleDescription.getParent();
        GridLayout gridLayout = (GridLayout) parent.getLayout();
        Control[] children = parent.getChildren();
        boolean hasVideo = hyperlinks.keySet().contains(trim(featureKey));
        int numColumns = hasVideo ? 3 : 1;
        if (gridLayout.numColumns == numColumns)
            return;
        gridLayout.numColumns = numColumns;
        // Hiding alone would still reserve their space; setting exclude removes them from the
        // GridLayout's size calculation.
        children[1].setVisible(hasVideo);
        children[2].setVisible(hasVideo);
        ((GridData) children[1].getLayoutData()).exclude = !hasVideo;
        ((GridData) children[2].getLayoutData()).exclude = !hasVideo;
        parent.layout(true, true);
    }

    /**
     * Sets the back button's background to suit the preview behind it: two features get their own
     * shade, and all others get white. It compares the featureKey field exactly, without trim.
     */
    private void updateBackButtonBackground() {
        String background = "#ffffff"; //$NON-NLS-1$
        if ("Gantt".equals(featureKey)) { //$NON-NLS-1$
            background = "#f8f8f8"; //$NON-NLS-1$
        } else if ("FileEncryption".equals(featureKey)) { //$NON-NLS-1$
            background = "#ababab"; //$NON-NLS-1$
        }
        backButton.setBackground(resources.get(ColorUtils.toDescriptor(background)));
    }

    /**
     * Records the chosen status and closes with OK; the caller reads the status after open
     * returns.
     */
    private void targetSelected(int targetStatus) {
        this.targetStatus = targetStatus;
        setReturnCode(IDialogConstants.OK_ID);
        close();
    }

    /**
     * Opens the localized pricing page. It then records a Buy event and, for each requested key, a
     * BuyFor event plus a trackVerifySource call. The dialog itself stays open.
     */
    private void visitPrice() {
        FenbeVoNet.gotoURL(LinkUtils.getLinkByLanguage(true, true,
                "/fenbevo/buy/pricing/"), new Object[0]); //$NON-NLS-1$
        VerifyUI20141031.getUsageDataCollector().trackEvent("License", "Buy"); //$NON-NLS-1$ //$NON-NLS-2$
        for (String featureKey : featureKeys) {
            String key = String.format("BuyFor/%s", featureKey); //$NON-NLS-1$
            VerifyUI20141031.getUsageDataCollector().trackEvent("License", key); //$NON-NLS-1$
            VerifyUI20141031.getUsageDataCollector().trackVerifySource(featureKey);
        }
    }

    /**
     * 0 unless the activate link (1) or the License button (6) closed the dialog.
     */
    public int getTargetStatus() {
        return this.targetStatus;
    }
}
