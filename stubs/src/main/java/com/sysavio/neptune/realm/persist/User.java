/* Stand-in for the platform's user record, as the user-action callbacks receive it. */
package com.sysavio.neptune.realm.persist;

import java.util.ArrayList;
import java.util.List;

/**
 * User record for the user-action callbacks; roles start empty and getRoles returns the held list
 * itself.
 */
public class User {

    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private boolean active;
    private String firstName;
    private String lastName;
    private List<Role> roles = new ArrayList<Role>();

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public List<Role> getRoles() {
        return roles;
    }
}
