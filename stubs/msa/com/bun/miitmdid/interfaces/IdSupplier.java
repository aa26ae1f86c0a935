package com.bun.miitmdid.interfaces;

/** Stand-in for the MSA device identifier SDK, which cannot be had here. */
public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
