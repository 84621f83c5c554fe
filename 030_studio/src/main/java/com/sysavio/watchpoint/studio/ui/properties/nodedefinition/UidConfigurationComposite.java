/*
 * Provides a label and a read-only combo for choosing the message whose UID a node carries. create
 * builds the widgets; setUidElement then binds an element, decides whether the combo is editable,
 * and fills it with the resource type's unused messages sorted by name. The messages list filled
 * there is shared state: widgetSelected uses it to turn the chosen name back into a UID before
 * writing it to the element. Switching to an incoming message is refused while the node has an
 * attachment variable.
 */
package com.sysavio.watchpoint.studio.ui.properties.nodedefinition;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.model.IMessageNodeContainer;
import com.sysavio.watchpoint.studio.ui.model.IResourceTypeElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * La classe fournit tous les controls permettant de configurer l'UID
 * du message d'un noeud
 */
public class UidConfigurationComposite implements SelectionListener
{
    private TabbedPropertySheetWidgetFactory widgetFactory;
    private Composite parent;
    private CCombo uidCombo;
    private Label uidLabel;
    /**
     * Must also be a NodeElementContainer, an IResourceTypeElement and a NodeDefinition, because
     * the methods below cast it to each of these.
     */
    private IMessageNodeContainer messageContainerNode;
    /**
     * Filled only by fillUidCombo. getUID and getMessageName search it, so it must be filled
     * before any lookup.
     */
    private List<Message> messages;
    /**
     * Supplies the workbench part, which is used to find the edited node element container and the
     * node definition id.
     */
    private AbstractPropertySection parentPropertySection;

    /**
     * Construit un controle de configuration d'UID.
     */
    private UidConfigurationComposite()
    {
    }

    /**
     * The widgets are created here, so setUidElement must only be called on an instance obtained
     * from this method.
     */
    public static UidConfigurationComposite create(AbstractPropertySection parentSection, TabbedPropertySheetWidgetFactory aWidgetFactory, Composite aParent)
    {
        final UidConfigurationComposite lResult = new UidConfigurationComposite();

        lResult.parentPropertySection = parentSection;
        lResult.widgetFactory = aWidgetFactory;
        lResult.parent = aParent;
        lResult.create();

        return lResult;
    }

    /**
     * Définit l'élément portant l'UID.
     * 
     * @param aUidElement
     *            l'élément.
     */
    public void setUidElement(final IMessageNodeContainer aUidElement)
    {
        // Clears the old text first, so a null element leaves an empty, unchanged combo.
        clearControls();

        messageContainerNode = aUidElement;

        if (messageContainerNode != null)
        {
            // updateControls calculates the enabled state for this element first.
            updateControls();

            // The list is loaded only when this element may be edited; otherwise the combo keeps
            // just the text set by updateControls.
            if (uidCombo.isEnabled())
            {
                fillUidCombo();
                setUIDInCombo();
            }
        }
    }

    /**
     * Ne fait rien.
     * 
     * @param e
     *            l'évènement.
     */
    public void widgetDefaultSelected(SelectionEvent e)
    {
        // Ne rien faire.
    }

    /**
     * Capture la sélection dans un combobox.
     * 
     * @param e
     *            l'évènement.
     */
    public void widgetSelected(SelectionEvent e)
    {
        if (e.widget == uidCombo)
        {
            if ( messageContainerNode != null )
            {
                // Maps the displayed name back to a UID. A name missing from messages gives "".
                final String lNewUid = getUID(uidCombo.getText());
                
                // Un message entrant ne peut pas avoir de variable pièce jointe.
                if ( (!Utility.isOutgoingMessage(lNewUid)) && hasAttachment() )
                {
                    MessageDialog.openError(Display.getCurrent().getActiveShell(), 
                            "Error", 
                            "This is an incoming message and can not have an attachment. Please remove the attachment variable first before selecting this message.");
                    // Puts back the name of the current UID. This shows "" if that UID is not
                    // among the loaded messages.
                    uidCombo.setText(getMessageName(messageContainerNode.getUid()));
                }
                else
                {
                    messageContainerNode.setUid(lNewUid);
                }
            }
        }
    }

    /**
     * Linear search by exact name; with duplicate names, the first one in sorted order wins.
     */
    private String getUID( final String aMessageName )
    {
        for (final Message lCurrentMessage : messages)
        {
            if ( lCurrentMessage.getName().equals(aMessageName) )
            {
                return lCurrentMessage.getUid();
            }
        }
        
        return "";
    }
    
    /**
     * Reverse of getUID: exact UID match, first hit, "" when none.
     */
    private String getMessageName( final String aUid )
    {
        for (final Message lCurrentMessage : messages)
        {
            if ( lCurrentMessage.getUid().equals(aUid) )
            {
                return lCurrentMessage.getName();
            }
        }
        
        return "";
    }
    
    /**
     * Efface tous les contrôles
     */
    private void clearControls()
    {
        uidCombo.setText("");
    }

    /**
     * Met à jour les contrôles de cette composite.
     */
    private void updateControls()
    {
        final IWorkbenchPart part = parentPropertySection.getPart();
        // A null result is treated as an error rather than as a read-only case.
        final NodeElementContainer lNodeDefinition = Utility.getNodeElementContainer(part);

        if ( lNodeDefinition == null )
        {
            throw new UIException("Current editor does not have a node element container associated with it.");
        }
        
        /* Le combo n'est modifiable que si l'élément est la définition de noeud
         * éditée elle-même (même identifiant et même nom).
         */
        
        final boolean lEnableControl = (((NodeElementContainer) messageContainerNode).getElementId().equals(lNodeDefinition.getElementId()) &&
                ((messageContainerNode) instanceof NamedElement) && (lNodeDefinition instanceof NodeDefinition) &&
                (((NamedElement) messageContainerNode).getName().equals(((NamedElement) lNodeDefinition).getName())));
        
        // Editable only when the element is the edited node definition itself, meaning the same
        // element id and the same name, and the editor's container is a NodeDefinition. Because
        // the cast comes before the NamedElement test, an element that is not a
        // NodeElementContainer throws here.
        uidCombo.setEnabled(lEnableControl);
        
        /*
         * Si condition true alors il y a un UID inscrit Le UID n'est peutêtre
         * pas celui grace auquel on peut retrouver un mesage par le service
         */
        final String uid = messageContainerNode.getUid();
        // A null UID leaves the combo empty, as clearControls set it.
        if ( uid != null )
        {
            setUIDInCombo();
        }
    }

