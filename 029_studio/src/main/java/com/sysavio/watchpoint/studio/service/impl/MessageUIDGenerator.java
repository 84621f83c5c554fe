/*
 * Builds a message UID from the sending system id, the receiving system id, a two-character code
 * derived from the resource type's message sequence number, a dot and the deployment key. The
 * message's direction decides which side the configured WFS system id takes, and generateMessageID
 * maps sequence numbers 0 to 3843 onto two-character codes in four consecutive blocks.
 */
package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IMessageUIDGenerator;

public class MessageUIDGenerator implements IMessageUIDGenerator
{
    private static final String MESSAGE_UID_SEPARATOR = ".";
    /**
     * Ten digits and the 52 letters below set the block sizes: 100 digit-digit, 520 letter-digit,
     * 520 digit-letter and 2704 letter-letter codes.
     */
    private static final String NUMERIC_SET = "0123456789";
    private static final String CHARACTER_SET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    
    @Override
    public String generateMessageUID(Message message, ResourceType resourceType)
    {
        ApplicationProperties properties = ApplicationProperties.getInstance();
        String wfsSystemId = properties.getProperty("WFS.ResourceType.SystemId");
        String deploymentKey = properties.getProperty("DeploymentKey");
        // Incoming messages flow from the resource's system to the WFS system, and outgoing ones
        // flow the other way.
        String sourceId = message.isIncoming() ? resourceType.getSystemId() : wfsSystemId;
        String destinationId = message.isIncoming() ? wfsSystemId : resourceType.getSystemId();
        String messageId = generateMessageID(resourceType.getMessageSequenceNumber());
        // String.valueOf and StringBuilder.append both render a null id as the text "null" rather
        // than failing.
        String messageUID = new StringBuilder(String.valueOf(sourceId))
                .append(destinationId).append(messageId).append(MESSAGE_UID_SEPARATOR).append(deploymentKey).toString();

    	return messageUID.trim();
    }
    
    private String generateMessageID(int idAsInt)
    {
    	// The two-character sequence code runs through numeric-numeric pairs first, then
    	// alpha-numeric pairs, then numeric-alpha pairs and finally alpha-alpha pairs.
    	
    	String uid = null;
    	int numericLength = NUMERIC_SET.length();
    	int characterLength = CHARACTER_SET.length();
    	int maxNumericNumerics = numericLength * numericLength;
    	int maxAlphaAlpha = characterLength * characterLength;
    	int maxAlphaNumeric = numericLength * characterLength;
    	// Each end value is the last sequence number of its block: 99, 619, 1139 and 3843.
    	int endNumericNumeric = maxNumericNumerics - 1;
    	int endAlphaNumeric = endNumericNumeric + maxAlphaNumeric;
    	int endAlphaNumeric2 = endAlphaNumeric + maxAlphaNumeric;
    	int endAlphaAlpha = endAlphaNumeric2 + maxAlphaAlpha; 
    	
    	if (idAsInt < 0)
    	{
    		StringBuilder builder = new StringBuilder();
    		builder.append("The Message UID's sequence number must be generated from an integer value >= 0, ");
    		builder.append("got value: ").append(idAsInt);
    		throw new IllegalArgumentException(builder.toString());
    	}
    	else if (idAsInt <= endNumericNumeric)
    	{
    		int ones = idAsInt % numericLength;
    		int tens = idAsInt / numericLength;
    		// For 42 this gives tens 4 and ones 2, so the code is "42".
    		uid = new StringBuilder().append(NUMERIC_SET.charAt(tens)).append(NUMERIC_SET.charAt(ones)).toString();
    	}
    	else if (idAsInt <= endAlphaNumeric)
    	{
    		// Rebasing onto the block start turns 100 into 0, giving "a0"; 619 becomes 519, with
    		// tens 51 and ones 9, giving "Z9".
    		idAsInt = idAsInt - (endNumericNumeric + 1);
    		int ones = idAsInt % numericLength;
    		int tens = idAsInt / numericLength;
    		uid = new StringBuilder().append(CHARACTER_SET.charAt(tens)).append(NUMERIC_SET.charAt(ones)).toString();
    	}
    	else if (idAsInt <= endAlphaNumeric2)
    	{
    		// The letter is the second character here, so the divisor is 52: 620 gives "0a" and
    		// 1139 gives "9Z".
    		idAsInt = idAsInt - (endAlphaNumeric + 1);
    		int ones = idAsInt % characterLength;
    		int tens = idAsInt / characterLength;
    		uid = new StringBuilder().append(NUMERIC_SET.charAt(tens)).append(CHARACTER_SET.charAt(ones)).toString();
    	}
    	
    	else if (idAsInt <= endAlphaAlpha)
    	{
    		// 1140 gives "aa", and 3843 becomes 2703, with tens 51 and ones 51, giving "ZZ".
    		idAsInt = idAsInt - (endAlphaNumeric2 + 1);
    		int ones = idAsInt % characterLength;
    		int tens = idAsInt / characterLength;
    		uid = new StringBuilder().append(CHARACTER_SET.charAt(tens)).append(CHARACTER_SET.charAt(ones)).toString();
    	}
    	else
    	{
    		StringBuilder builder = new StringBuilder();
    		builder.append("The Message UID's sequence number must be generated from an integer value < ").append(endAlphaAlpha);
    		builder.append(", got value: ").append(idAsInt);
    		throw new IllegalArgumentException(builder.toString());
    	}
    	
    	// Every branch that returns appends exactly two characters.
    	return uid;
    }

}
