/*
 * Declares an empty abstract type holding no fields or methods at all.
 */
package com.calnozo.call.zone.service;

public abstract class ServiceShell {}
