package com.cyrenex.hub;

public interface Url {
  String MAIN = "http://app-portal.example";
}
