/* Stand-in for the platform's user manager (outside product, not served): called members only. */
package com.sysavio.neptune.usermgmt.service;

import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;

public interface IUserManager {

    User getUser(String userName);

    /** @return the users whose name contains the filter, one page as the metadata asks */
    SearchResult<User> getUsers(String userNameFilter, SearchMetadata metadata);
}
