/* Stand-in for the workflow engine's authorization service (outside product, not served): called members only. */
package com.sysavio.workflow.auth;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.Set;

/** What a signed-in user holds: the user, the roles and groups the user has, and the action paths those allow. */
public class Credentials implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Principal principal;
	private final Set<String> roles;
	private final Set<String> groups;
	private final Set<String> actions;

	public Credentials(Principal principal, Set<String> roles, Set<String> groups, Set<String> actions) {
		this.principal = principal;
		this.roles = roles;
		this.groups = groups;
		this.actions = actions;
	}

	public Principal getPrincipal() {
		return principal;
	}

	/** @return the action paths (a path, optionally followed by "?" and a part of the query string) the user may request */
	public Set<String> getActions() {
		return Collections.unmodifiableSet(actions);
	}
}
