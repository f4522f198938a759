/*
 * Declares the name string of the app's C2D_MESSAGE permission as a constant.
 */
package com.obdero.hero3d;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.mngo.herosdkr.permission.C2D_MESSAGE";
  }
}
