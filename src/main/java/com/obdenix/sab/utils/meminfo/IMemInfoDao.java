/*
 * Storage contract for memory samples: save, update, delete, lookup by id or by day and time, and
 * range or full listing.
 */
package com.obdenix.sab.utils.meminfo;

import java.util.Date;
import java.util.List;

public interface IMemInfoDao {
    void save(final MemInfo msg);
    
    void update(final MemInfo msg);
    
    void delete(final MemInfo msg);
    
    MemInfo get(final int id);

    MemInfo get(final int mDate, final String mTime);
    
    List<MemInfo> find(final Date start, final Date end);
    
    List<MemInfo> findAll();
}
