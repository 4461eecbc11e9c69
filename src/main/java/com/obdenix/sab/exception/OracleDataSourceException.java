/*
 * Checked SQLException subtype built from a reason string alone, so SQL state stays null and
 * vendor code 0.
 */
package com.obdenix.sab.exception;

import java.sql.SQLException;

public class OracleDataSourceException extends SQLException {
    public OracleDataSourceException(String s) {
        super(s);
    }
}
