/*
 * Base address that MainActivity puts in front of the load.php start request.
 */
package com.cyrenex.hub;

public interface Url {
  String MAIN = "https://app-portal.example";
}
