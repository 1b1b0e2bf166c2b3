/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.calnozo.call.zone.cursor;

public abstract class ContactCursorBase {
}
