package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * Containes basic information about an item asset in the CMS metadata model.  Additional fields
 * can be loaded dynamically.
 */
public class Item extends Asset implements Serializable{
	private static final long serialVersionUID = -7794188245188017127L;
	private ItemType itemType;
    
    /**
     * getType and setType(String) use these names, so renaming a constant changes the stored type
     * string.
     */
    public static enum ItemType {
    	CONTENT,
    	AUDIO,
    	VIDEO,
    	IMAGE,
    	POSTER,
    	BOXCOVER,
    	DUMMY,
        TRICK,
        TITLE,
    	CHAPTER,
    	ENCRYPTED,
    	BARKER, 
    	FILE,
    	LOGICALCLIP,
    	MOVIESEGMENTGROUP,
    	PREVIEWSEGMENTGROUP,
        DISPLAY,
        GAME
    }

    /**
     * Create an item with the given asset id without any fields.  Fields can be loaded dynamically.
     * @param assetID asset ID.
     */
    public Item(long assetID) {
    	super();
    	setId(assetID);
    }

	public Item()
	{
		super();
	}

	/**
	 * Get the item type as a String constant.  This is provided to support the <code>Asset</code> interface.
	 * @return Sring constant for the item type.
	 * @see #setType(String)
	 * @see #setType(ItemType)
	 */
    public String getType() {
    	// Throws NullPointerException when no type has been set, since itemType starts as null.
    	return itemType.name();
    }

	/**
	 * Set the item type from an enumeration constant
	 * @param itemType item type sub-type of item.
	 * @see #getType()
	 * @see #setType(String)
	 */
    public void setType(ItemType itemType) {
    	this.itemType = itemType;
    }

	/**
	 * Set the item type using a string constant.
	 * @see #getType()
	 * @see #setType(ItemType)
	 */
        public void setType(String itemType) {
    		// The name must match a constant exactly, case included; an unknown name throws
    		// IllegalArgumentException and a null name throws NullPointerException.
    		this.itemType = ItemType.valueOf(itemType);
    }
}
