/*
 * Builds the unique ID of a resource type message, as the resource type's side of the message
 * needs it. generateMessageUID reads the WFS system id from the application properties and the
 * deployment key from the plugin preference store, then orders the two system ids by message
 * direction. The resource type's message sequence number goes through generateMessageID, which
 * maps 0..3843 onto a two character code. The result is source id, destination id, code, a dot and
 * the deployment key.
 */
package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IMessageUIDGenerator;
import com.sysavio.watchpoint.studio.ui.WatchPointStudioPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class MessageUIDGenerator implements IMessageUIDGenerator {
	/**
	 * The digit set has 10 characters and the letter set 52; generateMessageID derives all its
	 * block sizes from these lengths.
	 */
	private static final String MESSAGE_UID_SEPARATOR= ".",
			NUMERIC_SET = "0123456789",
			CHARACTER_SET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	@Override
	public String generateMessageUID(final Message message, final ResourceType resourceType) {
        final ApplicationProperties applicationProperties=ApplicationProperties.getInstance();
        final String wfsSystemId= applicationProperties.getProperty("WFS.ResourceType.SystemId");
        final IPreferenceStore preferenceStore = WatchPointStudioPlugin.getDefault().getPreferenceStore();
        final String deploymentKey = preferenceStore.getString("deploymentKey");
        // A null or empty deployment key throws here, before any part of the ID is built.
        if (deploymentKey == null || deploymentKey.isEmpty()) {
            final String msg="The Deployment Key is not set. Set this value on Watchpoint preferences.";
            throw new IllegalArgumentException(msg);
        }
        // Incoming messages flow from the resource type to WFS and outgoing ones the other way, so
        // the two ids swap places.
        final String sourceId= message.isIncoming() ? resourceType.getSystemId() : wfsSystemId;
        final String destinationId= message.isIncoming() ? wfsSystemId : resourceType.getSystemId();
        final String messageId= generateMessageID(resourceType.getMessageSequenceNumber());
        // With source RT, destination WF and sequence 100, this gives RTWFa0 followed by the dot
        // and the key; a null system id is appended as the text null.
        final String messageUID = new StringBuilder(String.valueOf(sourceId)).append(destinationId).append(messageId).append(MESSAGE_UID_SEPARATOR).append(deploymentKey).toString();
        return (messageUID.trim());
	}
	
	/**
	 * Encodes a sequence number as a two character message ID: first digit/digit pairs,
	 * then letter/digit, digit/letter and finally letter/letter pairs.
	 * @param sequenceNumber The sequence number of the message being added. Must be >= 0.
	 * @return the two character message ID
	 */
	private String generateMessageID (final int sequenceNumber){
	    String id = null;
	    final int numericSetSize = NUMERIC_SET.length();
	    final int charSetSize = CHARACTER_SET.length();
	   
	    // The block sizes are 100 digit/digit pairs, 2704 letter/letter pairs and 520 mixed pairs,
	    // used once for each mixed order.
	    final int ss0 = (numericSetSize * numericSetSize), ss1 =  (charSetSize * charSetSize), ss2 = (numericSetSize * charSetSize);
	    
	    // The last sequence number in each block works out to 99, 619, 1139 and 3843.
	    final int ss0Limit = 0,  ss0ExtendedLimit = (ss0 - 1), ss1Limit = ss0ExtendedLimit +ss2,
            ss2Limit = (ss1Limit + ss2), ss3Limit = ss2Limit + ss1;

	    if (sequenceNumber < ss0Limit){
            String msg="The Message UID's sequence number must be generated from an integer value >= "+ss0Limit+", got value: "+sequenceNumber;
            throw new IllegalArgumentException(msg);
        }
	    
	    // Sequence 42 gives 4 then 2, so "42".
	    if (sequenceNumber <= ss0ExtendedLimit){
	        final int charAt1 = (sequenceNumber % numericSetSize), charAt0 = (sequenceNumber / numericSetSize);
	        id = new StringBuilder().append(NUMERIC_SET.charAt(charAt0)).append(NUMERIC_SET.charAt(charAt1)).toString();
	    }
	    else if (sequenceNumber <= ss1Limit){
	        // Sequences 100..619 shift to 0..519, so 100 gives "a0" and 619 gives "Z9".
	        final int seq = (sequenceNumber - (ss0ExtendedLimit+1));
            final int charAt1 = (seq % numericSetSize), charAt0 = (seq / numericSetSize);
	        id = new StringBuilder().append(CHARACTER_SET.charAt(charAt0)).append(NUMERIC_SET.charAt(charAt1)).toString();
	    }
	    else if (sequenceNumber <= ss2Limit){
	        // Sequences 620..1139 shift to 0..519 and divide by 52, so 620 gives "0a" and 1139
	        // gives "9Z".
	        final int seq = (sequenceNumber - (ss1Limit+1));
            final int charAt1 = (seq % charSetSize), charAt0 = (seq / charSetSize);
	        id = new StringBuilder().append(NUMERIC_SET.charAt(charAt0)).append(CHARACTER_SET.charAt(charAt1)).toString();
	    }
	    else if (sequenceNumber <= ss3Limit){
	        // Sequences 1140..3843 shift to 0..2703, so 1140 gives "aa" and 3843 gives "ZZ".
	        final int seq = (sequenceNumber - (ss2Limit+1));
	        final int charAt1 = (seq % charSetSize), charAt0 = (seq / charSetSize);
	        id = new StringBuilder().append(CHARACTER_SET.charAt(charAt0)).append(CHARACTER_SET.charAt(charAt1)).toString();
	    }
	    else {
	        // Any sequence number above 3843 falls through to here.
	        String msg="The Message UID's sequence number must be generated from an integer value < "+ss3Limit+", got value: "+sequenceNumber;
	        throw new IllegalArgumentException(msg);
	    }
	    return id;
	}
	
}
