/* Stand-in for the platform's user manager (outside product, not served): the users are those of the
 * credentials file that the sign-in gate reads (system property cms.auth.config, else
 * <product dir>/conf/pmm/auth.xml): <user name="..."><role>...</role></user>; a search answers those whose name
 * contains the filter. */
package com.sysavio.neptune.usermgmt.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;

public class CredentialsUserManager implements IUserManager {

    public User getUser(String userName) {
        for (User user : readUsers()) {
            if (user.getUserName().equals(userName)) {
                return user;
            }
        }
        return null;
    }

    public SearchResult<User> getUsers(String userNameFilter, SearchMetadata metadata) {
        List<User> users = new ArrayList<User>();
        for (User user : readUsers()) {
            if (user.getUserName().contains(userNameFilter)) {
                users.add(user);
            }
        }
        // The metadata is ignored here: every match comes back as one page, in file order, with
        // the count equal to that page's size, where IUserManager asks for the page the metadata
        // names.
        return new SearchResult<User>(users, users.size());
    }

    private static List<User> readUsers() {
        String path = System.getProperty("cms.auth.config");
        if (path == null) {
            path = System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms") + "/conf/pmm/auth.xml";
        }
        List<User> users = new ArrayList<User>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            NodeList nodes = factory.newDocumentBuilder().parse(new File(path)).getElementsByTagName("user");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                User user = new User();
                user.setUserName(node.getAttribute("name"));
                user.setActive(true);
                NodeList roles = node.getElementsByTagName("role");
                for (int j = 0; j < roles.getLength(); j++) {
                    user.getRoles().add(new Role(roles.item(j).getTextContent().trim()));
                }
                users.add(user);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the users of " + path, e);
        }
        return users;
    }
}
