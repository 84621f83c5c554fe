/*
 * An asset grouping that carries a GroupType, a list of root-asset revisions, series and season
 * ids, and ids of referenced titles. Revisions added to it are stamped with the group's id and can
 * be fetched by number or as the latest one.
 */
package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.exception.MetadataException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group extends Asset implements Serializable{
	
	private static final long serialVersionUID = 3945489989710490803L;
	
	private GroupType groupType;
	
	private List<RootAssetRevision> revisions = new ArrayList<>();
	
	private Long seriesDocumentId;
	private Long seasonAssetId;
	/** Ids of the titles an offer package refers to. */
	private List<Long> referencedTitleIds;
	
	/**
	 * Sets the revision's document id to this group's id; the list is recreated if setRevisions
	 * left it null.
	 */
	public void addRevision(RootAssetRevision revision)
	{
		revision.setDocumentId(this.getId());
		if(this.revisions == null)
		{
			this.revisions = new ArrayList<>();  
		}
		this.revisions.add(revision);
	}
	
	public List<RootAssetRevision> getRevisions()
	{
		return revisions;
	}

	public void addRootAssetRevision(RootAssetRevision newRevision) throws MetadataException {
		// The number comes from getLatestRevisionNumber before the revision is added.
		newRevision.setRevisionNumber(getLatestRevisionNumber());
		addRevision(newRevision);		
	}
	
	public void setRevisions(List<RootAssetRevision> revisions) {
		this.revisions = revisions;
	}
	
	public List<Long> getReferencedTitleIds() {
		return referencedTitleIds;
	}

	public void setReferencedTitleIds(List<Long> referencedTitleIds) {
		this.referencedTitleIds = referencedTitleIds;
	}

	public Group(long id) {
		super();
		this.setId (id);
	}
	
	public Group()
	{
		super();
	}
	
	@Override
	public String getType()
	{
		// Returns the constant's name, e.g. "SERIES".
		return groupType.name();
	}
	
	public void setType (String groupType) {
		// The name must match a constant exactly, e.g. "SEASON"; other strings make valueOf throw
		// IllegalArgumentException.
		this.groupType = GroupType.valueOf(groupType);
	}
	
	public void setType (GroupType groupType) {
		this.groupType = groupType;
	}
	
	public enum GroupType
	{
		GROUP,
		PACKAGE,
		SERIES,
		SEASON,		
		CHAPTERLIST,
		MOVIE,
		PREVIEW
		
	}
	
	/**
	 * Linear scan returning the first revision with that number, or null.
	 */
	public RootAssetRevision getRevision (int revisionNumber) {
		for (RootAssetRevision r : this.revisions) {
			if (r.getRevisionNumber() == revisionNumber) {
				return r;
			}
		}
		
		return null;
	}
	
	public RootAssetRevision getLatestRootAssetRevision () {
		return getRevision (this.getLatestRevisionNumber());
	}

	public Long getSeriesDocumentId() {
		return seriesDocumentId;
	}

	public Long getSeasonAssetId() {
		return seasonAssetId;
	}

	public void setSeriesDocumentId(Long seriesDocumentId) {
		this.seriesDocumentId = seriesDocumentId;
	}

	public void setSeasonAssetId(Long seasonAssetId) {
		this.seasonAssetId = seasonAssetId;
	}
	

}
