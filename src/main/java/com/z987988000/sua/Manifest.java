/*
 * Holds the permission name string constant, keyed by its field name.
 */
package com.z987988000.sua;

public final class Manifest {

  public static final class permission {
    public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
  }
}
