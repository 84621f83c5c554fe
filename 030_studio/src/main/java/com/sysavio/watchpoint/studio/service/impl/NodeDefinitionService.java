/*
 * Keeps node definitions in two places: rows reached through the node definition DAO, and .xml and
 * .gpd files in the Eclipse workspace. No single method changes both. Each public database method
 * passes its parameter types and arguments to ServiceImpl.performOperation. For each of them there
 * is a protected method of the same name that takes the same arguments plus an IPersistenceContext
 * and does the work through DAOs from daFactory. The file-system methods work on the workspace
 * root and report any CoreException as a ServiceException with ND_NODE_DEFN_UPDATE_ERROR.
 */
package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.NodeDefinitionDTODAI;
import com.sysavio.watchpoint.studio.dto.IPersistable;
import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.service.INodeDefinitionService;
import com.sysavio.watchpoint.studio.service.ReferenceDeletionException;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.service.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Node definitions: their index in the studio database and their files in the workspace.
 */
public class NodeDefinitionService extends ServiceImpl implements INodeDefinitionService {

    @SuppressWarnings("unchecked")
    @Override
    public List<NodeDefinitionDTO> getAllNodeDefinitions() {
        // The empty type array describes a call that takes no arguments.
        return (List<NodeDefinitionDTO>) super.performOperation(new Class<?>[0]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<NodeDefinitionDTO> getNodeDefinitionsByResourceType(long id) {
        return (List<NodeDefinitionDTO>) super.performOperation(new Class<?>[] { long.class }, id);
    }

    @Override
    public NodeDefinitionDTO getNodeDefinitionDTOByPath(String path) {
        return (NodeDefinitionDTO) super.performOperation(new Class<?>[] { String.class }, path);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<NodeDefinitionDTO> getNodeDefinitionsByMessageUID(String messageUID, NodeDefinitionType type) {
        return (List<NodeDefinitionDTO>) super.performOperation(
                new Class<?>[] { String.class, NodeDefinitionType.class }, messageUID, type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<NodeDefinitionDTO> getSingleNodeDefinitionsByResourceTypeAndMessageType(long resourceTypeId,
            boolean isIncoming) {
        return (List<NodeDefinitionDTO>) super.performOperation(new Class<?>[] { long.class, boolean.class },
                resourceTypeId, isIncoming);
    }

    @Override
    public NodeDefinitionDTO getNodeDefinition(long id) {
        return (NodeDefinitionDTO) super.performOperation(new Class<?>[] { long.class }, id);
    }

    @Override
    public NodeDefinitionDTO createNodeDefinition(NodeDefinitionDTO nodeDefinition) {
        return (NodeDefinitionDTO) super.performOperation(new Class<?>[] { NodeDefinitionDTO.class }, nodeDefinition);
    }

    @Override
    public void deleteNodeDefinition(long id, boolean isPublished) {
        super.performOperation(new Class<?>[] { long.class, boolean.class }, id, isPublished);
    }

    @Override
    public boolean nameExists(String name) {
        return (Boolean) super.performOperation(new Class<?>[] { String.class }, name);
    }

    @Override
    public boolean isUsedByNodeDefinition(long id) {
        return (Boolean) super.performOperation(new Class<?>[] { long.class }, id);
    }

    @Override
    public boolean isUsedByTemplate(long id) {
        return (Boolean) super.performOperation(new Class<?>[] { long.class }, id);
    }

    @Override
    public void updateNodeDefinitionInFileSystem(NodeDefinitionDTO nodeDefinition) {
        // The definition's path must already be set. setContents fails with a CoreException when
        // the file does not exist. Force true writes even when the file is out of sync with the
        // disk, and keepHistory true keeps the old contents in local history.
        IFile file = getFile(nodeDefinition);
        try {
            file.setContents(toStream(nodeDefinition.getXml()), true, true, null);
        } catch (CoreException e) {
            throw new ServiceException(ServiceErrorCode.ND_NODE_DEFN_UPDATE_ERROR, e);
        }
    }

    /**
     * Deletes the file of a node definition; while templates or super states use the node definition, only when
     * the second argument is true (the references are removed with it), else ReferenceDeletionException.
     */
    @Override
    public void deleteNodeDefinitionInFileSystem(NodeDefinitionDTO nodeDefinition, boolean isPublished) {
        // A published definition skips the check. An unpublished one is checked through the
        // private getReferences, which reads the database, so a refused delete fails before any
        // file is touched.
        if (!isPublished) {
            List<IWatchPointDTO> references = getReferences(nodeDefinition);
            if (!references.isEmpty()) {
                throw new ReferenceDeletionException(ServiceErrorCode.ND_NODE_DEFN_REFERENCED, references);
            }
        }
        try {
            // Both deletes are guarded by exists, so a definition whose files are already gone is
            // deleted without error.
            IFile file = getFile(nodeDefinition);
            if (file.exists()) {
                file.delete(true, null);
            }
            // and its diagram, which createNodeDefinitionInFileSystem writes beside it
            IFile gpd = ResourcesPlugin.getWorkspace().getRoot().getFile(file.getFullPath().removeFileExtension().addFileExtension("gpd"));
            if (gpd.exists()) {
                gpd.delete(true, null);
            }
        } catch (CoreException e) {
            throw new ServiceException(ServiceErrorCode.ND_NODE_DEFN_UPDATE_ERROR, e);
        }
    }

    @Override
    public void createNodeDefinitionInFileSystem(NodeDefinitionDTO nodeDefinition) {
        // The path is filled in on the passed DTO itself, so the caller sees it afterwards. For
        // example, project Demo and name Start give Demo/resources/node/Start.xml, with no leading
        // separator.
        if (nodeDefinition.getPath() == null) {
            // a new message node goes to the node folder of its resource type's project, its .gpd beside it
            nodeDefinition.setPath(nodeDefinition.getResourceType().getProjectName() + "/resources/node/"
                    + nodeDefinition.getName() + ".xml");
        }
        IFile file = getFile(nodeDefinition);
        try {
            // Missing parent folders are made first, since IFile.create fails when the parent does
            // not exist.
            createFolders(file.getParent());
            // The .gpd is written only when the DTO carries a diagram, and it is written before
            // the .xml.
            if (nodeDefinition.getGpd() != null) {
                IFile gpd = ResourcesPlugin.getWorkspace().getRoot().getFile(file.getFullPath().removeFileExtension().addFileExtension("gpd"));
                gpd.create(toStream(nodeDefinition.getGpd()), true, null);
            }
            // When the file already exists, create throws a CoreException, which is reported as
            // ND_NODE_DEFN_UPDATE_ERROR. Changing an existing file goes through
            // updateNodeDefinitionInFileSystem instead.
            file.create(toStream(nodeDefinition.getXml()), true, null);
        } catch (CoreException e) {
            throw new ServiceException(ServiceErrorCode.ND_NODE_DEFN_UPDATE_ERROR, e);
        }
    }

    /**
     * Walks up until it meets an existing folder or a project or the root, then creates the
     * missing folders on the way back down, outermost first. For a/b/c with only a present, b is
     * created and then c.
     */
    static void createFolders(IContainer container) throws CoreException {
        if (container instanceof IFolder && !container.exists()) {
            createFolders(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    private static IFile getFile(NodeDefinitionDTO nodeDefinition) {
        // The stored path is read as a workspace path whose first segment is the project. getFile
        // only builds a handle and does not check that the file exists.
        return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(nodeDefinition.getPath()));
    }

    /**
     * Every Java platform must support UTF-8, so the checked exception cannot occur and is
     * rethrown unchecked.
     */
    private static ByteArrayInputStream toStream(String xml) {
        try {
            return new ByteArrayInputStream(xml.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the templates and super state node definitions that use a node definition */
    @SuppressWarnings("unchecked")
    private List<IWatchPointDTO> getReferences(NodeDefinitionDTO nodeDefinition) {
        // The file-system delete holds no persistence context, so this overload reaches the
        // database through performOperation, passing the DTO's type.
        return (List<IWatchPointDTO>) super.performOperation(new Class<?>[] { NodeDefinitionDTO.class }, nodeDefinition);
    }

    protected List<IWatchPointDTO> getReferences(NodeDefinitionDTO nodeDefinition, IPersistenceContext context) {
        // Templates are matched on the uids of the definition's messages together with its type.
        // With null or empty messages the template query is not run at all.
        List<IWatchPointDTO> references = new ArrayList<IWatchPointDTO>();
        List<String> uids = new ArrayList<String>();
        if (nodeDefinition.getMessages() != null) {
            for (Message message : nodeDefinition.getMessages()) {
                uids.add(message.getUid());
            }
        }
        if (!uids.isEmpty()) {
            references.addAll(daFactory.getWorkflowTemplateDTODAO(context).findByMessageUsage(uids,
                    nodeDefinition.getType()));
        }
        // Super state definitions that use this one as parent are looked up only for a message
        // node, and they are appended after the templates.
        if (nodeDefinition.getType() == NodeDefinitionType.MessageNode) {
            references.addAll(createDAO(context).findByParentUsage(nodeDefinition.getId()));
        }
        return references;
    }

    protected List<NodeDefinitionDTO> getAllNodeDefinitions(IPersistenceContext context) {
        return createDAO(context).findAll();
    }

    protected List<NodeDefinitionDTO> getNodeDefinitionsByResourceType(long id, IPersistenceContext context) {
        return createDAO(context).findByResourceType(id);
    }

    protected NodeDefinitionDTO getNodeDefinitionDTOByPath(String path, IPersistenceContext context) {
        return createDAO(context).findByPath(path);
    }

    protected List<NodeDefinitionDTO> getNodeDefinitionsByMessageUID(String messageUID, NodeDefinitionType type,
            IPersistenceContext context) {
        return createDAO(context).findByMessageUID(messageUID, type);
    }

    protected List<NodeDefinitionDTO> getSingleNodeDefinitionsByResourceTypeAndMessageType(long resourceTypeId,
            boolean isIncoming, IPersistenceContext context) {
        return createDAO(context).findSingleNodeDefinitionsByResourceTypeAndMessageType(resourceTypeId, isIncoming);
    }

    protected NodeDefinitionDTO getNodeDefinition(long id, IPersistenceContext context) {
        return createDAO(context).find(id);
    }

    protected NodeDefinitionDTO createNodeDefinition(NodeDefinitionDTO nodeDefinition, IPersistenceContext context) {
        // a new row with a generated id, also for a node that replaces a deleted row (the builder's node update)
        nodeDefinition.setId(IPersistable.DEFAULT_ID);
        return createDAO(context).create(nodeDefinition);
    }

    protected void deleteNodeDefinition(long id, boolean isPublished, IPersistenceContext context) {
        NodeDefinitionDTODAI dao = createDAO(context);
        // The row is looked up first. A missing id fails with ND_OPERATION_ON_DELETED_TEMPLATE,
        // and a found DTO supplies the messages and type that the reference check needs.
        NodeDefinitionDTO nodeDefinition = dao.find(id);
        if (nodeDefinition == null) {
            throw new ServiceException(ServiceErrorCode.ND_OPERATION_ON_DELETED_TEMPLATE);
        }
        if (!isPublished) {
            List<IWatchPointDTO> references = getReferences(nodeDefinition, context);
            if (!references.isEmpty()) {
                throw new ReferenceDeletionException(ServiceErrorCode.ND_NODE_DEFN_REFERENCED, references);
            }
        }
        // References are cleared through the DAO before the row itself is deleted. With
        // isPublished true this runs even while templates or super states still use the
        // definition.
        dao.deleteNodeDefinitionReferences(id);
        dao.delete(id);
    }

    protected Boolean nameExists(String name, IPersistenceContext context) {
        // Any count of one or more gives true, so a name already stored more than once also gives
        // true.
        return createDAO(context).getCountByName(name) > 0;
    }

    protected Boolean isUsedByNodeDefinition(long id, IPersistenceContext context) {
        // True when some node definition uses this id as its parent, the same relation that
        // getReferences follows for message nodes.
        return createDAO(context).getCountByParentUsage(id) > 0;
    }

    protected Boolean isUsedByTemplate(long id, IPersistenceContext context) {
        NodeDefinitionDTO nodeDefinition = createDAO(context).find(id);
        // A missing row, or a definition without messages, has no uid to match and counts as
        // unused.
        if (nodeDefinition == null || nodeDefinition.getMessages() == null || nodeDefinition.getMessages().isEmpty()) {
            return false;
        }
        List<String> uids = new ArrayList<String>();
        for (Message message : nodeDefinition.getMessages()) {
            uids.add(message.getUid());
        }
        // Runs the same template lookup as getReferences, but only its emptiness matters. Super
        // states that use the definition as parent are not counted here.
        return !daFactory.getWorkflowTemplateDTODAO(context).findByMessageUsage(uids, nodeDefinition.getType()).isEmpty();
    }

    private NodeDefinitionDTODAI createDAO(IPersistenceContext context) {
        // A DAO bound to the given context is fetched from daFactory on each call.
        return daFactory.getNodeDefinitionDTODAO(context);
    }
}
