/*
 * Holds a version string and the content class assets keyed by asset path. addAsset replaces any
 * asset already stored under the same path, and getAssetList returns null when empty, otherwise a
 * live view of the map values.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The content class metadata: a version and the content class assets, keyed by path.
 */
public class ContentClassMetadata implements Serializable
{
    private String version;
    private Map<String, ContentClassAsset> assets = new HashMap<String, ContentClassAsset>();

    public ContentClassMetadata()
    {
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public ContentClassAsset getAsset(String path)
    {
        if (assets == null)
        {
            return null;
        }
        return assets.get(path);
    }

    public void addAsset(ContentClassAsset asset)
    {
        // The asset must not be null, since its path is read as the key.
        assets.put(asset.getPath(), asset);
    }

    public Collection<ContentClassAsset> getAssetList()
    {
        if ((assets == null) || assets.isEmpty())
        {
            return null;
        }
        return assets.values();
    }

    public boolean isEmpty()
    {
        return ((assets == null) || assets.isEmpty());
    }

}
