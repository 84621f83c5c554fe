/*
 * Holds search matches as two parallel id lists. addTitleRecord appends to both lists, so the
 * entries at the same index belong to one record.
 */
package com.ericsson.cms.search;

import java.util.ArrayList;
import java.util.List;

public class FileSearchResult
{
    private List<Long> titleIdList = new ArrayList<Long>(); 
    private List<Long> assetIdList = new ArrayList<Long>(); 
    
    
    public FileSearchResult()
    {
    }

    
    public List<Long> getTitleIdList()
    {
        return titleIdList;
    }
    
    public List<Long> getAssetIdList()
    {
        return assetIdList;
    }
    
    public void addTitleRecord(Long titleId, Long assetId)
    {
        titleIdList.add(titleId);
        assetIdList.add(assetId);
    }
    
    
    /**
     * Counts records by the title list alone, which matches the asset list as long as only
     * addTitleRecord changes them.
     */
    public long count()
    {
        return titleIdList.size();
    }
}
