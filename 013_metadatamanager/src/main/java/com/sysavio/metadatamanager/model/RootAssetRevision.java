package com.sysavio.metadatamanager.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Root Asset Revision provides extended information about revision of an item when an asset has
 * more than one revision.
 */
public class RootAssetRevision implements Serializable{

	private long id;
	private long documentId;
	/**
	 * A new revision starts at number 1 unless it is set otherwise.
	 */
	private int revisionNumber = 1;
	private String revisionSource;
	
	//extra revision comment
	private String revisionComment;
	 
	/**
	 * Stamped when the object is constructed, and there is no setter, so the time cannot be
	 * changed later.
	 */
	private Date revisionTime= new Date();

	//revision set on creation 
	private String externalRevision;

    private boolean draft;
    
    public RootAssetRevision() {}

	/**
	 * The number stays at 1, the time is the moment of construction, and the revision is not a
	 * draft.
	 */
	public RootAssetRevision(String revisionSource, String revisionComment, String externalRevision) {
		this.revisionSource = revisionSource;
		this.revisionComment = revisionComment;
		this.externalRevision = externalRevision;
	}

	
   /**
    * The version string is built from the external revision and the revision number together, so a
    * change to either one changes it.
    */
   public String  getVersion(){
	   return Asset.getVersion(getExternalRevision(), getRevisionNumber());
   }	
	
	public String getExternalRevision () {
		return externalRevision;
	}

    public void setExternalRevision (String externalRevision) {
        this.externalRevision = externalRevision;
    }

	public long getId() {
		return id;
	}

    public void setId(long id){
    	this.id = id;
    }

    public long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(long documentid){
        this.documentId = documentid;
    }
    
    public int getRevisionNumber() {
		return revisionNumber;
	}
	
	public void setRevisionNumber(int revisionNumber){
	        this.revisionNumber = revisionNumber;
	}

	/**
	 * Provides a string associated with revision.
	 *
	 * @return the source of the revision
	 */
	public String getRevisionSource() {
		return revisionSource;
	}
    
    public void setRevisionSource(String revisionSource){
        this.revisionSource = revisionSource;
	}
    
	/**
	 * Provides a comment associated with the revision creation.
	 * @return the comment
	 */
	public String getRevisionComment() {
		return revisionComment;
	}
    
    public void setRevisionComment(String revisionComment){
        this.revisionComment = revisionComment;
    }
    
	/**
	 * Provides the creation time of the asset revision in Java format.
	 * @return the creation time of the asset revision
	 */
	public Date getRevisionTime() {
		return revisionTime;
	}

	public boolean isDraft(){
		return draft;
	}

	public void setDraft(boolean draft){
		this.draft = draft;
	}

    public String toString(){
    	StringBuffer sb = new StringBuffer();
    	
    	// Null source or comment values are printed as "null" rather than skipped.
    	sb.append("Revision("+getRevisionNumber()+"): RevisionSource("+getRevisionSource()+"), RevisionComment("+getRevisionComment()+"), RevisionTime("+ getRevisionTime()+")");
    	return sb.toString();
    }

}
