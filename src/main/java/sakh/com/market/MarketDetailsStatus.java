/*
 * Integer codes compared against the status field of MarketDetails, which defaults to ACTIVE.
 */
package sakh.com.market;

public class MarketDetailsStatus {

    public static final int ARCHIVE = 0;
    public static final int ACTIVE = 1;
    public static final int SUSPENDED = 3;
    public static final int NEED_PAY = 4;
    public static final int BLOCKED = 9;
    public static final int DELETED = 10;
}
