package com.sysavio.watchpoint.studio.ui.wizard.resource;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.impl.ServiceImpl;
import com.sysavio.watchpoint.studio.ui.command.ICommand;
import com.sysavio.watchpoint.studio.ui.model.tree.ITree;
import com.sysavio.watchpoint.studio.ui.model.tree.ITreeNode;
import com.sysavio.watchpoint.studio.ui.model.tree.provider.DefaultTree;
import com.sysavio.watchpoint.studio.ui.model.tree.provider.MutableTreeNode;
import com.sysavio.watchpoint.studio.ui.model.tree.provider.SimpleTreeVisitor;
import com.sysavio.watchpoint.studio.ui.sync.DiffKind;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.IDiffCalculator;
import com.sysavio.watchpoint.studio.ui.sync.IDiffModel;
import com.sysavio.watchpoint.studio.ui.sync.IUpdateElement;
import com.sysavio.watchpoint.studio.ui.sync.compare.ResourceTypeComparer;
import com.sysavio.watchpoint.studio.ui.sync.impl.Diff;
import com.sysavio.watchpoint.studio.ui.sync.impl.DiffModel;
import com.sysavio.watchpoint.studio.ui.sync.impl.DiffTreeVisitor;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;
import com.sysavio.watchpoint.studio.ui.sync.util.SynchronizationContext;
import com.sysavio.watchpoint.studio.ui.wizard.imports.Importer;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Builds a diff model from incoming resource types and applies it to the local store in one
 * synchronization context.
 */
public class ResourceTypeImportService implements Importer {
	
	private IResourceTypeService service;
	private static final Logger logger = Logger.getLogger(ResourceTypeImportService.class);

	public ResourceTypeImportService() {
		service = ServiceFactory.createFactory().createResourceTypeService();
	}
	
	/**
	 * Return a model describing the differences that need to be reviewed. Each resource type
	 * should be checked, as there may be more than one.
	 */
	public IDiffModel getDiffModel(Collection<? extends IWatchPointDTO> items, IProgressMonitor pm) {
		ITreeNode<IDiff> root = new MutableTreeNode<IDiff>(Diff.BLANK);
		ITree<IDiff> tree = new DefaultTree<IDiff>(root);
		IDiffModel m = new DiffModel(tree);
		
		// for each resource type, find the local copy (if any) and generate a diff
		for(IWatchPointDTO item : items) {
			// Each item must be a ResourceType; any other type throws ClassCastException outside
			// the try block.
			ResourceType type = ResourceType.class.cast(item);
			try {
				ResourceType local = findResourceType(type.getSystemId());
				// No local copy with this system id means the whole type is shown as an addition.
				if(local == null) {
					// add a new node to the top of the table
					root.addChild(new MutableTreeNode<IDiff>(new Diff(type, DiffKind.ADD)));
				} else {
					// add the tree to the root
					IDiffCalculator comparer = getComparer();
					// Each comparison gets one unit of the caller's monitor.
					ITree<IDiff> difftree = comparer.compare(local, type, new SubProgressMonitor(pm, 1));
					root.addChild(difftree.getRoot());
				}
			} catch (Exception e) {
				logger.warn("Problem generating diff for " + type.getName(), e);
				org.jbpm.gd.jpdl.Logger.log(new Status(IStatus.ERROR, "org.jbpm.gd.jpdl", "Problem generating diff for " + type.getName(), e));
			}
		}
		return m;
	}

