/*
 * Declares an empty abstract class with no fields or methods.
 */
package test.liruimin.utils.utils;

public abstract class UtilsBase {
}
