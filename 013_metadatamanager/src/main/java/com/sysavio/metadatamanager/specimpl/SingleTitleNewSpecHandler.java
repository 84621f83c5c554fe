package com.sysavio.metadatamanager.specimpl;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * <pre>
 * Spec handler implementation to handle the common already new spec.
 * 
 * </pre>
 *
 */
public abstract class SingleTitleNewSpecHandler extends SingleTitleSpecHandler
{
	
	/**
	 * Debug aid: serialization errors are printed and whatever was written is still sent to
	 * standard output.
	 */
	static void printDoc (Document doc)
	{
		StringWriter out = new StringWriter();
		XMLSerializer serializer = new XMLSerializer(out, new OutputFormat(doc, null, true));
		try
		{
			serializer.serialize(doc);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		System.out.println(out.toString());
	}
	
	/**
	 * Generate the original XML document based upon a rootAsset
	 * @param asset the asset for which to generate the xml document for
	 * @return return the xml document
	 * @throws TranslationException
	 */
	@Override
	public Document convertAssetToXMLDocument(Asset asset) throws TranslationException {

		List<Asset> assetList = new ArrayList<Asset>();
		assetList.add(asset);
		Document assetDoc =  new ECMFBinder().bind(assetList);
		Document translatedDoc = getFromTTV().translate(kludge(assetDoc));
		
		return translatedDoc;
	}
	
	
}
