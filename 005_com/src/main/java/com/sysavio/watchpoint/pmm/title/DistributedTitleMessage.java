package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;

import java.io.Serializable;
import java.net.InetSocketAddress;

/**
 * This class represents a message which informs the cluster members of an update
 */
public class DistributedTitleMessage implements Serializable {

    /**
     * A fixed serialVersionUID keeps the message readable across cluster members that exchange it
     * in serialized form.
     */
    private static final long serialVersionUID = 4903794787427360096L;

    // Values for messageType	
    public static final int UPDATE_CUSTOM_FIELDS = 1;
    public static final int UPDATE_AUTOFILL_PROVIDERS = 2;
    public static final int UPDATE_CONTENT_CLASS_CACHE = 3;
    public static final int UPDATE_CONTAINER_CACHE = 4;
    public static final int UPDATE_CONTENT_CLASS = 5;

    // The type of message
    private int messageType;

    // The sender of the message.
    private InetSocketAddress sender;

	/**
	 * The sender is captured at construction from the local cluster member. The cluster service
	 * must therefore be available when a message is created.
	 */
	public DistributedTitleMessage(final int messageType) {
        this.messageType = messageType;

        //get the sender
        final IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        this.sender = hzcs.getLocalMember().getSocketAddress();
    }

	/**
	 * Retrieves the message type.
	 * 
	 * @return The type of message send
	 */
    public int getMessageType(){
        return this.messageType;
    }

	/**
	 * Get the socket address of the server instance which sent the message.
	 * 
	 * @return the Sender of this message
	 */
	public InetSocketAddress getSender(){
		return this.sender;
	}
}
