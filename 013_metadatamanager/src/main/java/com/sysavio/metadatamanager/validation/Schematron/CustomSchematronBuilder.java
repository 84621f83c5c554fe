package com.sysavio.metadatamanager.validation.Schematron;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Builds a schematron that requires every field a rule set marks true: the rule's context is the
 * field's parent path and the assert (code ERR-02) that the field is present.
 */
public class CustomSchematronBuilder {

	public static InputStream buildSchematron(Map<String, Boolean> ruleMap) {
		StringBuilder sb = new StringBuilder();
		sb.append("<schema xmlns=\"http://purl.oclc.org/dsdl/schematron\"><pattern>");
		for (Map.Entry<String, Boolean> entry : ruleMap.entrySet()) {
			if (!Boolean.TRUE.equals(entry.getValue())) {
				continue;
			}
			String path = entry.getKey();
			int split = path.lastIndexOf('/');
			String context = split > 0 ? path.substring(0, split) : "/";
			String field = path.substring(split + 1);
			sb.append("<rule context=\"").append(StringEscapeUtils.escapeXml(context)).append("\">");
			sb.append("<assert id=\"ERR-02\" subject=\"").append(StringEscapeUtils.escapeXml(field))
					.append("\" test=\"").append(StringEscapeUtils.escapeXml(field)).append("\">")
					.append(StringEscapeUtils.escapeXml(path)).append(" is required</assert>");
			sb.append("</rule>");
		}
		sb.append("</pattern></schema>");
		return new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
