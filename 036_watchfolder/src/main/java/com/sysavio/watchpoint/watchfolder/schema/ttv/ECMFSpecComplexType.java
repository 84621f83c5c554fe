/*
 * Maps an element with repeated Package and Series children plus numeric attributes for the
 * document id, revision and related series or season ids. JAXB reads and writes the fields
 * directly. The list getters hand out live, lazily created lists, and each attribute getter
 * returns null when its attribute was absent.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ECMFSpecComplexType", propOrder = {
    "_package",
    "series"
})
public class ECMFSpecComplexType {

    @XmlElement(name = "Package")
    protected List<PackageType> _package;
    @XmlElement(name = "Series")
    protected List<SeriesType> series;
    // documentId and revision are declared required in the mapping, but this class does no check
    // of its own. They stay null until a setter runs or the attributes are read.
    @XmlAttribute(name = "documentId", required = true)
    protected BigInteger documentId;
    @XmlAttribute(name = "originalDocumentId")
    protected BigInteger originalDocumentId;
    @XmlAttribute(name = "revision", required = true)
    protected BigInteger revision;
    // BigInteger keeps ids of any length without overflow, for example a value wider than a long.
    // The optional attributes here are left out on output while they are null.
    @XmlAttribute(name = "originalDocumentRevision")
    protected BigInteger originalDocumentRevision;
    @XmlAttribute(name = "seriesDocumentId")
    protected BigInteger seriesDocumentId;
    @XmlAttribute(name = "seasonAssetId")
    protected BigInteger seasonAssetId;

    // Returns the live list, empty when no Package was read, so the result is never null. With no
    // setter, Package entries are added through this list.
    public List<PackageType> getPackage() {
        if (_package == null) {
            _package = new ArrayList<>();
        }
        return this._package;
    }

    // Works like getPackage: lazily created, never null, and edited in place.
    public List<SeriesType> getSeries() {
        if (series == null) {
            series = new ArrayList<>();
        }
        return this.series;
    }

    public BigInteger getDocumentId() {
        return documentId;
    }


    public void setDocumentId(BigInteger value) {
        this.documentId = value;
    }


    public BigInteger getOriginalDocumentId() {
        return originalDocumentId;
    }

    public void setOriginalDocumentId(BigInteger value) {
        this.originalDocumentId = value;
    }
    
    public BigInteger getRevision() {
        return revision;
    }

    public void setRevision(BigInteger value) {
        this.revision = value;
    }

    public BigInteger getOriginalDocumentRevision() {
        return originalDocumentRevision;
    }

    public void setOriginalDocumentRevision(BigInteger value) {
        this.originalDocumentRevision = value;
    }


    public BigInteger getSeriesDocumentId() {
        return seriesDocumentId;
    }

    public void setSeriesDocumentId(BigInteger value) {
        this.seriesDocumentId = value;
    }


    public BigInteger getSeasonAssetId() {
        return seasonAssetId;
    }


    public void setSeasonAssetId(BigInteger value) {
        this.seasonAssetId = value;
    }

}
