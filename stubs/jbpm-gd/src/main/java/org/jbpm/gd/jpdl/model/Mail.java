/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

/** the mail fields that a mail action and a mail node share, kept as the element's stored values */
public interface Mail {

	Object getStoredValue(String name);

	void storeValue(String name, Object value);

	default String getTemplate() {
		return (String) getStoredValue("template");
	}
	default void setTemplate(String template) {
		storeValue("template", template);
	}
	default String getActors() {
		return (String) getStoredValue("actors");
	}
	default void setActors(String actors) {
		storeValue("actors", actors);
	}
	default String getTo() {
		return (String) getStoredValue("to");
	}
	default void setTo(String to) {
		storeValue("to", to);
	}
	default Subject getSubject() {
		return (Subject) getStoredValue("subject");
	}
	default void setSubject(Subject subject) {
		storeValue("subject", subject);
	}
	default Text getText() {
		return (Text) getStoredValue("text");
	}
	default void setText(Text text) {
		storeValue("text", text);
	}
}
