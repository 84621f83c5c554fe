package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A theme of the asset. Themes can be used in different ways, for example;
 * • To offer/ finding type of content that matches the user's interest.
 * • To communicate promotional or marketing descriptions to the consumer.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ThemeType")
public class ThemeType
		extends AbstractNameValueType {

}
