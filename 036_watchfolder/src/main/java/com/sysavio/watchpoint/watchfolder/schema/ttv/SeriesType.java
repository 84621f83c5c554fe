/*
 * Models a whole series: it extends BasePackageType and adds season entries, files, a
 * SeriesFieldTypes block and an unparsable-fields block. JAXB writes these four in the propOrder
 * sequence.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SeriesType", propOrder = {
        "season",
        "file",
        "fields",
        "unparsableFields"
})
public class SeriesType
    extends BasePackageType
{

    @XmlElement(name = "Season")
    protected List<SeasonType> season;
    @XmlElement(name = "File")
    protected List<FileType> file;
    @XmlElement(name = "Fields")
    protected SeriesFieldTypes fields;
    @XmlElement(name = "UnparsableFields")
    protected UnparsableFieldsType unparsableFields;


    // Lazily creates and returns the stored list. Each SeasonType in it carries its own fields and
    // files. Seasons are added through this list, since no setter exists, and an absent Season
    // element still reads as an empty list.
    public List<SeasonType> getSeason() {
        if (season == null) {
            season = new ArrayList<SeasonType>();
        }
        return this.season;
    }


    // Follows the same live-list pattern as getSeason, so series-level files are added through the
    // returned list.
    public List<FileType> getFile() {
        if (file == null) {
            file = new ArrayList<FileType>();
        }
        return this.file;
    }


    public SeriesFieldTypes getFields() {
        return fields;
    }


    public void setFields(SeriesFieldTypes value) {
        this.fields = value;
    }


    public UnparsableFieldsType getUnparsableFields() {
        return unparsableFields;
    }


    public void setUnparsableFields(UnparsableFieldsType value) {
        this.unparsableFields = value;
    }

}
