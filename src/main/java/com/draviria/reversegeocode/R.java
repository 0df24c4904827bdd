package com.draviria.reversegeocode;

public final class R {
  private R() {}
}
