/*
 * Holds the single data-binding constant _all, fixed at zero.
 */
package com.evmenex;

public class BR {
  public static final int _all = 0;
}
