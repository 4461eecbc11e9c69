/*
 * Receives each row the paging iterators fetch, as soon as its page is loaded.
 */
package com.obdenix.sab.db;

public interface IRowCallbackHandler {

    public void processRow(Object row);

}
