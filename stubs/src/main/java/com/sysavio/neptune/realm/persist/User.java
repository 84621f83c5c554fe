/* Stand-in for the platform's user record, as the user-action callbacks receive it. */
package com.sysavio.neptune.realm.persist;

public class User {

    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
