package com.sysavio.watchpoint.pmm.entities.titlefilter;

import java.io.Serializable;

/**
 * The TreTitleFilter.
 * 
 */
public class TreTitleFilter implements Serializable {
	
	/** The generated serial version uid. */
	private static final long serialVersionUID = -7141846923378135851L;
	
	/** The root node. */
	protected TreExpNode rootNode;

	/** Whether the search field is metadata. */
	protected Boolean isSearchFieldMetadata;
	
	/** The search property. */
	protected String searchProperty;	
	
	/** The sort column name. */
	protected String sortColumnName;
	
	/** The sort column section. */
	protected String sortColumnSection;
	
	/** The sort order. */
	protected String sortOrder;
	
	/** Whether the sort field is metadata. */
	protected Boolean isSortFieldMetadata;
	
	/** Whether this is an internal search. */
	protected Boolean isInternalSearch = true;
	
	/** The external instance id. */
	protected String externalInstanceId;
	
	/** The title filter id. */
	protected Integer titleFilterId;
	
	/** The start index. */
	private int startIndex;
	
	/** The maxcount. */
	private int maxCount;
	
	/**
	 * Null until setIgnoreCase is called, since neither constructor sets it.
	 */
	protected Boolean ignoreCase;
	
	/**
	 * Creates a new instance of TreTitleFilter.
	 */
	public TreTitleFilter() {
		// Blank Constructor is required.
	}
	
	/**
	 * The boolean flags are boxed from primitives, so none is null after this constructor. The
	 * title filter id and ignoreCase stay null, and startIndex and maxCount stay 0.
	 */
	public TreTitleFilter(TreExpNode rootNode, boolean isSearchFieldMetadata,
			String searchProperty, String sortColumnName,
			String sortColumnSection, String sortOrder,
			boolean isSortFieldMetadata, boolean isInternalSearch, String externalInstanceId) {
		super();
		
		this.rootNode = rootNode;
		this.isSearchFieldMetadata = isSearchFieldMetadata;
		this.searchProperty = searchProperty;
		this.sortColumnName = sortColumnName;
		this.sortColumnSection = sortColumnSection;
		this.sortOrder = sortOrder;
		this.isSortFieldMetadata = isSortFieldMetadata;
		this.isInternalSearch = isInternalSearch;
		this.externalInstanceId = externalInstanceId;
	}

	/**
	 * Gets the root node.
	 * 
	 * @return The root node.
	 */
	public TreExpNode getRootNode() {
		return rootNode;
	}

	/**
	 * Sets the root node.
	 * 
	 * @param rootNode The root node.
	 */
	public void setRootNode(TreExpNode rootNode) {
		this.rootNode = rootNode;
	}

	/**
	 * Whether the search field is metadata.
	 * 
	 * @return Whether the search field is metadata.
	 */
	public Boolean getIsSearchFieldMetadata() {
		// May be null after the no-arg constructor. Unboxing it directly throws
		// NullPointerException.
		return isSearchFieldMetadata;
	}

	/**
	 * Sets whether the search field is metadata.
	 * 
	 * @param isSearchFieldMetadata Whether the search field is metadata.
	 */
	public void setIsSearchFieldMetadata(Boolean isSearchFieldMetadata) {
		this.isSearchFieldMetadata = isSearchFieldMetadata;
	}

	/**
	 * Gets the search property.
	 * 
	 * @return The search property.
	 */
	public String getSearchProperty() {
		return searchProperty;
	}

	/**
	 * Sets the search property.
	 * 
	 * @param searchProperty The search property.
	 */
	public void setSearchProperty(String searchProperty) {
		this.searchProperty = searchProperty;
	}

	/**
	 * Gets the sort column name.
	 * 
	 * @return The sort column name.
	 */
	public String getSortColumnName() {
		return sortColumnName;
	}

	/**
	 * Sets the sort column name.
	 * 
	 * @param sortColumnName The sort column name.
	 */
	public void setSortColumnName(String sortColumnName) {
		this.sortColumnName = sortColumnName;
	}

	/**
	 * Gets the sort column section.
	 * 
	 * @return The sort column section.
	 */
	public String getSortColumnSection() {
		return sortColumnSection;
	}

	/**
	 * Sets the sort column section.
	 * 
	 * @param sortColumnSection The sort column section.
	 */
	public void setSortColumnSection(String sortColumnSection) {
		this.sortColumnSection = sortColumnSection;
	}

	/**
	 * Gets the sort order.
	 * 
	 * @return The sort order.
	 */
	public String getSortOrder() {
		return sortOrder;
	}

	/**
	 * Sets the sort order.
	 * 
	 * @param sortOrder The sort order.
	 */
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Whether the sort field is metadata.
	 * 
	 * @return Whether the sort field is metadata.
	 */
	public Boolean getIsSortFieldMetadata() {
		// Null after the no-arg constructor, like isSearchFieldMetadata.
		return isSortFieldMetadata;
	}

	/**
	 * Sets whether the sort field is metadata.
	 * 
	 * @param isSortFieldMetadata Whether the sort field is metadata.
	 */
	public void setIsSortFieldMetadata(Boolean isSortFieldMetadata) {
		this.isSortFieldMetadata = isSortFieldMetadata;
	}

	/**
	 * Whether this is an internal search.
	 * 
	 * @return Whether this is an internal search.
	 */
	public Boolean getIsInternalSearch() {
		// Starts true from the field initializer, but the boxed setter can store null.
		return isInternalSearch;
	}

	/**
	 * Sets whether this is an internal search.
	 * 
	 * @param isInternalSearch Whether this is an internal search.
	 */
	public void setIsInternalSearch(Boolean isInternalSearch) {
		this.isInternalSearch = isInternalSearch;
	}

	/**
	 * Gets the external instance id.
	 * 
	 * @return The external instance id.
	 */
	public String getExternalInstanceId() {
		return externalInstanceId;
	}

	/**
	 * Sets the external instance id.
	 * 
	 * @param externalInstanceId The external instance id.
	 */
	public void setExternalInstanceId(String externalInstanceId) {
		this.externalInstanceId = externalInstanceId;
	}

	/**
	 * Sets tre title filter id.
	 * 
	 * @param titleFilterId The title filter id.
	 */
	public void setTitleFilterId(Integer titleFilterId) {
		this.titleFilterId = titleFilterId;
	}

	/**
	 * Gets the title filter id.
	 * 
	 * @return The title filter id.
	 */
	public Integer getTitleFilterId() {
		return titleFilterId;
	}
	
	/**
	 * startIndex and maxCount default to 0 and are stored without range checks, so negative values
	 * pass through.
	 */
	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * Whether the title filter has at least one criteria.
	 * 
	 * @return true if has criteria, false otherwise.
	 */
	public boolean hasCriteria() {
		// A null root has no criteria, and a list root defers to its own top-level count. Any
		// other root, such as a single value, counts as criteria.
		if (rootNode == null) {
			return false;
		}
		if (rootNode instanceof TreExpList) {
			return ((TreExpList) rootNode).hasCriteria();
		} 
		return true;
		
	}

	public boolean getIgnoreCase() {
		// Unset means case-sensitive
		return ignoreCase != null && ignoreCase;
	}

	/**
	 * Takes a primitive, so once this is called the field can no longer return to null.
	 */
	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}


	
}
