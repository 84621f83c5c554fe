package com.sysavio.watchpoint.watchfolder.schema.json;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the JSON feed: the total number of documents found and the documents of this page.
 */
public class AktaRssFeedResponse {

    private int numFound;
    private List<AktaDocument> docs = new ArrayList<>();

    public AktaRssFeedResponse() {

    }

    public int getNumFound() {
        return numFound;
    }

    public void setNumFound(int numFound) {
        this.numFound = numFound;
    }

    public List<AktaDocument> getDocs() {
        return docs;
    }

    public void setDocs(List<AktaDocument> docs) {
        this.docs = docs;
    }
}
