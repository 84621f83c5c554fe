package com.sysavio.watchpoint.studio.usermgmt;

/**
 * Interface used to generate a user identification string from a user
 * and vice versa.
 */
public interface IUserIdGenerator {

    /**
     * Will parse the received string and generate and return the associated User object.
     * @param userId unique identifier of a user
     * @return a User instance attributed to the received id
     * @throws UserManagementException if the generation of the User fails
     */
    public User generateUser(String userId) throws UserManagementException;

    /**
     * Will use the received user object information to generate a user id.
     * @param user the user to build the id from
     * @return a user id string
     * @throws UserManagementException if the generation of the id fails
     */
    public String generateUserId(User user) throws UserManagementException;

}
