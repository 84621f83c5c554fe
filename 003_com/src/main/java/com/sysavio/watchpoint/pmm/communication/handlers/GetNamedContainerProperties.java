/*
 * Extends the single-property handler to return up to ten container properties of a context in one
 * reply. Only contextId is required; the reply always holds value1 through value10, and a name
 * with no matching property yields an empty string.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ContainerProperty;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

public class GetNamedContainerProperties extends GetNamedContainerProperty {

    public GetNamedContainerProperties() {}

    /**
     * Only contextId is required; the name1 to name10 parameters may all be absent.
     */
    @Override
    protected void validateRequest(WorkflowMessage message) {
        Util.validateRequired( message, "contextId" );
    }
    
    /**
     * Builds the response with the values of the properties named name1 to name10.
     */
    @Override
    protected WorkflowMessage constructResponse(Context context, WorkflowMessage message) {
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        WorkflowMessage response = new WorkflowMessage( uid, key, WorkflowMessage.MessageType.ack );

        // The ten slots are fixed. Every index writes a valueN entry, so the response always has
        // exactly value1 to value10 whether or not each nameN was sent.
        for ( int i = 1; i <= 10; i++ ) {
            String propertyName = Util.getStringValueTrimmed( message, new StringBuilder().append( "name" ).append( i ).toString() );
            ContainerProperty property = context.propertyExists( propertyName );
            // A missing property gives an empty string rather than leaving the key out, so callers
            // can read every slot.
            if ( property == null ) {
                response.putValue( new StringBuilder().append( "value" ).append( i ).toString(), "" );
            } else {
                response.putValue( new StringBuilder().append( "value" ).append( i ).toString(), property.getValue() );
            }
        }

        return response;
    }

}
