/* Stand-in for the workflow engine's authorization service (outside product, not served): called members only. */
package com.sysavio.workflow.auth;

import java.security.Principal;

import com.sysavio.workflow.core.service.Service;

/** Gives the credentials (the action paths a user may request) of a signed-in user. */
public interface ICredentialsManager extends Service {

	Credentials getCredentials(Principal principal) throws CredentialException;
}
