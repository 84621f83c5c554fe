package com.sysavio.metadatamanager.customfield;

import java.util.UUID;

/**
 *Helper class that generates id for objects
 */
public class IDGenerator {

  /**
   * Generates a new id for objects
   * 
   * @return
   */
  public static String createId() {

    // A random UUID, so ids are unique without any shared counter or database lookup.
    UUID uuid = UUID.randomUUID();
    String uuidStr = uuid.toString();

    return uuidStr;

  }

}
