package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.WatchPointStudioPlugin;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.util.MessageXMLGenerator;
import com.sysavio.watchpoint.studio.util.ProjectPreferencesUtil;
import com.sysavio.watchpoint.studio.util.TimeoutValidation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.ui.internal.wizards.NewXMLGenerator;

/**
 * MessageWizard
 */
public class MessageWizard extends Wizard {

	private ResourceType resourceType;
	private Message message;
	private IFile schemaFile;
	private MessageWizardPage page;
	private String timeout;

	public MessageWizard(ResourceType resourceType) {
		super();
		this.resourceType = resourceType;
		setWindowTitle("New Resource Type Message");
		// Resolved once at construction; the schema preference is not read again while the wizard
		// is open.
		schemaFile = getProjectSchemaFile();
	}

	/**
	 * @return Message
	 */
	public Message getMessage() {
		return message;
	}

	@Override
	public boolean performFinish() {
		try {
			// Name clash is checked against the resource type's existing messages before any
			// validation or file creation.
			if (!isMessageNameUnique(this.resourceType, this.page.getMessageName())) {
				this.page.setErrorMessage("A Message with this name already exist for this Resource Type");
				return false;
			} else {
				if (!validateFormPage())
					return false;
				this.message = buildMessage();
				// Mapping files are only generated when the project names a schema file; without
				// one the message is still returned.
				if (this.message != null && this.schemaFile != null)
					createInitialMapping();
			}
			return true;
		} catch (CoreException ce) {
			Utility.reportError("Error while creating the Message. Error creating mapping files", ce);
			return false;
		} catch (Exception e) {
			Utility.reportError("Error while creating the Message.", e);
			return false;
		}
	}

	@Override
	public void addPages() {
		page = new MessageWizardPage();
		initMessagePage(page);
		addPage(page);
	}

	private boolean isMessageNameUnique(ResourceType rt, String messageName) {
		for (Message message : rt.getMessages()) {
			if (message.getName().equals(messageName)) {
				return false;
			}
		}
		return true;
	}

	private void initMessagePage(MessageWizardPage page) {
		try {
			setComboXsdElements(page);
			initMessageUid(page);
		} catch (MalformedURLException e) {
			Utility.reportError("Error locating schema file.", e);
		}
	}

	private void initMessageUid(MessageWizardPage page) {
		String systemId = this.resourceType.getSystemId();
		page.setRtSystemId(systemId);

	}

	/**
	 * Get schema file from preferences.
	 * 
	 * @return IFile
	 */
	private IFile getProjectSchemaFile() {

		IProject project = getResourceTypeProject();
		IFile schemaFile = null;
		String fileName = "";
		// Reads the project's stored schema file name, defaulting to an empty string when none is
		// set.
		fileName = ProjectPreferencesUtil.getProjectPreference(project, "schemaFileName",
				"");

		// check if fileName is empty
		if (fileName == null || fileName.isEmpty())
			return schemaFile;
		// Returns the file 
		schemaFile = project.getFile(fileName);

		// Check if file exists
		if (schemaFile.exists())
			return schemaFile;
		return null;
	}

	/**
	 * Gets the resource type project.
	 * 
	 * @return the resource type project
	 */
	private IProject getResourceTypeProject() {
		IWorkspaceRoot ws = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = ws.getProject(this.resourceType.determineNameForProject());
		// Returns null for a project that is not in the workspace, so callers that dereference it
		// fail with a NullPointerException.
		if (project.exists()) {
			return project;
		}
		return null;
	}

	/**
	 * Gets uri string.
	 * 
	 * @param file
	 * @return the schema uri
	 * @throws MalformedURLException
	 */
	private String getSchemaUriString(IFile file) throws MalformedURLException {
		if (file != null) {
			return file.getLocationURI().toString();
		} else {
			return null;
		}
	}

	/**
	 * Set elements present on the schema
	 * 
	 * @param page
	 * @throws MalformedURLException
	 */
	private void setComboXsdElements(MessageWizardPage page) throws MalformedURLException {	
		if (schemaFile != null) {
			String schemaFileName = getSchemaUriString(schemaFile);
			CMDocument cmDocument;
			String[] errorInfo = new String[2];

			// Parse problems land in errorInfo, which is not read afterwards; a null cmDocument
			// leaves the combo unset.
			cmDocument = NewXMLGenerator.createCMDocument(schemaFileName, errorInfo);
			if (cmDocument == null)
				return;
			CMNamedNodeMap elements = cmDocument.getElements();

			Vector<String> nameNodeVector = new Vector<String>();

			for (int i = 0; i < elements.getLength(); i++) {

				CMElementDeclaration cmElementDeclaration = (CMElementDeclaration) elements.item(i);
				Object value = cmElementDeclaration.getProperty("Abstract");
				 
				// Abstract elements cannot be instantiated as a root, so only concrete element
				// names go into the combo.
				if (value != Boolean.TRUE) {
					nameNodeVector.add(cmElementDeclaration.getElementName());
				}
			}

			String[] elementsArray = nameNodeVector.toArray(new String[0]);
			if (elementsArray.length > 0) {
				// Collator gives a locale-aware sort for the names shown to the user.
				Arrays.sort(elementsArray, Collator.getInstance());
			}

			page.setComboElements(elementsArray);
		}

	}

