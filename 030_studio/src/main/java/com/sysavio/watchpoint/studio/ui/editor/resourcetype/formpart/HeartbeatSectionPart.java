package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The section part of the resource type form that captures the heartbeat
 * settings: whether heartbeats are required, the heartbeat strategy class,
 * the heartbeat connection type and the heartbeat parameters.
 */
public class HeartbeatSectionPart extends ResourceTypeSectionPart {
	Label classLabel;
	Label connectionTypeLabel;
	Label parametersLabel;
	Button requiredButton;
	Group configGroup;
	Text classText;
	CCombo connectionTypeCombo;

	Composite parametersComposite;
	ParametersCompositeContainer parametersContainer;
	
	/**
	 * Holds the connection types in the same order as the combo items, so a combo selection index
	 * maps straight to an entry here; both are rebuilt together in populateSectionData.
	 */
	private final List<ConnectionType> connectionTypes = new ArrayList<ConnectionType>();
	
	public HeartbeatSectionPart(IEditorPart parentPart, Composite parent,
			FormToolkit toolkit, int style) {
		super(parentPart, parent, toolkit, style);
	}
	
	/**
	 * Commits the data in this section back to the model object.
	 * 
	 * @param onSave - indicates if this is performing a save, or if it is
	 * just moving from a section.  
	 */
	public void commit(boolean onSave){
		super.commit(onSave);
		ResourceType resourceType = getResourceType();
		if (resourceType != null) {
			resourceType.setHeartbeatRequired(requiredButton.getSelection());
			resourceType.setHeartbeatStrategyClass(classText.getText());
			
			ConnectionType connectionType = null;
			// An index of -1 means nothing is selected, which is committed as a null connection
			// type rather than an out-of-range lookup.
			int index = connectionTypeCombo.getSelectionIndex();
			if (index != -1) {
				// Relies on the combo items and this list having been filled in the same order;
				// refilling one without the other would commit the wrong type.
				connectionType = connectionTypes.get(index);
			}
			
			resourceType.setHeartbeatConnectionType(connectionType);
			
			// The map comes from the parameters container as it stands when the commit runs.
			Map<String, String> parameters = parametersContainer.getParameters();
			resourceType.setHeartbeatParameters(parameters);
		}
	}
	
	/**
	 * This is to be overridden by subclasses to create the controls that appear 
	 * in the section client.  
	 * 
	 * @param managedForm - the form this section part is associated to.
	 */
	protected void createSectionClientControls(IManagedForm managedForm){
		FormToolkit toolkit = managedForm.getToolkit();
		
		requiredButton = toolkit.createButton(sectionClient, "Requires Heartbeats", SWT.CHECK | SWT.LEFT);
		requiredButton.addSelectionListener(new ButtonSelectionListener());
		
		configGroup = new Group(sectionClient, SWT.NONE);
		toolkit.adapt(configGroup);
		toolkit.paintBordersFor(configGroup);
		
		classLabel = toolkit.createLabel(configGroup, "Heartbeat Strategy Class: ");
		classText = toolkit.createText(configGroup, "");
		// Caps the strategy class name at 256 characters at input time.
		classText.setTextLimit(256);
		classText.addFocusListener(new TextTrimFocusListener());
		classText.addModifyListener(new FormPartDirtyModifyListener(this));
		
		connectionTypeLabel = toolkit.createLabel(configGroup, "Heartbeat Connection Type: ");
		// Read-only keeps the user to the listed connection types, so the text always matches an
		// entry of connectionTypes.
		int style = SWT.READ_ONLY | toolkit.getBorderStyle();
		connectionTypeCombo = new CCombo(configGroup, style);
		toolkit.adapt(connectionTypeCombo, true, true);
		connectionTypeCombo.addModifyListener(new FormPartDirtyModifyListener(this));
		
		parametersLabel = toolkit.createLabel(configGroup, "Heartbeat Parameters: ");
		parametersComposite = toolkit.createComposite(configGroup);
		toolkit.paintBordersFor(parametersComposite);
		parametersContainer = new ParametersCompositeContainer(editorPart, this, toolkit, parametersComposite);
	}
	
