/*
 * Holds the custom push-message permission name as a compile-time string constant.
 */
package com.eldero.ltcarpool;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.eldero.ltcarpool.permission.JPUSH_MESSAGE";
  }
}
