/*
 * Holds the criteria tree, sort and paging of a title search, each possibly null, with a criteria
 * mode that defaults to MASTER. The root node and sort are fixed at construction, while paging and
 * criteria mode can be changed later; hasCriteria and hasPagingInfo test the nullable parts.
 */
package com.sysavio.cms.titlefilter;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortingInfo;

/**
 * A title search: the criteria tree, the sorting, the page and which titles it searches.
 */
public class TitleFilter {

    private ExpNode rootNode;
    private SortingInfo sortInfo;
    private PagingInfo pageInfo;
    /**
     * Every constructor leaves this at MASTER; only setCriteriaMode changes it.
     */
    private CriteriaMode criteriaMode = CriteriaMode.MASTER;

    /** A filter without criteria, sorting or paging. */
    public TitleFilter() {
        this(null, null, null);
    }

    public TitleFilter(ExpNode rootNode) {
        this(rootNode, null, null);
    }

    public TitleFilter(ExpNode rootNode, SortingInfo sortInfo, PagingInfo pageInfo) {
        this.rootNode = rootNode;
        this.sortInfo = sortInfo;
        this.pageInfo = pageInfo;
    }

    public ExpNode getRootNode() {
        return rootNode;
    }

    public boolean hasCriteria() {
        return rootNode != null;
    }

    public SortingInfo getSortInfo() {
        return sortInfo;
    }

    public PagingInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PagingInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * False until a page is set, for example after new TitleFilter(rootNode), which passes null
     * paging.
     */
    public boolean hasPagingInfo() {
        return pageInfo != null;
    }

    public CriteriaMode getCriteriaMode() {
        return criteriaMode;
    }

    public void setCriteriaMode(CriteriaMode criteriaMode) {
        this.criteriaMode = criteriaMode;
    }
}