	/**
	 * The IDiffModel passed in contains a list of changes to make to local resource types. For
	 * each difference going through the tree, convert the diff into one or more
	 * commands that make the necessary updates. Then execute the commands in order. If the 
	 * commands fail, abort the whole thing (the command themselves must be abort-able through
	 * an undo). See {@link DiffTreeVisitor} for further details.
	 */
	public void importItems(IDiffModel diffModel, IProgressMonitor monitor) {
		ISynchronizationContext context = getSynchronizationContext();
		MultiStatus status = new MultiStatus("org.jbpm.gd.jpdl", IStatus.INFO, "Imported items", null);
		
		ITree<IDiff> tree = diffModel.getDifferences();
		ITreeNode<IDiff> root = tree.getRoot();

		// One unit of work per top-level node, matching the one sub-monitor each importItem
		// receives.
		monitor.beginTask("Importing", root.getChildren().size());
		walk(tree);
		
		try {
			// All items share one context: the first failure aborts everything, and end runs only
			// after every item succeeded.
			context.begin();
			
			for(ITreeNode<IDiff> node : root.getChildren()) {
				IStatus s = importItem(node, new SubProgressMonitor(monitor, 1), context);
				status.add(s);
			}
						
			context.end();
		} catch (Exception e) {
			context.abort();
			status.add(new Status(IStatus.ERROR, "org.jbpm.gd.jpdl", e.getMessage(), e));
			// The status is still logged in the finally block, including the error entry, before
			// the exception reaches the caller.
			throw new StudioRuntimeException(e);
		} finally {
			monitor.done();
			org.jbpm.gd.jpdl.Logger.log(status);
		}
	}
	
	protected IStatus importItem(ITreeNode<IDiff> node, IProgressMonitor pm, ISynchronizationContext context) {
		// get the top-level resource type node and create a DiffTreeVisitor for it
		IDiff diff = node.getData();
		ResourceType type = null;
		String message = null;
		MultiStatus status = null;
		
		try {
			pm.beginTask("Calculating changes for resource type", 3);
			// For an update, commands apply to the local model, while the message reports the
			// incoming name and version.
			if(diff instanceof IUpdateElement) {
				type = (ResourceType)IUpdateElement.class.cast(diff).getLocalModel();
				ResourceType remote = (ResourceType)diff.getModel();
				message = "Updated resource type " + remote.getName() + " - v" + remote.getVersion();
			} else {
				type = (ResourceType)diff.getModel();
				message = "Imported resource type " + type.getName() + " - v" + type.getVersion();
			}
		
			status = new MultiStatus("org.jbpm.gd.jpdl", IStatus.INFO, message, null);
			DiffTreeVisitor visitor = new DiffTreeVisitor(type, context);
			
			// construct a tree, then visit it - this generates a collection of commands that
			// will update the local resource type data.
			ITree<IDiff> difftree = new DefaultTree<IDiff>(node);
			// Visiting the subtree collects the commands; they run only afterwards, in order.
			difftree.accept(visitor, node);
			pm.worked(1);
			// Command execution takes two of the three progress units; the visit took the first.
			executeCommands(visitor.getCommands(), new SubProgressMonitor(pm, 2), status);
			logger.info(message);
		} finally {
			pm.done();
		}
		
		return status;
	}
	
	protected void executeCommands(Collection<ICommand> commands, IProgressMonitor pm, MultiStatus status) {
		pm.beginTask("Executing commands", commands.size());
		try {
			for(ICommand command : commands) {
				// Disabled commands are skipped but still count toward progress.
				if(command.isEnabled()) {
					command.execute(); // execute each command in order
					logger.debug(command);
					status.add(new Status(IStatus.INFO, "org.jbpm.gd.jpdl", command.toString()));
				}
				pm.worked(1);
			}
		} finally {
			pm.done();
		}
	}
		
	protected void walk(ITree<IDiff> tree) {
		tree.accept(new SimpleTreeVisitor<IDiff>(), tree.getRoot());
	}

	/**
	 * Create a new context for importing data into the local store. Although for the purposes of
	 * the import service, the context is not really needed (Dto fields are copied), it is needed
	 * in the commands that modify the store.
	 */
	private ISynchronizationContext getSynchronizationContext() {
		ServiceImpl si = ServiceImpl.class.cast(service);
		IPersistenceContext context = si.getPersistenceContextFactory().createPersistenceContext();
		return new SynchronizationContext(context, si.getDataAccessFactory());
	}
	
	private ResourceType findResourceType(String systemId) {
		return service.getResourceTypeBySystemId(systemId);
	}

	protected IDiffCalculator getComparer() {
		return new ResourceTypeComparer();
	}
}
