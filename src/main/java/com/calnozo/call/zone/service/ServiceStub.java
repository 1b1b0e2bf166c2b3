/*
 * Declares an empty abstract type; it has nothing to construct or call.
 */
package com.calnozo.call.zone.service;

public abstract class ServiceStub {}
