/*
 * Launch configuration tab where the user picks a workflow template and fills in values for the
 * variables of its start state's task. Typing or choosing a path fires the text field's modify
 * listener. That listener parses the template into template, fills the variable table and builds a
 * fresh nodeSimulationConfig for the start state. initializeFrom restores the stored path and
 * variable values into that state, and edits in the table write through to it. performApply stores
 * the path, the start node's simulation type and data, and the template's project into the
 * configuration.
 */
package com.sysavio.watchpoint.studio.debugger.ui;

import com.sysavio.watchpoint.studio.debugger.launching.TemplateLauncherConstants;
import com.sysavio.watchpoint.studio.debugger.model.NodeSimulationConfig;
import com.sysavio.watchpoint.studio.debugger.model.ParameterizableSimulationData;
import com.sysavio.watchpoint.studio.debugger.model.SimulationType;
import com.sysavio.watchpoint.studio.debugger.util.DebuggerUtils;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaLaunchTab;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.jbpm.gd.jpdl.model.Variable;

@SuppressWarnings("restriction")
public class TemplateLaunchMainTab extends JavaLaunchTab {
	/**
	 * Path last handed to setTemplate, kept even when parsing failed, so an unchanged path is not
	 * parsed again.
	 */
	protected String templatePath = "";
	public static final String EMPTY_STRING = "";
	private Button fSearchButton;
	private Image templateImage;

	protected Text fTemplate;
	protected VariableValuesTable variableValuesTable;

	/**
	 * Null when no path is set or the path did not parse; isValid and performApply both key off
	 * this.
	 */
	protected WorkflowTemplate template;
	
	/**
	 * Simulation settings of the start state; set whenever template is non-null and cleared along
	 * with it.
	 */
	protected NodeSimulationConfig nodeSimulationConfig;

