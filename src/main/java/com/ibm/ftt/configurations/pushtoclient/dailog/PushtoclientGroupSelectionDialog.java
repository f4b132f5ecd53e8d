package com.ibm.ftt.configurations.pushtoclient.dailog;

import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationAccessControl;
import com.ibm.ftt.configurations.store.ConfigurationHostFile;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingConfigurationFile;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingUtils;
import com.ibm.ftt.pushtoclient.properties.PushtoclientProperties;
import com.ibm.ftt.pushtoclient.properties.PushtoclientPropertiesProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.ui.SystemWidgetHelpers;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Lets the user pick one product group. The radio button at index i stands for groupList.get(i)
 * and for keyMappingConfigFileList.get(i). Whether the dialog may be cancelled or closed depends
 * on ConfigurationUtils.isRejectProductUpdates for the subsystem.
 */
public class PushtoclientGroupSelectionDialog extends TrayDialog implements SelectionListener , Listener, IConfigurationConstants, ISelectionChangedListener{


	public static final String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-T07, Copyright IBM Corp. 2010, 2014 " +
		"All rights reserved.  US Government Users Restricted Rights - Use, duplication " +
		"or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";



	protected ISubSystem subSystem=null;
	protected String systemName=null;
	protected List<KeyMappingConfigurationFile> keyMappingConfigFileList;
	protected List<String> groupList;
    protected int selectedIdx;
    protected String selectedGroupId = null;


        // widgets.
    protected Button [] groupButtons;
    protected Button selectedButton;
    
    //The group which contains the middle composite
    Group detailsGroup;

    //Set ID drop down list
    Combo setIdDropDownList;

    //buttons
    Button okButton;
    Button cancelButton;
    Button detailsButton;
    Button upButton;
    Button downButton;

    // label
    Label messageLabel;
    
    //Size of the details group
    Point detailsSize;
    
    //Whether a button is pressed or not.
    int buttonPressed = 0;


	/**
	 * Constructor.
	 */
    public PushtoclientGroupSelectionDialog(Shell parentShell,
    		String dialogTitle,
    		Image dialogTitleImage,
    		ISubSystem subSystem,
    		List<KeyMappingConfigurationFile> keyMappingConfigFileList )
	{


    	super(parentShell);
    	setShellStyle( SWT.RESIZE | getShellStyle() );
    	

		this.subSystem = subSystem;
		this.systemName =subSystem.getHostAliasName();
		this.keyMappingConfigFileList=keyMappingConfigFileList;
		// Group ids are copied in list order, so each index lines up with its config file and
		// later with its radio button.
		this.groupList =new ArrayList<String>();

		for (int i=0 ; i < keyMappingConfigFileList.size(); i++) {
			groupList.add(keyMappingConfigFileList.get(i).getGroupId());
		}


		Shell shell = getShell();
		if (shell != null && !shell.isDisposed())
		{
	          // if the shell is not disposed, i.e., the buttons etc
	          // can still respond to the user, then just use the shell
	        	shell.setText(dialogTitle);
		}
		else
		{
			// create() builds the widgets now so that getShell() is non-null. It runs
			// createDialogArea, so subSystem, keyMappingConfigFileList and groupList must already
			// be set above.
			create();
			getShell().setText(dialogTitle);
		}
    }
    
    
	/**
	 * Create and return the contents of the dialog
	 * which includes the message area and the product
	 * group selection.
	 */
	
