/* Stand-in for the platform's authorization service interface (see PlatformServices). */
package com.sysavio.neptune.authorization.service;

public interface IAuthorizationService {

    boolean isAuthorized(String permission);

    String getUserName();
}
