/*
 * Modal dialog that explains why a licence is needed and shows three licence choices side by side,
 * each with a buy button and a link to pick it. The bit masks given to the constructor set the
 * message text, the banner colour, the link texts and which choice columns are enabled.
 * createDialogArea builds a message banner, then the row of choices, then a more-info link.
 * Picking a link stores that column's target bit and closes with OK, which the caller reads
 * through getTargetStatus after the blocking open returns. Any other close leaves CANCEL and
 * targetStatus 0.
 */
package net.fenbevo.verify.ui.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenbevo.signin.FenbeVoNet;
import net.fenbevo.verify.internal.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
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
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.fenbevo.ui.resources.FontUtils;

public class ActivateProDialog extends Dialog {

	/**
	 * Action named in the on-demand message; getMessage overwrites this field with a copy whose
	 * first letter is upper case.
	 */
	private String actionName;

	/**
	 * Bit mask of the choices that may be picked: updateLicenseGroups enables only the columns
	 * whose bit (4, 2 or 1) is set here. Bit 4 also selects the wording of the message.
	 */
	private int requiredStatus;

	/**
	 * Bit mask of the licences already held. Bits 2, 4 and 1 name the product in the update
	 * message. Any of the three bits (mask 7) changes the banner colour and the cancel label, and
	 * each column's link text depends on that column's own bit.
	 */
	private int currentStatus;

	/**
	 * Checked before update in getMessage; either flag makes the single bottom button read Close.
	 */
	private boolean startup;

	private boolean update;

	/**
	 * Bit of the column whose link was picked; it stays 0 until a link is activated.
	 */
	private int targetStatus = 0;

	/**
	 * Licensee shown in the update message; when null, the unknown-licensee text is shown instead.
	 */
	private String licensedTo;

	/**
	 * Each choice column keyed by its target bit. createLicenseChoice fills it and
	 * updateLicenseGroups walks it.
	 */
	private Map<Integer, Control> licenseGroups = new HashMap<Integer, Control>();

	public ActivateProDialog(Shell parentShell, String actionName,
			int requiredStatus, int currentStatus, boolean startup,
			boolean update, String licensedTo) {
		super(parentShell);
		this.actionName = actionName;
		this.requiredStatus = requiredStatus;
		this.currentStatus = currentStatus;
		this.startup = startup;
		this.update = update;
		this.licensedTo = licensedTo;
		// Because open blocks, getTargetStatus can be read as soon as open returns.
		setBlockOnOpen(true);
		// Starts as CANCEL so closing by window or button reports CANCEL; only a choice link sets
		// OK.
		setReturnCode(CANCEL);
	}

	/**
	 * Picks the banner text in this order of priority: startup, then update, then a named action,
	 * then the generic on-demand text. For update, bit 2 is tested before 4 and 4 before 1, so
	 * currentStatus 6 names the Pro licence; with none of these bits the plain update message is
	 * used.
	 */
	private String getMessage() {
		if (startup) {
			return Messages.LicenseInputDialog_StartupMessage;
		}
		if (update) {
			String product = null;
			if ((currentStatus & 2) != 0) {
				product = NLS.bind(Messages.LicenseInputDialog_LicenseName_FenbeVoProLicense, "2012"); //$NON-NLS-1$
			} else if ((currentStatus & 4) != 0) {
				product = NLS.bind(Messages.LicenseInputDialog_LicenseName_FenbeVoPlusLicense, "2012"); //$NON-NLS-1$
			} else if ((currentStatus & 1) != 0) {
				product = Messages.LicenseInputDialog_LicenseName_FenbeVoProSubscription;
			}
			if (product == null) {
				return Messages.LicenseInputDialog_UpdateMessage;
			} else {
				return NLS.bind(
						Messages.LicenseInputDialog_LicensedMessage,
						product,
						licensedTo == null ? Messages.LicenseInputDialog_UnknownLicensee
								: licensedTo);
			}
		}
		// Upper-cases only the first character, so "export" becomes "Export". The empty string is
		// excluded, so substring(0, 1) cannot fail.
		if (actionName != null && !"".equals(actionName)) { //$NON-NLS-1$
			actionName = new StringBuilder(actionName.substring(0, 1)
					.toUpperCase()).append(actionName.substring(1)).toString();
			// Bit 4 clear in requiredStatus picks the Pro-only wording: requiredStatus 3 gives the
			// Pro text and 7 gives the general text.
			if ((requiredStatus & 4) == 0) {
				return NLS.bind(Messages.LicenseInputDialog_OnDemandProActionMessage,
						actionName);
			}
			return NLS.bind(Messages.LicenseInputDialog_OnDemandActionMessage,
					actionName);
		}
		if ((requiredStatus & 4) == 0) {
			return Messages.LicenseInputDialog_OnDemandProMessage;
		}
		return Messages.LicenseInputDialog_OnDemandMessage;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.LicenseInputDialog_windowTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		createMessageArea(parent);

		//------------- separator -------------
		Label sep = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Composite area = (Composite) super.createDialogArea(parent);

		createLicenseChoiceArea(area);

		createMoreInfoArea(area);

		return area;
	}

