package com.bun.miitmdid.interfaces;

/** Stand-in for the MSA device identifier SDK, which cannot be had here. */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
