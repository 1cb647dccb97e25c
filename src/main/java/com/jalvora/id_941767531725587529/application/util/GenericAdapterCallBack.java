/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.jalvora.id_941767531725587529.application.util;

public interface GenericAdapterCallBack {
}
