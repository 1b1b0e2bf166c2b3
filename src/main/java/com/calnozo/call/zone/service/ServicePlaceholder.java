/*
 * Declares an empty abstract type with no members, state or behaviour.
 */
package com.calnozo.call.zone.service;

public abstract class ServicePlaceholder {}
