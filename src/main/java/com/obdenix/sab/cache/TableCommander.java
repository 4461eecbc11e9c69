/*
 * Copies a whole table by selecting all of its columns.
 */
package com.obdenix.sab.cache;

public class TableCommander extends SQLCommander
{

    public TableCommander(String tableName)
    {
        super("select * from " + tableName, tableName);
    }
}
