/*
 * Listens to OSCache access, entry and flush events and keeps hit, stale-hit and miss counts for
 * the current period, plus running sums. Every flush event (scope, group, pattern, whole cache, or
 * an entry flush whose origin is not NESTED) goes through flushed. flushed adds the period counts
 * to the sums, counts the flush and resets the period. Added and removed entries are also tracked
 * in a map by key.
 */
package com.obdenix.sab.cache;

import com.opensymphony.oscache.base.CacheEntry;
import com.opensymphony.oscache.base.events.CacheEntryEvent;
import com.opensymphony.oscache.base.events.CacheEntryEventListener;
import com.opensymphony.oscache.base.events.CacheGroupEvent;
import com.opensymphony.oscache.base.events.CacheMapAccessEvent;
import com.opensymphony.oscache.base.events.CacheMapAccessEventListener;
import com.opensymphony.oscache.base.events.CacheMapAccessEventType;
import com.opensymphony.oscache.base.events.CachePatternEvent;
import com.opensymphony.oscache.base.events.CachewideEvent;
import com.opensymphony.oscache.base.events.ScopeEvent;
import com.opensymphony.oscache.base.events.ScopeEventListener;
import com.opensymphony.oscache.extra.ScopeEventListenerImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleStatisticListenerImpl implements
        CacheMapAccessEventListener, CacheEntryEventListener, ScopeEventListener
{

	private static final transient Log log = LogFactory.getLog(SimpleStatisticListenerImpl.class);

	/**
	 * Period counters, reset to zero on every flush.
	 */
	private int hitCount = 0;

	private int missCount = 0;

	private int staleHitCount = 0;

	/**
	 * Running totals; they include only periods already closed by a flush, not the current counts.
	 */
	private int hitCountSum = 0;

	private int missCountSum = 0;

	private int staleHitCountSum = 0;

	private int flushCount = 0;

	/**
	 * Entries by key, filled from add and remove events.
	 */
	private Map<String, CacheEntry> cacheEntryMap = new HashMap<String, CacheEntry>();

	public SimpleStatisticListenerImpl()
	{
		log.debug("Creation of SimpleStatisticListenerImpl");
	}

	/**
	 * @see com.opensymphony.oscache.base.events.CacheMapAccessEventListener#accessed(com.opensymphony.oscache.base.events.CacheMapAccessEvent)
	 */
	public void accessed(CacheMapAccessEvent event)
	{
		String result = "N/A";
		// Any other access type leaves the counters untouched and logs N/A.
		CacheMapAccessEventType type = event.getEventType();
		if (type == CacheMapAccessEventType.HIT)
		{
			hitCount++;
			result = "HIT";
		}
		else if (type == CacheMapAccessEventType.STALE_HIT)
		{
			staleHitCount++;
			result = "STALE HIT";
		}
		else if (type == CacheMapAccessEventType.MISS)
		{
			missCount++;
			result = "MISS";
		}
		if (log.isDebugEnabled())
		{
			log.debug("ACCESS : " + result + ": " + event.getCacheEntryKey());
			log.debug("STATISTIC : Hit = " + hitCount + ", stale hit =" + staleHitCount
					+ ", miss = "
					+ missCount);
		}
	}

	private void flushed(String info)
	{
		flushCount++;

		// The sums are added before the reset below; otherwise the period's counts would be lost.
		hitCountSum += hitCount;
		staleHitCountSum += staleHitCount;
		missCountSum += missCount;

		if (log.isInfoEnabled())
		{
			log.debug("FLUSH : " + info);
			log.debug("STATISTIC SUM : Hit = " + hitCountSum + ", stale hit = " + staleHitCountSum
					+ ", miss = "
					+ missCountSum + ", flush = " + flushCount);
		}

		hitCount = 0;
		staleHitCount = 0;
		missCount = 0;
	}

	/**
	 * @see com.opensymphony.oscache.base.events.ScopeEventListener#scopeFlushed(com.opensymphony.oscache.base.events.ScopeEvent)
	 */
	public void scopeFlushed(ScopeEvent event)
	{
		// The event's scope number indexes OSCache's table of scope names.
		flushed("scope " + ScopeEventListenerImpl.SCOPE_NAMES[event.getScope()]);
	}

	/**
	 * @see com.opensymphony.oscache.base.events.CacheEntryEventListener#cacheEntryAdded(com.opensymphony.oscache.base.events.CacheEntryEvent)
	 */
	public void cacheEntryAdded(CacheEntryEvent event)
	{
	    if (event.getEntry() != null)
	    {
	        // The map is only updated when info logging is enabled, so with a stricter log level
	        // it stays empty.
	        if (log.isInfoEnabled())
	        {
	            log.debug("Cache Entry:" + event.getKey() + " added!");
	            // A key already present keeps its first entry; adding it again does not replace
	            // it.
	            if (!cacheEntryMap.containsKey(event.getKey()))
	            {
	                cacheEntryMap.put(event.getKey(), event.getEntry());
	                log.debug("added to map!"+cacheEntryMap.size());
	            }
	        }
	    }
	}

	/**
	 * @see com.opensymphony.oscache.base.events.CacheEntryEventListener#cacheEntryFlushed(com.opensymphony.oscache.base.events.CacheEntryEvent)
	 */
	public void cacheEntryFlushed(CacheEntryEvent event)
	{
		// Entry flushes whose origin is NESTED are ignored; any other origin closes the period
		// like a group or cache flush.
		if (!"NESTED".equals(event.getOrigin()))
		{
			flushed("entry " + event.getKey() + " / " + event.getOrigin());
		}
	}

	public void cacheEntryRemoved(CacheEntryEvent event)
	{
	    if (event.getEntry() != null)
	    {
	        // As on add, removal from the map happens only when info logging is enabled.
	        if (log.isInfoEnabled())
	        {
	            log.debug("Cache Entry:" + event.getKey() + " removed!");
	            if (cacheEntryMap.containsKey(event.getKey()))
	            {
	                cacheEntryMap.remove(event.getKey());
	                log.debug("remove from map!");
	            }
	        }
	    }
	}

	/**
	 * @see com.opensymphony.oscache.base.events.CacheEntryEventListener#cacheEntryUpdated(com.opensymphony.oscache.base.events.CacheEntryEvent)
	 */
	public void cacheEntryUpdated(CacheEntryEvent event)
	{
	    
	}

	public void cacheGroupFlushed(CacheGroupEvent event)
	{
		flushed("group " + event.getGroup());
	}

	public void cachePatternFlushed(CachePatternEvent event)
	{
		flushed("pattern " + event.getPattern());
	}

	public void cacheFlushed(CachewideEvent event)
	{
		flushed("wide " + event.getDate());
	}

	/**
	 * Returns an iterator over the listener's own map, not a snapshot.
	 */
	public Iterator<Map.Entry<String, CacheEntry>> getCacheEntryMap()
	{
		return cacheEntryMap.entrySet().iterator();
	}

	/**
	 * Each pair is current period / sum of closed periods: 3 hits, a flush, then 2 hits print Hit
	 * = 2 / 3.
	 */
	public String toString()
	{
		return "SimpleStatisticListenerImpl: Hit = " + hitCount + " / " + hitCountSum
				+ ", stale hit = " + staleHitCount + " / " + staleHitCountSum
				+ ", miss = " + missCount + " / " + missCountSum
				+ ", flush = " + flushCount;
	}
}
