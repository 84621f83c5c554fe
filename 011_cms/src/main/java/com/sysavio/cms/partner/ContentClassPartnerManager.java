package com.sysavio.cms.partner;

/**
 * <p>
 * An utility to run the content class partner conversion.
 * </p>
 * 
 */
public class ContentClassPartnerManager
{
    /**
     * Runs the partner conversion once and exits; any persistence failure ends the program with
     * the exception.
     */
    public static void main(String[] args) throws Exception
    {
        ContentClassPartnerConverter converter = new ContentClassPartnerConverter();
        converter.convertContentClassPartner();
    }
}
