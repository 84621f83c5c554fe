package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.Specification;

import java.util.List;

import org.w3c.dom.Document;

/**
 * This service is responsible for retrieving documents using a specification.
 *
 */
public interface ITitleDocumentManager {

    /**
     * Get the document of a particular Title based on a specification. The specification determines
     * the layout of the data.
     * @param title The Title
     * @param specification The specification that describes the layout of the document.
     * @return The document particular to the spec.
     * @throws TitleDocumentActionException If the document could not be built.
     */
    Document getDocument(Title title, Specification specification) throws TitleDocumentActionException;

    /** The title's metadata as a document (the TTV binding). */
    Document getDocument(Title title);

    /** The title's metadata as a TTV document. */
    Document getTTVDocument(Title title) throws TitleDocumentActionException;

    /** The title's metadata as an ECMF document. */
    Document getECMFDocument(Title title) throws TitleDocumentActionException;

    /** The title a metadata document describes. */
    Title getTitle(Document document) throws TitleDocumentActionException;

    /** The ids of the stored titles a metadata document identifies. */
    List<Long> getTitleIDs(Document document) throws TitleDocumentActionException;
}
