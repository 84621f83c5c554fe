/*
 * Edits a resource type's initialization settings: a "Requires Initialization" checkbox gates a
 * group that holds a strategy class name field and a parameters editor. The controls are created
 * first, then laid out, then filled from the resource type by populateSectionData, and commit
 * copies the checkbox state, class text and parameter map back. Access is decided in two layers:
 * isInputEditable decides whether the checkbox and class text can be changed, and the checkbox
 * selection enables or disables everything inside the group.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;

import java.util.Map;

import org.eclipse.swt.SWT;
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

public class InitializationSectionPart extends ResourceTypeSectionPart {
	protected Label classLabel;
	protected Label parametersLabel;
	protected Button requiredButton;
	protected Group configGroup;
	protected Text classText;
	
	protected Composite parametersComposite;
	/**
	 * Built over parametersComposite in createSectionClientControls; commit reads its parameter
	 * map back into the resource type.
	 */
	protected ParametersCompositeContainer parametersContainer;
	
	public InitializationSectionPart(IEditorPart parentPart, Composite parent, FormToolkit toolkit, int style) {
		super(parentPart, parent, toolkit, style);
	}
	
	@Override
	public void commit(boolean onSave) {
		super.commit(onSave);
		// With no resource type the widget values are dropped and nothing is written.
		ResourceType myType = getResourceType();
		if (myType != null) {
			myType.setInitializationRequired( requiredButton.getSelection());
			myType.setInitializationStrategyClass( classText.getText());
			
			Map<String,String> paramMap = parametersContainer.getParameters();
			myType.setInitializationParameters(paramMap);		
			
		}
	}
	
	@Override
	protected void createSectionClientControls(IManagedForm managedForm) {
		FormToolkit toolkit = managedForm.getToolkit();

        final int style = SWT.CHECK | SWT.LEFT;
		// Every field set here is used without null checks by the layout, populate, permission and
		// commit methods, so this method must run before them.
		requiredButton = toolkit.createButton(sectionClient, "Requires Initialization", style);
		requiredButton.addSelectionListener(new ButtonSelectionListener());
		
		configGroup = new Group(sectionClient, SWT.NONE);
		toolkit.adapt(configGroup);
		toolkit.paintBordersFor(configGroup);
		
		// configGroup later gets a two-column grid, so creation order pairs the widgets:
		// classLabel with classText on the first row, and parametersLabel with parametersComposite
		// on the second.
		classLabel = toolkit.createLabel(configGroup, "Initialization Strategy Class: ");
		classText = toolkit.createText(configGroup, "");
		classText.setTextLimit(256);
		classText.addFocusListener(new TextTrimFocusListener());
		classText.addModifyListener(new FormPartDirtyModifyListener(this));

		parametersLabel = toolkit.createLabel(configGroup, "Initialization Parameters: ");

		parametersComposite = toolkit.createComposite( configGroup);
		toolkit.paintBordersFor(parametersComposite);
		parametersContainer = new ParametersCompositeContainer(this.editorPart, this, toolkit, parametersComposite);
	}

	@Override
	protected void initializeSectionClientLayout(IManagedForm managedForm) {
		// A single column stacks the checkbox above the group.
		sectionClient.setLayout( createGridLayout(1, false));
		
		requiredButton.setLayoutData( createGridData() );
		configGroup.setLayoutData( createGridData());
		configGroup.setLayout(createGridLayout(2,false));
		
		classLabel.setLayoutData( createLabelGridData());
		parametersLabel.setLayoutData( createLabelGridData());
		
		GridData classData = createGridData();
		// Sets a preferred width for the class field instead of letting it size to its content.
		classData.widthHint = getDefaultClassNameTextWidth();
		classText.setLayoutData(classData);
		
		parametersComposite.setLayoutData( createGridData());
	}
	
	@Override
	protected void populateSectionData() {
		ResourceType myType = getResourceType();
        boolean enabled = isInputEditable();
        if ( myType != null) {
			requiredButton.setSelection( myType.isInitializationRequired());
			String className = myType.getInitializationStrategyClass();
			classText.setText( formatValue(className, true));
			
			Map<String,String> initializationParams = myType.getInitializationParameters();			
			parametersContainer.setInput( initializationParams, enabled);			
        } else {
			requiredButton.setSelection( false);
			classText.setText("");
			parametersContainer.setInput( null, enabled);
        }
	}
	
	@Override
	protected void setWidgetPermissions() {
		boolean enabled = isInputEditable();
		requiredButton.setEnabled(enabled);
		classText.setEditable(enabled);
		// Runs last so the checkbox can still disable the group contents on editable input: an
		// editable type with the box unchecked leaves classText editable but disabled.
		updateConfigControlAccess();
	}
	
	private void updateConfigControlAccess() {
        // Only the checkbox selection decides here; editability is not considered.
        boolean enable = requiredButton.getSelection();
		configGroup.setEnabled(enable);
		classText.setEnabled(enable);
		parametersContainer.setEnabled(enable);	
	}
	
	private void handleRequiredButtonSelected() {
		if (! isInputEditable()) {
			return;  // Nothing to update when the input is read-only.
		}
		updateConfigControlAccess();
		configGroup.redraw();
	}
	
	private class ButtonSelectionListener implements SelectionListener {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			handleRequiredButtonSelected();
		}

		@Override
		public void widgetSelected(SelectionEvent e) {			
			handleRequiredButtonSelected();
			// Only the first change marks the part dirty; later toggles leave it dirty as it is.
			// widgetDefaultSelected above updates access but never marks dirty.
			if (! isDirty()) {
				markDirty();
			}
		}
	}
}