	/**
	 * This is to be overridden by subclasses to layout the section client page.
	 * @param managedForm - the managed form that this page is associated with.
	 */
	protected void initializeSectionClientLayout(IManagedForm managedForm){
		sectionClient.setLayout(createGridLayout(1, false));
		requiredButton.setLayoutData(createGridData());
		configGroup.setLayoutData(createGridData());
		
		configGroup.setLayout(createGridLayout(2, false));
		classLabel.setLayoutData(createLabelGridData());
		connectionTypeLabel.setLayoutData(createLabelGridData());
		parametersLabel.setLayoutData(createLabelGridData());
		
		connectionTypeCombo.setLayoutData(createGridData());
		GridData gridData = createGridData();
		// The class name field gets a fixed width hint so long class names do not stretch the
		// two-column group.
		gridData.widthHint = getDefaultClassNameTextWidth();
		classText.setLayoutData(gridData);

		parametersComposite.setLayoutData(createGridData());
	}
	
	/**
	 * This is to be overridden by subclasses to populate information on the part.
	 */
	protected void populateSectionData(){
		ResourceType resourceType = getResourceType();
		boolean isEditable = isInputEditable();
		
		List<ConnectionType> connectionTypeList = getAvailableConnectionTypes();
		// A null list leaves the previous combo items and connectionTypes untouched, so the two
		// stay in step.
		if (connectionTypeList != null) {
			connectionTypes.clear();
			connectionTypes.addAll(connectionTypeList);
			
			connectionTypeCombo.removeAll();
			for (ConnectionType connectionType : connectionTypes) {
				connectionTypeCombo.add(connectionType.getName());	
			}
		}
		
		if (resourceType != null) {
			requiredButton.setSelection(resourceType.isHeartbeatRequired());
			
			String value = null;
			String strategyClassName = resourceType.getHeartbeatStrategyClass();
			classText.setText(formatValue(strategyClassName, true));

			ConnectionType connectionType = resourceType.getHeartbeatConnectionType();
			if (connectionType != null) {
				value = connectionType.getName();
			}
			// A type whose name is not among the combo items shows no selection, and commit would
			// then store null.
			connectionTypeCombo.setText(formatValue(value, false));

			Map<String, String> parameters = resourceType.getHeartbeatParameters();
			parametersContainer.setInput(parameters, isEditable);
		}
		else {
			requiredButton.setSelection(false);
			classText.setText("");
			// With no resource type the first connection type is preselected; on an empty combo
			// this selects nothing.
			connectionTypeCombo.select(0);

			parametersContainer.setInput(null, isEditable);
		}
	}
	
	/**
	 * This is to be overridden by subclasses that needs to update whether or not various widgets
	 * are enabled or disabled based on input.
	 */
	protected void setWidgetPermissions(){
		boolean isEditable = isInputEditable();
		
		requiredButton.setEnabled(isEditable);
		classText.setEditable(isEditable);
		// Editability is applied first and then narrowed by the required flag, so the combo is
		// enabled only when the input is editable and heartbeats are required.
		connectionTypeCombo.setEnabled(isEditable);
		
		updateConfigControlAccess();
	}
	
	/**
	 * To be called to update controls based on if any heartbeat is required.
	 */
	private void updateConfigControlAccess() {
		boolean isRequired = requiredButton.getSelection();
		
		configGroup.setEnabled(isRequired);
		classText.setEnabled(isRequired);
		connectionTypeCombo.setEnabled(isInputEditable() && isRequired);
		// Falls back to the first connection type whenever nothing is selected, so enabling
		// heartbeats shows a choice rather than a blank combo.
		if (connectionTypeCombo.getSelectionIndex() == -1) {
			connectionTypeCombo.select(0);
		}
		parametersContainer.setEnabled(isRequired);
	}
	
	/**
	 * Handles logic when the required button is selected.  All we are doing here is enabling
	 * and disabling certain widget elements based on if a section is required or not.
	 */
	private void handleRequiredButtonSelected() {
		// On read-only input the dependent controls keep the state setWidgetPermissions gave them.
		if (!isInputEditable()) {
			return;
		}
		
		updateConfigControlAccess();
		configGroup.redraw();
	}
	
	/**
	 * This class responds to events from the required button.
	 *
	 */
	private class ButtonSelectionListener implements SelectionListener{
		/**
		 * Handles logic in the event the button is selected during default selection.
		 * 
		 * @param e - the selection event.
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
			handleRequiredButtonSelected();
		}
		
		/**
		 * Handles logic in the event that the button is clicked.
		 * 
		 * @param e  - the selection event.
		 */
		public void widgetSelected(SelectionEvent e) {
			handleRequiredButtonSelected();
			
			// The check box has no modify listener, so the part is marked dirty here directly.
			if(!isDirty()){
				markDirty();
			}
		}
	}
}
