/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class Assignment extends Delegation {

	private String actorId;
	public String getActorId() {
		return actorId;
	}
	public void setActorId(String actorId) {
		String old = this.actorId;
		this.actorId = actorId;
		firePropertyChange("actorId", old, actorId);
	}

	private String pooledActors;
	public String getPooledActors() {
		return pooledActors;
	}
	public void setPooledActors(String pooledActors) {
		String old = this.pooledActors;
		this.pooledActors = pooledActors;
		firePropertyChange("pooledActors", old, pooledActors);
	}

	private String expression;
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		String old = this.expression;
		this.expression = expression;
		firePropertyChange("expression", old, expression);
	}
}

