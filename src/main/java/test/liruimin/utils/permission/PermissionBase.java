/*
 * Declares an empty abstract class that has no fields or methods.
 */
package test.liruimin.utils.permission;

public abstract class  PermissionBase{
}
