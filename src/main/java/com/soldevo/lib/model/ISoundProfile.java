/*
 * Marker interface with no methods, for sound profile types.
 */
package com.soldevo.lib.model;

public interface ISoundProfile { 
}
