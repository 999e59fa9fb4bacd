/*
 * Integer markers for a pending sync action: add, remove or nothing.
 */
package sakh.com.business;

public class BusinessSyncAction
{
    public final static int MARK_FOR_ADD = 1;
    public final static int MARK_FOR_REMOVE = 2;
    public final static int MARK_FOR_NOTHING = 0;
}
