/* Stand-in for the platform's callback on user create/update/delete. */
package com.sysavio.neptune.usermgmt.service;

import com.sysavio.neptune.realm.persist.User;

public interface IUserActionCallback {

    void onBeforeDelete(User user);

    void onCreate(User user);

    void onDelete(User user);

    void onUpdate(User user);
}
