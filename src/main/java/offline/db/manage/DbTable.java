/*
 * Declares only an empty nested Stock class, with no fields or methods.
 */
package offline.db.manage;

public class DbTable {
    public static class Stock {}
}