    /**
     * Créé les contreles.
     */
    private void create()
    {
        // Both widgets live in one flat form composite, placed by the FormData built below.
        final Composite composite = widgetFactory.createFlatFormComposite(parent);

        // Crée le label
        uidLabel = new Label(composite, SWT.NONE);
        uidLabel.setLayoutData(createUidpLabelLayoutData());
        uidLabel.setText("Message");
        uidLabel.pack();

        // Crée le combo
        uidCombo = widgetFactory.createCCombo(composite, SWT.READ_ONLY | SWT.SINGLE | SWT.DROP_DOWN | SWT.H_SCROLL | SWT.V_SCROLL);
        uidCombo.setLayoutData(createUidComboLayoutData());
        uidCombo.addSelectionListener(this);
        uidCombo.pack();
    }

    /**
     * Le layout du label.
     */
    private FormData createUidpLabelLayoutData()
    {
        final FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.top = new FormAttachment(0, 0);
        return data;
    }

    /**
     * Le layout du combobox.
     */
    private FormData createUidComboLayoutData()
    {
        final FormData data = new FormData();
        // The combo starts 95 pixels to the right of the label and is 250 pixels wide, on the same
        // top line.
        data.left = new FormAttachment(uidLabel, 95);
        data.top = new FormAttachment(0, 0);
        data.width = 250;
        return data;
    }

    /** Remplit Le combo d'Uid */
    private void fillUidCombo()
    {
        // Also clears the text, which is why setUidElement writes the UID again after this method.
        uidCombo.removeAll();
        
        final IResourceTypeService rtService = ServiceFactory.createFactory().createResourceTypeService();
        final long id = ((IResourceTypeElement)messageContainerNode).getResourceType();
        // This is 0 when the part is not a NodeDefinitionEditor, and 0 selects the service call
        // that takes no definition id.
        final long definitionId = getNodeDefinitionId();
        if ( definitionId == 0 )
        {
            messages = rtService.getUnusedResourceTypeMessages(id);
        }
        else
        {
            messages = rtService.getUnusedResourceTypeMessages(id, definitionId);
        }
        
        /* Le messages ne peut être null si UID est non null dns le modele */
        if( ( messageContainerNode != null ) && ( messageContainerNode.getUid() != null ) )
        {
            // When the element has a UID, a null result from the service becomes an empty list, so
            // the sort and loop below see a list.
            if ( messages == null )
            {
                messages = new ArrayList<Message>();
            }
        }

        /* Tri alphabétique des messages par Nom */
        Collections.sort(messages, new Comparator<Message>()
        {
            // Puts null names first and compares the rest case-insensitively: "beta", null,
            // "Alpha" sort to null, "Alpha", "beta".
            public int compare(final Message m1, final Message m2)
            {
                if( ( m1.getName() == null ) && ( m2.getName() == null ) )
                {
                    return 0;
                }

                /* Le nom null vient avant */
                if ( m1.getName() == null )
                {
                    return -1;
                }
                
                if( m2.getName() == null )
                {
                    return 1;
                }

                return m1.getName().compareToIgnoreCase(m2.getName());
            }
        });

        for (final Message message : messages)
        {
            uidCombo.add(message.getName());
        }
    }

    /** Écrit le UID dans le combo */
    private void setUIDInCombo()
    {
        // Does nothing when there is no element or no UID, leaving whatever text the combo already
        // has.
        if( ( messageContainerNode != null ) && ( messageContainerNode.getUid() != null ) )
        {
            final IResourceTypeService rtService = ServiceFactory.createFactory().createResourceTypeService();

            /* Recherche le message par l'UID*/
            final Message msg = rtService.findMessageByUID(((NodeDefinition)messageContainerNode).getUid());

            /* Si trouvé, place le nom dans le combo */
            if (msg != null)
            {
                uidCombo.setText(msg.getName());
            }
            /* Sinon place le nom de la définition dans le combo */
            else
            {
                // If the service cannot find the UID, the definition name is shown, so the text
                // may match no entry in the list.
                uidCombo.setText(((NodeDefinition)messageContainerNode).getDefinitionName());
            }
        }
    }

    
    private long getNodeDefinitionId()
    {
        if ( parentPropertySection.getPart() instanceof NodeDefinitionEditor)
        {
            // The id of the definition being edited is passed to the service, so that the lookup
            // can use it.
            return ((NodeDefinitionEditor) parentPropertySection.getPart()).getNodeDefinitionDTOId();
        }
        
        // 0 means there is no definition editor, and fillUidCombo reads it that way.
        return 0;
    }
    
    private boolean hasAttachment()
    {
        // Only outgoing variables are checked; the first one flagged as an attachment ends the
        // search with true.
        final List<WPVariable> lOutgoingVariables = messageContainerNode.getOutgoingVariables();
        
        for (final WPVariable lOutgoingVariable : lOutgoingVariables)
        {
            if ( lOutgoingVariable.isAttachment() )
            {
                return true;
            }
        }
        
        return false;
    }
}
