/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class MailElement extends AbstractNamedElement implements ActionElement {

	private String template;
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		String old = this.template;
		this.template = template;
		firePropertyChange("template", old, template);
	}

	private String actors;
	public String getActors() {
		return actors;
	}
	public void setActors(String actors) {
		String old = this.actors;
		this.actors = actors;
		firePropertyChange("actors", old, actors);
	}

	private String to;
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		String old = this.to;
		this.to = to;
		firePropertyChange("to", old, to);
	}

	private Subject subject;
	public Subject getSubject() {
		return subject;
	}
	public void setSubject(Subject subject) {
		Subject old = this.subject;
		this.subject = subject;
		firePropertyChange("subject", old, subject);
	}

	private Text text;
	public Text getText() {
		return text;
	}
	public void setText(Text text) {
		Text old = this.text;
		this.text = text;
		firePropertyChange("text", old, text);
	}

	private String async;
	public String getAsync() {
		return async;
	}
	public void setAsync(String async) {
		String old = this.async;
		this.async = async;
		firePropertyChange("async", old, async);
	}
}