	@Override
	public void createControl(Composite parent) {
		final Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));
		comp.setFont(parent.getFont());
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		comp.setLayoutData(gd);
		((GridLayout) comp.getLayout()).verticalSpacing = 0;

		// Both editors must exist before initializeFrom runs, since setting the template text
		// immediately fills the variable table.
		createTemplateEditor(comp);
		createVerticalSpacer(comp, 1);
		createStartVariablesEditor(comp);


		setControl(comp);
	}

	protected void createTemplateEditor(final Composite mainPanel) {

		Group group = new Group(mainPanel, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setText("Template");
		group.setFont(mainPanel.getFont());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		group.setLayoutData(gd);

		fTemplate = new Text(group, SWT.SINGLE | SWT.BORDER);
		fTemplate.setFont(mainPanel.getFont());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		fTemplate.setLayoutData(gd);
		fTemplate.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setTemplate(fTemplate.getText());
				// Assumes the parent handed to createControl is a ScrolledComposite. Recomputing
				// the minimum size lets it scroll over a variable table that grew or shrank with
				// the new template.
				ScrolledComposite sc = (ScrolledComposite)mainPanel.getParent();
				sc.setMinSize(mainPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				updateLaunchConfigurationDialog();
			}
		});

		fSearchButton = new Button(group, SWT.PUSH);
		fSearchButton.setFont(mainPanel.getFont());
		fSearchButton.setText("Search...");
		gd = new GridData();
		fSearchButton.setLayoutData(gd);
		// Setting the alignment after setLayoutData still takes effect, because the button holds
		// this same GridData object.
		gd.horizontalAlignment = SWT.FILL;
		fSearchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleSearchButtonSelected();
			}
		});
	}

	protected void createStartVariablesEditor(Composite parent) {

		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setText("Start Variables");
		group.setFont(parent.getFont());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		group.setLayoutData(gd);

		variableValuesTable = new VariableValuesTable(group);
		variableValuesTable.setLabelProvider(new VariableNameTableLabelProvider());
		variableValuesTable.addSimulationModifyListener(new SimulationModifyListener() {
			@Override
			public void modifySimulation(Object variable) {
				WPVariable var = (WPVariable)variable;
				// Writes each edited value straight into the start node's data. This needs
				// nodeSimulationConfig, which setTemplate sets whenever the table shows a
				// template's variables.
				getSimulationData(nodeSimulationConfig).setVariable(var.getName(), var.getValue());
				updateLaunchConfigurationDialog();
			}
		});
	}

	/**
	 * The image is created once and released in dispose, which clears the field so a later call
	 * creates a new one.
	 */
	public Image getImage() {
		if (templateImage == null) {
			templateImage = Utility.getImageDescriptor("com.sysavio.watchpoint.studio.debugger", "template.png").createImage();
		}
		return templateImage;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (templateImage != null) {
			templateImage.dispose();
			templateImage = null;
		}
	}

	public String getName() {
		return "Main Template";
	}

	public String getId() {
		return "com.sysavio.watchpoint.studio.debugger.templateMainTab";
	}


	/**
	 * Setting the text fires the modify listener, which loads the chosen template; cancelling
	 * clears the current template and its path, so that choosing the same path again reloads it.
	 */
	protected void handleSearchButtonSelected() {
		WorkflowTemplateDTO templateDTO = chooseTemplate();
		if (templateDTO != null) {
			fTemplate.setText(templateDTO.getPath());
		} else {
			template = null;
			fTemplate.setText(EMPTY_STRING);
		}
	}

	protected void setTemplate(String newTemplatePath) {
		// Returning on an unchanged path keeps the table and its entered values instead of
		// reparsing the same template.
		if ((newTemplatePath == null)||(newTemplatePath.equals(templatePath))) {
			return;
		}
		template = DebuggerUtils.parseWorkspaceTemplate(newTemplatePath);
		if (template != null) {
			List<Variable> variablesData = Collections.emptyList();
			// A start state without a task has no variables, leaving the table empty.
			if (template.getStartState().getTask() != null) {
				variablesData = Arrays.asList(template.getStartState().getTask().getController().getVariables());
			}
			
			variableValuesTable.setVariablesData(variablesData);
			
			// Each newly loaded template gets a fresh config with empty parameterizable data and
			// SIMULATED_VALUES, so values from a previous template are not carried over.
			nodeSimulationConfig = new NodeSimulationConfig();
			nodeSimulationConfig.setNodeElement(template.getStartState());
			nodeSimulationConfig.setTemplateNodeName(template.getStartState().getName());
			nodeSimulationConfig.setSimulationData(new ParameterizableSimulationData());
			nodeSimulationConfig.setSimulationType(SimulationType.SIMULATED_VALUES);
		} else {
			variableValuesTable.setVariablesData(Collections.EMPTY_LIST);
			nodeSimulationConfig = null;
		}
		templatePath = newTemplatePath;
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		super.initializeFrom(config);
		try {
			// setText fires the modify listener when the text changes, so by the next check
			// setTemplate has loaded or cleared the template for the stored path.
			fTemplate.setText(config.getAttribute("com.tandberg.watchpoint.studio.template", TemplateLaunchMainTab.EMPTY_STRING));

			if (template != null) {
				// Passing null makes the factory rebuild the per-node map from all configuration
				// attributes. The type is then forced to SIMULATED_VALUES whatever was stored.
				nodeSimulationConfig = NodeSimulationConfigFactory.createFactory().getNodeForSimulation(template.getStartState(), config.getAttributes(), null);
				nodeSimulationConfig.setSimulationType(SimulationType.SIMULATED_VALUES);

				ParameterizableSimulationData simulationData = getSimulationData(nodeSimulationConfig);

				// Only rows whose names have a stored value are updated; the others keep what the
				// table already held. Stored values are cast to String.
				for ( Variable item : variableValuesTable.getVariablesData() ) {
					WPVariable startNodeVariable = (WPVariable)item;
					if ( simulationData.hasVariable(startNodeVariable.getName())) {
						String value = (String) simulationData.getVariable(startNodeVariable.getName());
						startNodeVariable.setValue(value);
					} 
				}
				variableValuesTable.refresh();
			}
		} catch (CoreException e) {
		}
	}


	/**
	 * Requires a non-null config. Data that is not yet parameterizable is wrapped, and the wrapper
	 * is stored back into the config, so repeated calls return one object and setVariable changes
	 * stay in the config.
	 */
	public ParameterizableSimulationData getSimulationData(NodeSimulationConfig nodeSimulationConfig) {
		ParameterizableSimulationData result = null;
		
		if (!(nodeSimulationConfig.getSimulationData() instanceof ParameterizableSimulationData) ){
			result = new ParameterizableSimulationData(nodeSimulationConfig.getSimulationData());
		} else {
			result = (ParameterizableSimulationData)nodeSimulationConfig.getSimulationData();
		}
		nodeSimulationConfig.setSimulationData(result);
		return result;
	}

	@Override
	public boolean isValid(ILaunchConfiguration config) {
		setErrorMessage(null);
		setMessage(null);
		boolean valid = true;

		// Only the template is checked. Text that failed to parse reports an invalid template;
		// empty text reports a missing one.
		if (template == null) {
			valid = false;
			if (!fTemplate.getText().isEmpty()) {
				setErrorMessage("Invalid Template.");
			} else {			
				setErrorMessage("Template not specified.");
			}
		}		

		return valid;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute("com.tandberg.watchpoint.studio.template", fTemplate.getText().trim());
		// Values reach the configuration only through the start node's simulation data, which
		// requires a loaded template.
		if ((template != null) && (variableValuesTable.getVariablesData() != null)) {
			ParameterizableSimulationData simulationData = getSimulationData(nodeSimulationConfig);
		
			for ( Variable item : variableValuesTable.getVariablesData() ) {
				WPVariable startNodeVariable = (WPVariable)item;
				String value = EMPTY_STRING;
				// A variable never given a value is stored as an empty string.
				if (startNodeVariable.getValue() != null) {
					value = startNodeVariable.getValue();
				}
				
				simulationData.setVariable(startNodeVariable.getName(), value);
			}

			// save simulationConfig for this nodeElement
			Map nodeAttributes = nodeSimulationConfig.getSimulationData().getAttributes();

			String nodeName = nodeSimulationConfig.getNodeElement().getName();
			// With no type set, any stored type key for the node is removed rather than left in
			// place.
			if (nodeSimulationConfig.getSimulationType()!=null) {
				config.setAttribute(TemplateLauncherConstants.getNodeSimulationTypeKey(nodeName), nodeSimulationConfig.getSimulationType().getValue());
			} else {
				config.removeAttribute(TemplateLauncherConstants.getNodeSimulationTypeKey(nodeName));
			}
			String dataPrefix = TemplateLauncherConstants.getNodeSimulationDataKey(nodeName);
			// Every data attribute is written under a key made of the node's data prefix, a dot
			// and the attribute name, with its value cast to String.
			for (Object keyObj:nodeAttributes.keySet()) {
				String key = keyObj.toString();
				String newKey = dataPrefix + "." + key;

				config.setAttribute(newKey, (String) nodeAttributes.get(keyObj));
			}
		}
		// set the project of the template as a mapped resource
		String project = "";
		try {
			// A path the workspace root cannot turn into a file throws here. The error is ignored,
			// no resource is mapped and the project name is stored as an empty string.
			IFile templateFile = getWorkspaceRoot().getFile(new Path(fTemplate.getText()));
			if (templateFile.getProject() != null) {
				project = templateFile.getProject().getName();
				config.setMappedResources(new IResource[] { templateFile });
			}
		} catch (Exception e) {
			// ignore error on mapping project
		}
		// Written on every apply, so clearing or breaking the path also clears the project name.
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, project);

	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute("com.tandberg.watchpoint.studio.template", TemplateLaunchMainTab.EMPTY_STRING);
	}


	private WorkflowTemplateDTO chooseTemplate() {
		// Rows show the name, a dash and the path. The icon is created on first request and
		// released when the provider is disposed.
		ILabelProvider labelProvider= new LabelProvider() {
			private Image image;
			@Override
			public String getText(Object element) {
				WorkflowTemplateDTO template = (WorkflowTemplateDTO) element;
				return template.getName() + " - " + template.getPath();
			}
			@Override
			public Image getImage(Object element) {
				if (image == null) {
					image = Utility.getImageDescriptor("template.png").createImage();
				}
				return image;
			}
			@Override
			public void dispose() {
				if (image != null) {
					image.dispose();
					image = null;
				}
				super.dispose();
			}};
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), labelProvider);
			dialog.setTitle("Template Selection");
			dialog.setMessage("Select a Template to run.");

			IWorkflowTemplateService templateService = ServiceFactory.createFactory().createWorkflowTemplateService();
			List<WorkflowTemplateDTO> templates = templateService.getTemplateList();

			dialog.setElements(templates.toArray());
			// Preselects the listed template whose path equals the current text, if there is one.
			String template = fTemplate.getText();
			if (template != null) {
				for (WorkflowTemplateDTO templateDTO : templates) {
					if (template.equals(templateDTO.getPath())) {
						dialog.setInitialSelections(new Object[]{ templateDTO } );
						break;
					}
				}
			}

			// Cancelling returns null, which handleSearchButtonSelected treats as clearing the
			// template.
			if (dialog.open() == Window.OK) {
				return (WorkflowTemplateDTO)dialog.getFirstResult();
			}
			return null;
	}

	protected IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}
	
	/**
	 * Returns the raw field text, untrimmed, unlike the path performApply stores.
	 */
	public String getTemplateLocation() {
		return fTemplate.getText();
	}

	/**
	 * Returns the template or null if the template was never set or is not valid.
	 * 
	 * @return template
	 */
	public WorkflowTemplate getTemplate() {
		return template;
	}
}