	private void createMessageArea(Composite parent) {
		Composite messageArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 15;
		layout.marginHeight = 15;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 10;
		messageArea.setLayout(layout);
		messageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Any held licence among bits 1, 2 and 4 gives the banner the info background; with none
		// of them it uses the list background.
		if ((currentStatus & 7) != 0) {
			messageArea.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		} else {
			messageArea.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		}

		Label img = new Label(messageArea, SWT.NONE);
		img.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));
		img.setImage(parent.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
		img.setBackground(messageArea.getBackground());

		Label msg = new Label(messageArea, SWT.WRAP);
		msg.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		((GridData) msg.getLayoutData()).widthHint = 480;
		msg.setText(getMessage());
		msg.setBackground(messageArea.getBackground());
		msg.setFont(FontUtils.getRelativeHeight(JFaceResources.DEFAULT_FONT,
				-1));
	}

	/**
	 * Fills a five-column grid with choice, separator, choice, separator, choice. The GridLayout
	 * column count has to change if a choice or separator is added or removed.
	 */
	protected void createLicenseChoiceArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(5, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		area.setLayout(layout);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		List<Control> columns = new ArrayList<Control>();
		// Branding version read from a system property, empty when unset; it is bound into the
		// Plus and Pro titles.
		String version = System.getProperty("org.fenbevo.product.brandingVersion", ""); //$NON-NLS-1$ //$NON-NLS-2$

		createLicenseChoice(area, 4,
				NLS.bind(Messages.LicenseInputDialog_PlusFeatureTitle, version),
				Messages.LicenseInputDialog_PlusFeatureList, columns,
				Messages.LicenseInputDialog_BuyButton_text, new Runnable() {
					public void run() {
						buyPlusLicense();
					}
				});

		createLicenseSeparator(area);

		createLicenseChoice(area, 2,
				NLS.bind(Messages.LicenseInputDialog_ProFeatureTitle, version),
				Messages.LicenseInputDialog_ProFeatureList, columns,
				Messages.LicenseInputDialog_BuyButton_text, new Runnable() {
					public void run() {
						buyProLicense();
					}
				});

		createLicenseSeparator(area);

		createLicenseChoice(area, 1,
				Messages.LicenseInputDialog_ProSubscriptionTitle,
				Messages.LicenseInputDialog_ProSubscriptionFeatureList,
				columns, Messages.LicenseInputDialog_RenewButton_text,
				new Runnable() {
					public void run() {
						buyProSubscription();
					}
				});

		// Two passes: the first measures every list area at its preferred size, the second gives
		// each list area the largest width and height. This lines the three columns up even when
		// their item counts differ.
		int maxWidth = 0;
		int maxHeight = 0;
		for (Control column : columns) {
			Point size = column.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			maxWidth = Math.max(maxWidth, size.x);
			maxHeight = Math.max(maxHeight, size.y);
		}
		for (Control column : columns) {
			GridData layoutData = (GridData) column.getLayoutData();
			layoutData.widthHint = maxWidth;
			layoutData.minimumWidth = maxWidth;
			layoutData.heightHint = maxHeight;
			layoutData.minimumHeight = maxHeight;
		}

		// Runs only after all three columns are in licenseGroups, so every choice that
		// requiredStatus does not allow ends up disabled.
		updateLicenseGroups(requiredStatus);
	}

	/**
	 * Builds one column (title, feature list, buy button and choice link) and registers it under
	 * targetStatus. The title must contain a newline, because ss[1] is read without a check. The
	 * list is split on newlines, with one centred label per item.
	 */
	private Control createLicenseChoice(Composite parent, final int targetStatus,
			String title, String list, List<Control> columns, String buttonTitle,
			final Runnable buyAction) {
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 25;
		layout.marginHeight = 5;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		group.setLayout(layout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		{
			Composite titleArea = new Composite(group, SWT.NONE);
			GridLayout titleAreaLayout = new GridLayout(1, false);
			titleAreaLayout.marginWidth = 0;
			titleAreaLayout.marginHeight = 0;
			titleAreaLayout.verticalSpacing = 2;
			titleAreaLayout.horizontalSpacing = 0;
			titleArea.setLayout(titleAreaLayout);
			titleArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

			// Text before the first newline becomes the bold title and the next part becomes the
			// smaller subtitle; any further parts are dropped.
			String[] ss = title.split("\n"); //$NON-NLS-1$
			Label titleLabel = new Label(titleArea, SWT.CENTER);
			titleLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
			titleLabel.setText(ss[0]);
			titleLabel.setFont(FontUtils.getBoldRelative(JFaceResources.DEFAULT_FONT, 1));
			Label subtitleLabel = new Label(titleArea, SWT.CENTER);
			subtitleLabel.setText(ss[1]);
			subtitleLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
			subtitleLabel.setFont(FontUtils.getRelativeHeight(JFaceResources.DEFAULT_FONT, -2));
		}

		{
			Composite listGroup = new Composite(group, SWT.NONE);
			listGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout listLayout = new GridLayout(1, false);
			listLayout.marginWidth = 0;
			listLayout.marginHeight = 15;
			listLayout.marginBottom = 5;
			listLayout.verticalSpacing = 5;
			listLayout.horizontalSpacing = 5;
			listGroup.setLayout(listLayout);
			// Only the list area goes into columns, so only it takes part in the size matching.
			columns.add(listGroup);

			Font listFont = FontUtils.getRelativeHeight(
					JFaceResources.DEFAULT_FONT, -2);
			for (String item : list.split("\n")) { //$NON-NLS-1$
				Label label = new Label(listGroup, SWT.CENTER);
				label.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true,
						false));
				label.setText(item);
				label.setFont(listFont);
			}
		}

		{
			Composite buttonGroup = new Composite(group, SWT.NONE);
			GridLayout buttonLayout = new GridLayout(1, false);
			buttonLayout.marginWidth = 5;
			buttonLayout.marginHeight = 0;
			buttonLayout.verticalSpacing = 0;
			buttonLayout.horizontalSpacing = 0;
			buttonGroup.setLayout(buttonLayout);
			buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					false));

			Button buyButton = new Button(buttonGroup, SWT.PUSH);
			buyButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false));
			((GridData) buyButton.getLayoutData()).minimumWidth = 120;
			((GridData) buyButton.getLayoutData()).widthHint = 120;
			buyButton.setText(buttonTitle);
			// The buy button runs its action and leaves the dialog open, and it does not change
			// the return code.
			buyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					buyAction.run();
				}
			});
		}

		{
			Hyperlink changeLink = new Hyperlink(group, SWT.NONE);
			changeLink.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
					false));
			// The link text depends on whether the licence for this column is already held: with
			// currentStatus 2, the column for bit 2 shows the view/change text and the other
			// columns show the already-purchased text.
			if ((currentStatus & targetStatus) != 0) {
				changeLink.setText(Messages.LicenseInputDialog_ViewChangeLink_text);
			} else {
				changeLink.setText(Messages.LicenseInputDialog_AlreadyPurchasedLink_text);
			}
			changeLink.setUnderlined(true);
			changeLink.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLUE));
			changeLink.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					targetSelected(targetStatus);
				}
			});
			changeLink.setFont(FontUtils.getRelativeHeight(
					JFaceResources.DEFAULT_FONT, -1));
		}

		// Keying by targetStatus lets updateLicenseGroups test each column against the status mask
		// using that column's own bit.
		licenseGroups.put(targetStatus, group);

		return group;
	}

	private void createLicenseSeparator(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 3;
		layout.marginHeight = 20;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		area.setLayout(layout);

		Label separator = new Label(area, SWT.VERTICAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
	}

	/**
	 * Stores the choice before closing so getTargetStatus can report it; OK replaces the CANCEL
	 * set in the constructor.
	 */
	private void targetSelected(int targetStatus) {
		this.targetStatus = targetStatus;
		setReturnCode(OK);
		close();
	}

	public int getTargetStatus() {
		return targetStatus;
	}

	/**
	 * Adds a grey asterisk and a small link that opens a web page; the dialog stays open.
	 */
	private void createMoreInfoArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginTop = 15;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 3;
		area.setLayout(layout);

		Label sep = new Label(area, SWT.NONE);
		sep.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true));
		sep.setText("*"); //$NON-NLS-1$
		sep.setForeground(sep.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		sep.setFont(FontUtils.getRelativeHeight(JFaceResources.DEFAULT_FONT, -2));

		Hyperlink link = new Hyperlink(area, SWT.NONE);
		link.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true));
		link.setText(Messages.LicenseInputDialog_MoreInfoLink_text);
		link.setForeground(link.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		link.setFont(FontUtils.getRelativeHeight(JFaceResources.DEFAULT_FONT, -2));
		link.setUnderlined(true);
		link.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				FenbeVoNet.gotoURL(true,
						"http://www.vendor.example/app/buy/moreinfo/", new Object[0]); //$NON-NLS-1$
			}
		});
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button carries CANCEL_ID, so pressing it closes with CANCEL. Its label reads
		// Close when the dialog is informational (startup, update or any held licence bit) and
		// Cancel otherwise.
		createButton(
				parent,
				IDialogConstants.CANCEL_ID,
				update
						|| startup
						|| (currentStatus & 7) != 0 ? IDialogConstants.CLOSE_LABEL
						: IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Enables a column when status shares a bit with its key: status 6 enables the columns for 4
	 * and 2 and disables the one for 1.
	 */
	private void updateLicenseGroups(int status) {
		for (Integer key : licenseGroups.keySet()) {
			updateEnablement(licenseGroups.get(key), (status & key) != 0);
		}
	}

	/**
	 * Recurses through the whole control tree so every descendant gets the same enabled state.
	 * Labels also turn grey when disabled and go back to the default colour (null) when enabled.
	 */
	private void updateEnablement(Control control, boolean enabled) {
		control.setEnabled(enabled);
		if (control instanceof Label) {
			control.setForeground(enabled ? null : control.getDisplay()
					.getSystemColor(SWT.COLOR_GRAY));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				updateEnablement(child, enabled);
			}
		}
	}

	/**
	 * Each buy action only opens a web page; the dialog stays open and its return code is
	 * unchanged.
	 */
	private void buyProLicense() {
		FenbeVoNet.gotoURL(true, "http://www.vendor.example/app/buy/pro/", new Object[0]); //$NON-NLS-1$
	}

	private void buyPlusLicense() {
		FenbeVoNet.gotoURL(true, "http://www.vendor.example/app/buy/plus/", new Object[0]); //$NON-NLS-1$
	}

	private void buyProSubscription() {
		FenbeVoNet.gotoURL(true, "http://www.vendor.example/app/buy/subscription/", new Object[0]); //$NON-NLS-1$
	}

}
