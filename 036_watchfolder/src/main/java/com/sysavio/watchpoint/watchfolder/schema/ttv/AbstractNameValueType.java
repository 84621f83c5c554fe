package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex: base of the name/value elements (themes, tool settings); its content is not mapped.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractNameValueType")
@XmlSeeAlso({
    ThemeType.class,
    ToolSettingType.class
})
public abstract class AbstractNameValueType {

}
