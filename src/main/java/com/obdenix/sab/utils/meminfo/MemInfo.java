/*
 * Holds one sample of JVM heap figures with the moment it was taken, kept as a day integer and a
 * time string that together serve as a lookup key. initCurrentMemInfo fills every field except id
 * from the clock and Runtime, and toString renders the three sizes for logging.
 */
package com.obdenix.sab.utils.meminfo;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 记录内存信息
 */
public class MemInfo implements Serializable {
    private int id;
    private long heapSize;
    private long maxSize;
    private long freeSize;
    
    private Date date;
    private int memDate;
    private String memTime;
    
    public MemInfo() {}
    
    /**
     * Passing true samples the current state at once. Passing false leaves all fields at their
     * defaults, like the no-argument constructor.
     */
    public MemInfo(boolean init) {
        if (init)
            initCurrentMemInfo();
    }
    
    public int getId() {
        return id;
    }
    
    public void setId(final int id) {
        this.id = id;
    }
    
    public long getHeapSize() {
        return heapSize;
    }
    
    public void setHeapSize(final long heapSize) {
        this.heapSize = heapSize;
    }
    
    public long getMaxSize() {
        return maxSize;
    }
    
    public void setMaxSize(final long maxSize) {
        this.maxSize = maxSize;
    }
    
    public long getFreeSize() {
        return freeSize;
    }
    
    public void setFreeSize(final long freeSize) {
        this.freeSize = freeSize;
    }
    
    public int getMemDate() {
        return memDate;
    }
    
    public void setMemDate(final int memDate) {
        this.memDate = memDate;
    }
    
    public String getMemTime() {
        return memTime;
    }
    
    public void setMemTime(final String memTime) {
        this.memTime = memTime;
    }
    
    /**
     * This class has no setter for date; only initCurrentMemInfo assigns it.
     */
    public Date getDate() {
        return date;
    }
    
    public void initCurrentMemInfo() {
        this.date = new Date();
        DateFormat dfd = new SimpleDateFormat("yyyyMMdd");
        DateFormat dft = new SimpleDateFormat("HH:mm:ss");
        // memDate is the day as an eight-digit yyyyMMdd integer and memTime is a zero-padded
        // 24-hour string. Numeric order of days and text order of times within a day both follow
        // time. Both come from the same Date, so they always agree.
        this.memDate = Integer.parseInt(dfd.format(this.date));
        this.memTime = dft.format(this.date);
        // totalMemory is the heap currently reserved, maxMemory is the most the JVM will try to
        // use, and freeMemory is the unused part of the reserved heap.
        this.heapSize = Runtime.getRuntime().totalMemory();
        this.maxSize = Runtime.getRuntime().maxMemory();
        this.freeSize = Runtime.getRuntime().freeMemory();
    }
    
    public String toString() {
        // Sizes are divided by 1000 in long arithmetic before formatting. For example, 123456789
        // becomes 123456 and prints as 123,456.00. The four zero digits pad small values, so 5
        // prints as 0,005.00.
        NumberFormat nf = new DecimalFormat("#0,000.00");
        return "HeapSize:"+nf.format(this.heapSize/1000)
                + "\tMaxSize:"+nf.format(this.maxSize/1000)
                + "\tFree:"+nf.format(this.freeSize/1000);
    }
}
