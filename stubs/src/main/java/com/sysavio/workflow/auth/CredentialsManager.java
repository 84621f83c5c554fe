/* Stand-in for the workflow engine's authorization service (outside product, not served): it reads the
 * credentials files given to it, which map user names to roles and roles to the action paths they allow:
 *   <credentials>
 *     <role name="admin"><action>/pmm/partner.do</action>...</role>
 *     <user name="admin"><role>admin</role></user>
 *   </credentials>
 */
package com.sysavio.workflow.auth;

import java.io.File;
import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CredentialsManager implements ICredentialsManager {
	private static final Logger logger = Logger.getLogger(CredentialsManager.class);

	private final List<File> files;
	private final String name;
	private final Map<String, Set<String>> roleActions = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> userRoles = new HashMap<String, Set<String>>();

	public CredentialsManager(List<File> files, String name) {
		this.files = files;
		this.name = name;
	}

	public String getServiceName() {
		return name;
	}

	/** Reads the credentials files; a file that cannot be read is logged and skipped. */
	public synchronized void start() {
		roleActions.clear();
		userRoles.clear();
		for (File file : files) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document document = factory.newDocumentBuilder().parse(file);
				NodeList roles = document.getElementsByTagName("role");
				for (int i = 0; i < roles.getLength(); i++) {
					Element role = (Element) roles.item(i);
					if (!role.hasAttribute("name")) {
						continue;
					}
					Set<String> actions = roleActions.computeIfAbsent(role.getAttribute("name"), k -> new HashSet<String>());
					NodeList actionNodes = role.getElementsByTagName("action");
					for (int j = 0; j < actionNodes.getLength(); j++) {
						actions.add(actionNodes.item(j).getTextContent().trim());
					}
				}
				NodeList users = document.getElementsByTagName("user");
				for (int i = 0; i < users.getLength(); i++) {
					Element user = (Element) users.item(i);
					Set<String> names = userRoles.computeIfAbsent(user.getAttribute("name"), k -> new HashSet<String>());
					NodeList roleNodes = user.getElementsByTagName("role");
					for (int j = 0; j < roleNodes.getLength(); j++) {
						names.add(roleNodes.item(j).getTextContent().trim());
					}
				}
			} catch (Exception e) {
				logger.error("Failed to read the credentials file " + file, e);
			}
		}
	}

	public synchronized void stop() {
		roleActions.clear();
		userRoles.clear();
	}

	public synchronized Credentials getCredentials(Principal principal) throws CredentialException {
		Set<String> roles = principal == null ? null : userRoles.get(principal.getName());
		if (roles == null) {
			throw new CredentialException("No credentials for user " + (principal == null ? null : principal.getName()));
		}
		Set<String> actions = new HashSet<String>();
		for (String role : roles) {
			Set<String> allowed = roleActions.get(role);
			if (allowed != null) {
				actions.addAll(allowed);
			}
		}
		return new Credentials(principal, new HashSet<String>(roles), new HashSet<String>(), actions);
	}
}