	protected Control createDialogArea(Composite parent)
	{
		Composite main = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels
		
		(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels
		
		(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels
		
		(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels
		(IDialogConstants.HORIZONTAL_SPACING);
		layout.numColumns = 1;
		main.setLayout(layout);
		main.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//Creating the message area
		createMessageArea(main);
		
		detailsGroup = new Group(main,SWT.NONE );
		GridLayout layout1 = new GridLayout();
		detailsGroup.setLayout(layout1);
		GridData detailsGridData = new GridData(GridData.FILL_BOTH);
			detailsGroup.setLayoutData(detailsGridData);
			
		//The details group should be visible by default
		detailsGroup.setVisible(true);
		
		//Creating the radio buttons for the product groups
		createGroupButtons(detailsGroup);
		// This preferred size is used to grow the shell when the group is shown from hidden.
		detailsSize = detailsGroup
		.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
			"com.ibm.etools.zoside.infopop.ptc0001");//$NON-NLS-1$
			
	  return main;
	}
	
	/**
	 * Creating the message area
	 * @param parent - the parent control
	 * @return - the parent control
	 */
	protected Control createMessageArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// create message
		messageLabel = new Label(composite, SWT.WRAP);
		setMessageLabelText();
		
		return parent;
	}
	
	
	/**
	 * Create the Up and Down buttons using SystemWidgetHelpers
	 */
	protected void createUpDownButtons(Composite parent)
	{
		Composite updown = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns=1;
		updown.setLayout(layout);
		updown.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		upButton = SystemWidgetHelpers.createPushButton(updown,"Up", this, ConfigurationsCoreResources.TooltipForSelectButton); //$NON-NLS-1$
		downButton = SystemWidgetHelpers.createPushButton(updown,"Down", this, ConfigurationsCoreResources.TooltipForSelectButton); //$NON-NLS-1$

	}
	
	   /**
	 * Creates the buttons for the button bar
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID,
				ConfigurationsCoreResources.ButtonOK, true);
		// Cancel is enabled only when product updates may be rejected. The group argument is null
		// here because no group has been chosen yet.
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID,
				ConfigurationsCoreResources.ButtonCancel, false);

		// check global security
		if(!ConfigurationUtils.isRejectProductUpdates(subSystem, null)){//NO reject push security
			cancelButton.setEnabled(false);
			cancelButton.redraw();
			cancelButton.update();
		}else{//HAVE reject push security
			cancelButton.setEnabled(true);
			cancelButton.redraw();
			cancelButton.update();
		}

	}
	
	/**
	 * Create a radio button for each product group
	 * @param parent - the group where the buttons are created
	 */
	private void createGroupButtons(Composite parent) {

		//Check if we should display names for the product groups
		ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
        PushtoclientProperties pushtoclientProperties = PushtoclientPropertiesProvider.getPushtoclientProperties(subSystem);
        IConfigurationAccessControl accessControl=null;
        accessControl = configRegistry.getConfigurationAccessControl(pushtoclientProperties.getProductAccessControl());
        
        Composite tablePart = SystemWidgetHelpers.createComposite(parent, 1);

		GridLayout layoutP = new GridLayout();
		layoutP.numColumns = 1;
		layoutP.marginLeft=0;
		layoutP.marginRight=0;
		GridData dataP = new GridData(GridData.FILL_HORIZONTAL);
		tablePart.setLayout(layoutP);
		tablePart.setLayoutData(dataP);

		// At least one group is required: button 0 is selected below, so an empty list throws
		// ArrayIndexOutOfBoundsException.
		groupButtons = new Button [groupList.size()];
		for (int i=0 ; i < groupList.size() ; i++) {
			String groupText = null;
			// An empty group id is shown as "default", but the id itself stays empty in groupList.
			if (groupList.get(i).equals(""))
				groupText = "default";
			else
				groupText = groupList.get(i);
					
			// Prefer the description from product access control, then the key mapping description
			String keyMappingGroupText =KeyMappingUtils.getGroupDescription(keyMappingConfigFileList.get(i));
			
			// The access-control description wins over the key mapping one; for example, group
			// "G1" with description "Test" is labelled "G1 (Test)". The key mapping text is used
			// only if it is not blank after trimming, while the access-control text only needs to
			// be non-empty.
			if (accessControl != null) {
				// The lookup key is the fixed prefix followed directly by the raw group id, with
				// no separator.
				String description = accessControl.getGroupDescription("FEK.PTC.PRODUCT.ENABLED"+groupList.get(i), subSystem);
				
				if ((description != null) && (description.length() != 0)) {
					groupText = groupText+" ("+ description +")";
				} else if ((keyMappingGroupText != null) && (keyMappingGroupText.trim().length() != 0)) {
					groupText = groupText + " ("+ keyMappingGroupText +")";
				}
			} else
			
				if ((keyMappingGroupText != null) && (keyMappingGroupText.trim().length() != 0)) {
					groupText = groupText + " ("+ keyMappingGroupText +")";
				}
						
			groupButtons[i] = SystemWidgetHelpers.createRadioButton(tablePart, this, groupText);
		}
		// Preselects the first group, though selectedGroupId stays null until an event or OK reads
		// the buttons.
		groupButtons[0].setSelection(true);

	}
	
	/**
	 * Sets the message label text depending on whether product updates may be rejected
	 */
	private void setMessageLabelText() {
		if(ConfigurationUtils.isRejectProductUpdates(subSystem, selectedGroupId)){
			messageLabel.setText(ConfigurationsCoreResources.Message_ProductGroupSelection);
		}else{
			messageLabel.setText(ConfigurationsCoreResources.Message_ProductGroupSelectionWithoutReject);
		}
		//Set the layout data for the message label. The page needs to be
		// updated, so the label can grow in size if the message text is long		
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(convertHorizontalDLUsToPixels(300), 64).applyTo(messageLabel);
	}

	
	/**
	 * Handle all events and enable widgets based upon their settings.
	 */
	public void handleEvent(Event event)
	{
		// Radio buttons allow one selection, so only that button sets selectedGroupId. Cancel then
		// follows that group's reject setting.
		for ( int i = 0; i < groupButtons.length; i++ ) {
			if ( groupButtons[i].getSelection() ) {
				selectedGroupId = groupList.get(i);
				if(!ConfigurationUtils.isRejectProductUpdates(subSystem, selectedGroupId)){
					cancelButton.setEnabled(false);
					cancelButton.redraw();
					cancelButton.update();
				}else{
					cancelButton.setEnabled(true);
					cancelButton.redraw();
					cancelButton.update();
				}
			}
			
		}
		//Set message label text
		setMessageLabelText();
		
		//Update details group visibility
		if (((event.widget == detailsButton)) && (!detailsGroup.isVisible()))
			{
			// The shell grows by the details group's preferred height, so the rest of the dialog
			// keeps its size.
			Point windowSize = getShell().getSize();
			// set the dialog size
			getShell().setSize(
					new Point(windowSize.x, windowSize.y + detailsSize.y));
			detailsGroup.setVisible(true);
			detailsGroup.setEnabled(true);
		}
			
		if ( event.widget == okButton )
	      {
	              // close() below replaces this code with CANCEL. It returns false without closing
	              // when rejection is not allowed.
	              setReturnCode(OK);
	              close();
	              return;
	      }
		else
		if ( event.widget == cancelButton )
	      {
	              setReturnCode(CANCEL);
	              close();
	              return;
	      }
		
	}

	
	public void selectionChanged(SelectionChangedEvent event) {

	    ISelection selection = event.getSelection();
	    // Expects a structured selection of ConfigurationHostFile elements. Only the first element
	    // is used, and an empty selection leaves selectedGroupId unchanged.
	    IStructuredSelection structSelection = (IStructuredSelection) selection;
	    Iterator selectionIterator = structSelection.iterator();

	    if(selectionIterator.hasNext()) {
	      ConfigurationHostFile element = (ConfigurationHostFile)selectionIterator.next();
	      selectedGroupId = element.getName();
	     
	    }
	  }
	
	protected void cancelPressed()
	{
		// Because the group is cleared first, close() checks the reject setting with a null group.
		selectedGroupId=null;
		setReturnCode(CANCEL);
		close();
	}
	
	/**
	 * Event handling for OK button. Asks the user for confirmation before
	 * the selected group is taken.
	 */
	protected void okPressed() {
		// Put up a confirmation dialog and return the result
		PushtoclientMessageConfirmationDialog dialog = new PushtoclientMessageConfirmationDialog(Display.getCurrent().getActiveShell(), ConfigurationsCoreResources.ProductGroupSelectionConfirmation,
						null, ConfigurationsCoreResources.Message_ProductGroupSelectionConfirmation,
						MessageDialog.INFORMATION, new String[] { ConfigurationsCoreResources.ButtonOK, ConfigurationsCoreResources.ButtonCancel },
						0, subSystem.getHostAliasName(), false);
		
		
		int ok = dialog.open();

		// Declining the confirmation leaves this dialog open with its selection unchanged.
		if (ok != OK) {
			return; // Do nothing
		}
		// The group is read again from the radio buttons, so any value set by selectionChanged or
		// handleEvent is replaced.
		selectedGroupId=null;
		for ( int i = 0; i < groupButtons.length; i++ ) {
			if ( groupButtons[i].getSelection() )
				selectedGroupId = groupList.get(i);
		}
		setReturnCode(OK);
		// Calls super.close() to skip this class's close(), which would change the code to CANCEL
		// and may refuse to close.
		super.close();
	}

	
	public boolean close() {
		// Every close through this method is refused (it returns false) while product updates may
		// not be rejected for the current group. Otherwise it always reports CANCEL.
		if(!ConfigurationUtils.isRejectProductUpdates(subSystem, selectedGroupId)){
			return false;	
		}
		setReturnCode(CANCEL);
		return super.close();
	}

	
	   public void widgetDefaultSelected(SelectionEvent e)
       {
      }

      /**
       * Called when something is selected
       */
      public void widgetSelected(SelectionEvent e)
      {
   }

	// Returns the selected GroupId
	public String getSelectedSetId() {
		// Returns null after Cancel. An empty string stands for the group labelled "default".
		return selectedGroupId;
	}


	// Get the index of the specified Group.
	  private int getGroupIdx(String groupId) {
		    Object[] groups = groupList.toArray();
		    for (int i = 0; i < groups.length; i++) {
		      ConfigurationHostFile cItem = (ConfigurationHostFile)groups[i];
		      if (cItem.getName().equals(groupId)) return i;
		    }
		    return 0;
		  }
}