	/**
	 * @return String - incoming or outgoing
	 */
	private String getMessageType() {

		String messageType = "outgoing";

		// Rebuilds the message from the page, which can regenerate its UID as a side effect.
		if (buildMessage().isIncoming()) {
			messageType = "incoming";
		}

		return messageType;

	}

	/**
	 * Creates initial mappings.
	 * 
	 * @throws CoreException
	 * @throws Exception
	 */
	private void createInitialMapping() throws CoreException, Exception {

		// Folders are created first because each later file lands under the mapping or template
		// folder.
		createFolders();
		createAdaptorFile();
		createVariableMappingFile();
		createXPathMappingFile();
		createWPCLMessageTemplate();
	}

	/**
	 * Creates the adaptor.xml file.
	 * 
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 * @throws IOException
	 */
	private void createAdaptorFile() throws ParserConfigurationException, TransformerException, IOException {
		String messageUid = getMessageUID();
		String resourceTypeName = getResourceTypeProject().getName();
		String messageType = getMessageType();
		IPreferenceStore prefs = WatchPointStudioPlugin.getDefault().getPreferenceStore();
		String dispatcherClass = prefs
				.getString("messageDispatcherClass");
		String handlerClass = prefs
				.getString("messageHandlerClass");

		ByteArrayOutputStream adaptorFile = null;

		adaptorFile = MessageXMLGenerator.createMessageAdaptorFile(messageUid, resourceTypeName, messageType,
				handlerClass, dispatcherClass);

		String adaptorFileRelativeFolder = new StringBuilder("resources/adaptor/")
				.append(messageUid).toString();
		createProjectFile(adaptorFileRelativeFolder, "adaptor.xml", adaptorFile);

	}

	/**
	 * Creates the WPCL incoming message template.
	 */
	private void createWPCLMessageTemplate() throws ParserConfigurationException, TransformerException, IOException {
		String messageUid = getMessageUID();

		ByteArrayOutputStream wpclMessageTemplate = null;

		wpclMessageTemplate = MessageXMLGenerator.createInitialWPCLMessage(messageUid);

		String wpclMessageTemplateRelativeFolder = new StringBuilder("resources/adaptor/")
				.append(messageUid).append("/template").toString();
		createProjectFile(wpclMessageTemplateRelativeFolder,
				"incoming.xml", wpclMessageTemplate);

	}

	/**
	 * Creates the incoming message xpath mapping file.
	 * 
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 * @throws IOException
	 */
	private void createXPathMappingFile()
			throws ParserConfigurationException, TransformerException, IOException {

		ByteArrayOutputStream responseMapping = null;

		responseMapping = MessageXMLGenerator.createInitialXPathMappingFile();

		String messageUid = getMessageUID();

		String respMappingRelativeFolder = new StringBuilder("resources/adaptor/")
				.append(messageUid).append("/mapping").toString();
		createProjectFile(respMappingRelativeFolder, "incoming.xml",
				responseMapping);

	}

	/**
	 * Creates the outgoing message variable mapping file.
	 * 
	 * @throws MalformedURLException
	 * @throws Exception
	 */
	private void createVariableMappingFile() throws MalformedURLException, Exception {

		String schemaFileURI = getSchemaUriString(schemaFile);

		String rootElement = page.getSelectedRequestElement();

		ByteArrayOutputStream requestMapping = null;

		// An outgoing message with no selected root element writes no variable mapping; incoming
		// messages always get one, even with a null root.
		if (!(rootElement == null) || this.message.isIncoming()) {

			requestMapping = MessageXMLGenerator.createInitialVarMappingFile(schemaFileURI, rootElement);

			String messageUid = getMessageUID();

			String reqMappingRelativeFolder = new StringBuilder("resources/adaptor/")
					.append(messageUid).append("/template").toString();
			createProjectFile(reqMappingRelativeFolder, "outgoing.xml",
					requestMapping);

		}

	}

