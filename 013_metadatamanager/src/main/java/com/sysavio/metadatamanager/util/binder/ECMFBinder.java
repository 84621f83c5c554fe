package com.sysavio.metadatamanager.util.binder;

import com.sysavio.metadatamanager.model.Asset;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Binds XML to Asset and vice versa - delegates the actual work.
 *
 */
public class ECMFBinder {

    /**
     * Translates the document into a model object
     *
     * @param doc
     * @return
     */
    public List<Asset> bind(Document doc) {
        return new ECMFDocToAssetConverter().convert(doc);
    }


    /**
     * Translates the model object into an xml document
     *
     * @param assets
     * @return
     */
    public Document bind(List<Asset> assets) {
        // A null list gives a null document instead of an exception; an empty list still fails
        // inside the converter.
        return assets == null ? null : new ECMFAssetToDocConverter().convert(assets);
    }
}
