package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex: element of the title schema that no job reads or writes; its content is not mapped.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BoxOfficeType")
public class BoxOfficeType {

}
