/*
 * Resolves a field reference to an XPath. An alias found in the alias map wins; failing that, a
 * TTV XPath is translated, and any other string containing a slash is returned as given.
 */
package com.sysavio.content.metadata;

import com.sysavio.metadatamanager.util.FieldAliasMappingReader;
import com.sysavio.metadatamanager.util.XPathTranslator;

import java.util.Map;

public class MetadataServiceImpl implements IMetadataService
{
    public String findFieldXPathByAlias(String fieldAlias)
    {
        Map<String, String> aliasMap = FieldAliasMappingReader.getInstance().getAliasMap();
        return aliasMap.get(fieldAlias);
    }
    
    public String translateXPath(String xpath)
    {
        String ecmfXPath = findFieldXPathByAlias(xpath);
        // Anything else gives null. For example, an unknown alias with no slash that is not a TTV
        // XPath returns null.
        if (ecmfXPath == null)
        {
            XPathTranslator x = new XPathTranslator();        
            if (x.getType(xpath) == XPathTranslator.XPathType.TTV_XPATH)
                ecmfXPath = x.translateTTVtoECMF(xpath);
            else if (xpath.contains("/"))
                ecmfXPath = xpath;
        }
        return ecmfXPath;
    }


    @Override
    public String getServiceName()
    {
        return "MetadataService";
    }

    @Override
    public void start()
    {
    }
    
    @Override
    public void stop()
    {
    }    
}
