/*
 * Holds the user-interface strings for the license verification code as public static fields. When
 * the class is first initialized, Eclipse NLS fills each field with the value stored under the
 * same key in the properties bundle named by BUNDLE_NAME. Callers read the fields directly. For
 * example, ShowCloseMessageRunnable reads LicenseVerifyPlustoPro_Title and
 * LicenseVerifyPlustoPro_Message.
 */
package net.fenbevo.verify.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS lets initializeMessages assign bundle values to the fields declared here by
 * reflection. The fields must stay public, static and non-final for that assignment to work.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties resource; NLS also looks up locale-specific variants of this
	 * base name.
	 */
	private static final String BUNDLE_NAME = "net.fenbevo.verify.internal.messages"; //$NON-NLS-1$
	/**
	 * Each field name is the exact key looked up in the bundle. Renaming a field without renaming
	 * its key leaves it without a loaded value, and NLS then fills it with a missing-message
	 * placeholder instead.
	 */
	public static String AbstractProDialogModelPart_Message;
	public static String AbstractProDialogModelPart_Title;
	/**
	 * Warning dialog titles and messages; whether a value takes arguments through NLS.bind depends
	 * on its text in the bundle.
	 */
	public static String warningDialog_title_invalidUser;
	public static String warningDialog_title_connectionFailed;
	public static String warningMessage_expired;
	public static String warningMessage_network;
	/**
	 * Labels for re-signing in, signing out and buying.
	 */
	public static String resignin_text;
	public static String signout_text;
	public static String buy_text;
	/**
	 * Names and messages for the verification job and its sign-in, validity-check and notification
	 * steps.
	 */
	public static String verifyJob_name;
	public static String verifyJob_message;
	public static String verifyJob_startup_message;
	public static String verifyJob_signIn_name;
	public static String verifyJob_checkValidity_name;
	public static String verifyJob_notifyValidity_name;
	public static String verifyJob_notifyInvalidity_name;
	/**
	 * Texts for the verify and info pages, including the two license names shown on the info page.
	 */
	public static String proViewPart_verifyPage_message;
	public static String proViewPart_infoPage_message;
	public static String proViewPart_infoPage_buy_text;
	public static String proViewPart_infoPage_signIn_text;
	public static String proViewPart_infoPage_licenseName_pro;
	public static String proViewPart_infoPage_licenseName_any;
	/**
	 * Keys with the SubscriptionInfoDialog prefix cover status, expiry date, redeem and history
	 * links, the account label and the OK, purchase, redeem and renew buttons.
	 */
	public static String SubscriptionInfoDialog_AvailableText;
	public static String SubscriptionInfoDialog_DialogTitle_Text;
	public static String SubscriptionInfoDialog_ExpiredText;
	public static String SubscriptionInfoDialog_ExpiryDate_Label;
	public static String SubscriptionInfoDialog_GoToRedeemLink_Text;
	public static String SubscriptionInfoDialog_HaveSubscriptionCode_Text;
	public static String SubscriptionInfoDialog_MessageArea_ActivedLabel;
	public static String SubscriptionInfoDialog_MessageAreaRedeemLabel;
	public static String SubscriptionInfoDialog_NotSubscribed_Label;
	public static String SubscriptionInfoDialog_OKButton_Label;
	public static String SubscriptionInfoDialog_PurchaseButton_Label;
	public static String SubscriptionInfoDialog_RedeemButton_Label;
	public static String SubscriptionInfoDialog_RedeemHistoryLink_Text;
	public static String SubscriptionInfoDialog_RenewButton_Label;
	public static String SubscriptionInfoDialog_StatusLabel;
	public static String SubscriptionInfoDialog_SubscriptionHistoryLink_Text;
	public static String SubscriptionInfoDialog_FenbeVoID_Label;
	/**
	 * Label for the option that suppresses the sign-in dialog at startup.
	 */
	public static String SuppressSignInDialogOnStartup_text;
	/**
	 * Link texts for LicenseInfoDialog, followed by LicenseInfoDialog2 keys that give each feature
	 * an item title, a description and a shell title, plus buttons and hyperlinks.
	 */
	public static String LicenseInfoDialog_EnterLicenseLink_Text;
	public static String LicenseInfoDialog_SubscriptionLink_Text;
	public static String LicenseInfoDialog_ViewChangeLink_Text;
	public static String LicenseInfoDialog2_activate_hyperlink;
	public static String LicenseInfoDialog2_AudioNotes_description;
	public static String LicenseInfoDialog2_AudioNotes_item_title;
	public static String LicenseInfoDialog2_AudioNotes_shellTitle;
	public static String LicenseInfoDialog2_Brainstormind_shellTitle;
	public static String LicenseInfoDialog2_Brainstorming_description;
	public static String LicenseInfoDialog2_Brainstorming_item_title;
	public static String LicenseInfoDialog2_buy_button;
	public static String LicenseInfoDialog2_description_title;
	public static String LicenseInfoDialog2_Encryption_shellTitle;
	public static String LicenseInfoDialog2_Export_description;
	public static String LicenseInfoDialog2_Export_item_title;
	public static String LicenseInfoDialog2_Export_shellTitle;
	public static String LicenseInfoDialog2_FileEncryption_item_title;
	public static String LicenseInfoDialog2_FileEnctyption_description;
	public static String LicenseInfoDialog2_Gantt_item_title;
	public static String LicenseInfoDialog2_GanttChart_description;
	public static String LicenseInfoDialog2_GanttChart_shellTitle;
	public static String LicenseInfoDialog2_Iconfinder_description;
	public static String LicenseInfoDialog2_Iconfinder_item_title;
	public static String LicenseInfoDialog2_Iconfinder_shellTitle;
	public static String LicenseInfoDialog2_license_button;
	public static String LicenseInfoDialog2_shell_title;
	public static String LicenseInfoDialog2_SlideBase_shellTitle;
	public static String LicenseInfoDialog2_StoryPresentation_description;
	public static String LicenseInfoDialog2_StoryPresentation_item_title;
	public static String LicenseInfoDialog2_Theme_item_title;
	public static String LicenseInfoDialog2_Theme_shellTitle;
	public static String LicenseInfoDialog2_Themes_description;
	public static String LicenseInfoDialog2_video_hyperlink;
	/**
	 * LicenseInputDialog keys covering feature lists, messages for startup, update and on-demand
	 * requests, buttons, links, error messages for invalid, expired, missing or legacy keys, and
	 * license names.
	 */
	public static String LicenseInputDialog_ProFeatureList;
	public static String LicenseInputDialog_PlusFeatureList;
	public static String LicenseInputDialog_ProSubscriptionFeatureList;
	public static String LicenseInputDialog_SignInMessage;
	public static String LicenseInputDialog_StartupMessage;
	public static String LicenseInputDialog_UpdateMessage;
	public static String LicenseInputDialog_OnDemandMessage;
	public static String LicenseInputDialog_OnDemandProMessage;
	public static String LicenseInputDialog_OnDemandActionMessage;
	public static String LicenseInputDialog_OnDemandProActionMessage;
	public static String LicenseInputDialog_windowTitle;
	public static String LicenseInputDialog_ProFeatureTitle;
	public static String LicenseInputDialog_PlusFeatureTitle;
	public static String LicenseInputDialog_ProSubscriptionTitle;
	public static String LicenseInputDialog_BuyButton_text;
	public static String LicenseInputDialog_RenewButton_text;
	public static String LicenseInputDialog_AlreadyPurchasedLink_text;
	public static String LicenseInputDialog_HideOnStartupLink_text;
	public static String LicenseInputDialog_Verifying_text;
	public static String LicenseInputDialog_InvalidLicenseKeyErrorMessage;
	public static String LicenseInputDialog_SubscriptionExpiredErrorMessage;
	public static String LicenseInputDialog_NotSubscribedErrorMessage;
	public static String LicenseInputDialog_UnexpectedErrorMessage;
	public static String LicenseInputDialog_MoreInfoLink_text;
	public static String LicenseInputDialog_LicensedMessage;
	public static String LicenseInputDialog_UnknownLicensee;
	public static String LicenseInputDialog_LicenseName_FenbeVoProLicense;
	public static String LicenseInputDialog_LicenseName_FenbeVoPlusLicense;
	public static String LicenseInputDialog_LicenseName_FenbeVoProSubscription;
	public static String LicenseInputDialog_ViewChangeLink_text;
	public static String LicenseInputDialog_Description;
	public static String LicenseInputDialog_UpgradeTitle;
	public static String LicenseInputDialog_LicenseTitle;
	public static String LicenseInputDialog_LicenseMessage;
	public static String LicenseInputDialog_LegacyLicenseKeyErrorMessage;
	/**
	 * OK label for the legacy notification.
	 */
	public static String LegacyNotification_OK_text;
	/**
	 * LicenseKeyInputDialog keys, including the title and message of the confirmation shown before
	 * a key is cleared.
	 */
	public static String LicenseKeyInputDialog_BackButton_Text;
	public static String LicenseKeyInputDialog_CloseButton_Text;
	public static String LicenseKeyInputDialog_LicenseKey_Title;
	public static String LicenseKeyInputDialog_DialogMessage;
	public static String LicenseKeyInputDialog_License_label;
	public static String LicenseKeyInputDialog_LicenseKey_label;
	public static String LicenseKeyInputDialog_Clear_buttonText;
	public static String LicenseKeyInputDialog_Clear_linkText;
	/**
	 * NLS ignores declaration order, so these three LicenseInputDialog keys are matched by name
	 * like all the others.
	 */
	public static String LicenseInputDialog_proSubTitle;
	public static String LicenseInputDialog_proTitle;
	public static String LicenseInputDialog_plusTitle;
	public static String LicenseKeyInputDialog_ClearDialog_title;
	public static String LicenseKeyInputDialog_ClearDialog_message;
	public static String LicenseKeyInputDialog_VerifyButton_Text;
	/**
	 * Wizard page title.
	 */
	public static String VerifyWizardPage_wizardTitle;
	/**
	 * Title and description pairs for LicenseInputDialog feature areas.
	 */
	public static String LicenseInputDialog_Brainstorming_Title;
	public static String LicenseInputDialog_Brainstorming_Description;
	public static String LicenseInputDialog_Presentation_Title;
	public static String LicenseInputDialog_Presentation_Description;
	public static String LicenseInputDialog_GanttChart_Title;
	public static String LicenseInputDialog_GanttChart_Description;
	public static String LicenseInputDialog_Export_Title;
	public static String LicenseInputDialog_Export_Description;
	/**
	 * Keys with the LicensiInputDialog prefix are looked up exactly as spelled, so the bundle must
	 * use the same prefix.
	 */
	public static String LicensiInputDialog_UpgradeMessage;
	public static String LicensiInputDialog_UpgradeButton_Text;
	public static String LicensiInputDialog_LicenseButton_Text;
	public static String LicensiInputDialog_ActiveButton_Text;
	/**
	 * Title and message of the warning that ShowCloseMessageRunnable shows with a single Close
	 * button.
	 */
	public static String LicenseVerifyPlustoPro_Title;
	public static String LicenseVerifyPlustoPro_Message;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	/**
	 * Private constructor, so the class cannot be created from outside; NLS sets the static fields
	 * without an instance.
	 */
	private Messages() {
	}
}