	/**
	 * Creates folders.
	 * 
	 * @throws CoreException
	 */
	private void createFolders() throws CoreException {

		String messageUid = getMessageUID();

		ArrayList<String> entries = new ArrayList<String>();
		entries.add(new StringBuilder("resources/adaptor/").append(messageUid)
				.append("/mapping").toString());
		entries.add(new StringBuilder("resources/adaptor/").append(messageUid)
				.append("/template").toString());

		for (String path : entries) {
			IFolder folder = getResourceTypeProject().getFolder(path);
			createFolder(folder);
		}

	}

	/**
	 * Recursively creates IFolder given a IFolder object.
	 * 
	 * @param folder
	 * @throws CoreException
	 */
	private void createFolder(IFolder folder) throws CoreException {
		IContainer parent = folder.getParent();
		// Recurses until it reaches an existing parent or the project, creating each missing
		// folder top-down.
		if (parent != null && !parent.exists() && (parent instanceof IFolder)) {
			createFolder((IFolder) parent);
		}
		// Throws if the folder already exists, which aborts the whole mapping creation.
		folder.create(true, true, null);
	}

	/**
	 * Creates a file on the ResourceType's project given a relative path
	 * and file content.
	 * 
	 * @param relativePath  - relative path of the file to create
	 * @param fileName      - Name of the file to create
	 * @param fileContent   - file contents
	 */
	private void createProjectFile(String relativePath, String fileName, ByteArrayOutputStream fileContent) {
		try {
			IProject project = getResourceTypeProject();
			if (project != null) {
				
				byte[] fileContentArray = fileContent.toByteArray();
				project.getFile(new StringBuilder(relativePath).append("/").append(fileName).toString())
						.create(new ByteArrayInputStream(fileContentArray), true, null);
			}
		} catch (CoreException ce) {
			Utility.reportError(
					new StringBuilder("Error while creating the Message. Error creating ").append(relativePath)
							.append(" file").toString(),
					ce);
		}
	}

	/**
	 * Builds a Message instance.
	 * 
	 * @return Message
	 */
	private Message buildMessage() {
		Message message = this.page.getMessageObject();
		message.setResourceType(this.resourceType);
		// UID generation is delegated to the resource type service and may throw
		// IllegalArgumentException, which validateFormPage catches.
		if (message.isUIDGenerationRequired()) {
			IResourceTypeService resourceTypeService = ServiceFactory.createFactory().createResourceTypeService();
			resourceTypeService.generateMessageUID(this.resourceType, message);
		}
		// Timeout is captured as a side effect of every build, so getTimeout reflects the last
		// build.
		this.timeout = this.page.getTimeout();
		return message;
	}

	/**
	 * Validates this form page. Since the DTO object is built here too, the actual
	 * DTO object is the performFinish can be persisted within a try/catch block,
	 * without worrying about any unexpected exceptions (of course, aside from
	 * network and other environmental exceptions!).
	 * 
	 * @return boolean
	 */
	private boolean validateFormPage() {

		try {
			// Built once up front so a UID generation error becomes a page message instead of
			// escaping performFinish.
			buildMessage();
		} catch (IllegalArgumentException iae) { // handles exception from MessageID
			// generation function
			this.page.updateErrorMessage(iae.getMessage());
			return false;
		}

		if (!TimeoutValidation.isTimeoutExpressionValid(this.page.getTimeout())) {
			this.page.updateErrorMessage(
					"Timeout field wrong format. (e.g. 01T00:10:20, 00:10:20)");
			return false;
		}

		String rootElement = page.getSelectedRequestElement();
		// If pointer to the schema file is not null and a message is outgoing then a
		// root element is required
		if (rootElement == null && this.schemaFile != null && !buildMessage().isIncoming()) {
			// Force root element selection
			this.page.updateErrorMessage("A request element must be defined for outgoing messages.");
			return false;
		}

		// Each buildMessage call rebuilds the message; the UID compared must stay stable across
		// these calls.
		for (Message message : this.buildMessage().getResourceType().getMessages()) {
			if (this.buildMessage().getUid().equals(message.getUid())) {
				this.page.updateErrorMessage("A message with this uid already exist.");
				return false;
			}
		}

		// Messages can only be added to a Resource Type that has an adaptor
		if (this.resourceType.getAdaptorType() == AdaptorType.NONE) {
			this.page.updateErrorMessage("The Resource Type adaptor type cannot be 'NONE' in order to add messages");
			return false;
		}

		return true;
	}

	/**
	 * @return String - MessageUID
	 */
	private String getMessageUID() {
		return message.getUid();
	}

	public String getTimeout() {
		return timeout;
	}

}
