/*
 * Holds the translatable user-interface text for the configuration core plugin. The static
 * initializer asks Eclipse NLS to fill each public static String field from the message bundle
 * named by BUNDLE_NAME, matching fields to keys by name. Callers read the fields directly for
 * dialog titles, labels, buttons, tooltips, messages and job names, and the class is never
 * instantiated.
 */
package com.ibm.ftt.configurations.core;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS to use its initializeMessages; every text field is assigned once, when the class is
 * first loaded.
 */
public final class ConfigurationsCoreResources extends NLS {
	
    public static final String COPY_RIGHT =                       
        "  Licensed Materials - Property of IBM, 5724-T07, Copyright IBM Corp. 2007 All rights reserved.  " + //$NON-NLS-1$ 
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " + //$NON-NLS-1$ 
        "GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$ 
	
    /**
     * Resolves to a properties file at the package path
     * com/ibm/ftt/configurations/core/ConfigurationsCoreResources, plus locale-specific variants
     * that NLS picks by the current locale.
     */
    private static final String BUNDLE_NAME = "com.ibm.ftt.configurations.core.ConfigurationsCoreResources";//$NON-NLS-1$

	// Dialog Box
	public static String ExportWindowTitle;
	/**
	 * Each field name is its bundle key, so renaming a field without renaming its key leaves that
	 * field without its text.
	 */
	public static String ExportGlobalWizardPageTitle;
	public static String ExportSystemWizardPageTitle;
	public static String ExportGlobalConfiguration;
	public static String ExportSystemConfiguration;
	public static String LabelGlobalConfiguration;
	public static String LabelSystemConfiguration;
	public static String LabelKeymappingUpdate;
	public static String LabelShowExportProperties;
	public static String LabelForConfigurationColumn;
	public static String LabelForDescriptionColumn;
	public static String LabelForExportPathColumn;
	/**
	 * The spelling Lable must stay as it is unless the matching key in the bundle is renamed too.
	 */
	public static String LableForFileMaskColumn;
	public static String LabelForEncodingColumn;
	public static String LabelForExportProperties;
	public static String LabelForRemotePath;
	public static String LabelForPushtoclient;
	public static String LabelForGoingUp;
	public static String LabelForGroupIdsDropDownList;
	public static String LabelForMessageListTitle;
	public static String LabelForMessageListDate;
	public static String LabelForMessageListSource;
	public static String LabelForMessageListSender;
	public static String LabelForMessageListText;
	public static String LabelForReplyMessageTitle;
	public static String LabelForReplyMessageAnnotation;
	public static String ButtonEdit;
	public static String ButtonBrowse;
	public static String ButtonSelectAll;
	public static String ButtonDeselectall;
	public static String ButtonRefresh;
	public static String ButtonOK;
	public static String ButtonCancel;
	public static String ButtonDetails;
	public static String ButtonReply; 
	/**
	 * Tooltip texts for the buttons and lists above; they follow the same rule that the field name
	 * is the key.
	 */
	public static String TooltipForEditButton;
	public static String TooltipForSelectButton;
	public static String TooltipForDeselectButton;
	public static String TooltipForEditConfiguration;
	public static String TooltipForBrowseButton;
	public static String TooltipForRefreshButton;
	public static String TooltipForSelectEncoding;
	public static String TooltipForSetIdsDropDownList;
	public static String TooltipForNotNotifyUpdates;
	public static String EditPropertiesDialogTitle;
	public static String ImportEclipsePreferencesTitle;
	public static String BrowsePathDialogTitle;
	public static String KeymappingFileExceptionTitle;
	public static String ExportConfigurationFile;
	
	// IDialog Message
	public static String UpdateConfigurationFilesConfirmationTitle;
	
	// Messages
	public static String Message_NoActiveConnection;
	public static String Message_Update_ConfigurationFiles;
	public static String Message_Update_ConfigurationFilesWithGroup;
	public static String Message_Accept_ConfigurationFiles;	
	public static String Message_KeymappingFileException;
	public static String Message_InvalidGroupName;
	public static String Message_ExportWriteError;
	public static String Message_ExportTwoPrimary;
	public static String Message_ExportLastPrimary;
	public static String Message_ExportDifferentGroup;
	public static String Message_ExportWorkspaceBounded;
	public static String Message_ImportFromDifferentSetId;
	public static String Message_InvalidSender;
	
	// Dialogs
	public static String SAFAuthorizationTitle1;
	/**
	 * Paired title and message fields numbered 1 and 2 are separate keys, and each needs its own
	 * bundle entry.
	 */
	public static String SAFAuthorizationTitle2;
	public static String Message_SAFAuthorization1;
	public static String Message_SAFAuthorization2;
	public static String PRDAuthorizationTitle1;
	public static String PRDAuthorizationTitle2;
	public static String Message_PRDAuthorization1;
	public static String Message_PRDAuthorization2;
	public static String ConfigurationGroupSelectionConfirmation;
	public static String Message_ConfigurationGroupSelectionConfirmation;
	public static String ProductGroupSelectionTitle;
	public static String ProductGroupSelectionConfirmation;
	public static String Message_ProductGroupSelection;
	public static String Message_ProductGroupSelectionWithoutReject;
	public static String Message_ProductGroupSelectionConfirmation;
	public static String LabelForGroup;
	public static String LabelForDescription;
	public static String ConfigurationDownloadConfirmationTitle;
	public static String Message_DownloadConfirmation;
	public static String Message_DoNotShowAgain;

	/**
	 * Texts for the notification option groups; the Page_ and MessagePage_ prefixes keep the two
	 * sets of keys apart.
	 */
	public static String Page_GroupTitle;
	public static String Page_ButtonNotifyAll;
	public static String Page_ButtonNotifyAgain;
	public static String Page_ButtonNotifyNone;
	public static String Page_CancelButtonLabel;
	public static String Page_CancelButton;

	public static String MessagePage_GroupTitle;
	public static String MessagePage_ButtonNotifyAlways;
	public static String MessagePage_ButtonNotifyOnce;
	public static String MessagePage_ButtonClearLabel;
	public static String MessagePage_ButtonClear;
	
	// Jobs
	public static String Registering_Product_Job;
	
	// Exceptions 
	public static String Message_PasswordExpiry;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ConfigurationsCoreResources.class);
	}
	
	/**
	 * Private, so no instance is ever created; all values live in the static fields.
	 */
	private ConfigurationsCoreResources() {
	    //do nothing client needs to know what they are looking for
	}
}
