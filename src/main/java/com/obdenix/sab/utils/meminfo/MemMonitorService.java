package com.obdenix.sab.utils.meminfo;

import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * 定时记录内存状态
 */
public class MemMonitorService extends TimerTask implements InitializingBean, DisposableBean {
    private static final Logger LOGGER = Logger.getLogger(MemMonitorService.class);
    private int startupDelayMinutes = 1;
    private int loopDelaySeconds = 15;
    private IMemInfoDao memInfoDao;
    private Thread daemonThread ;
    private volatile boolean stopped = false;
    
    /**
     * Spring calls this after wiring; the task then runs on its own thread and is never scheduled
     * on a Timer. It is a daemon thread, so it does not keep the JVM alive.
     */
    public void afterPropertiesSet() throws Exception {
        daemonThread = new Thread(this);
        daemonThread.setDaemon(true);
        daemonThread.start();
    }

    /**
     * Spring calls this when the context closes; it ends the thread started above, also when a
     * database call swallows the interrupt.
     */
    public void destroy() throws Exception {
        stopped = true;
        daemonThread.interrupt();
    }
    
    public void setStartupDelayMinutes(int startupDelayMinutes) {
        this.startupDelayMinutes = startupDelayMinutes;
    }

    public void setLoopDelaySeconds(int loopDelaySeconds) {
        this.loopDelaySeconds = loopDelaySeconds;
    }

    public void setMemInfoDao(IMemInfoDao memInfoDao) {
        this.memInfoDao = memInfoDao;
    }
    
    public void run() {
        try {
            // With the defaults, the first sample comes after 1 minute (1*60*1000 ms), then one
            // every 15 seconds.
            Thread.sleep(startupDelayMinutes*60*1000);
        } catch (InterruptedException e) {
            return;
        }
        
        while (!stopped) {
            MemInfo mem = new MemInfo(true);
            LOGGER.info(mem.toString());
            // Without a DAO, samples are only logged.
            if (memInfoDao != null) {
                // A stored sample with the same date and second is replaced by the new one. A
                // failed save loses this sample only; sampling goes on.
                try {
                    MemInfo stored = memInfoDao.get(mem.getMemDate(), mem.getMemTime());
                    if (stored != null)
                        memInfoDao.delete(stored);
                    memInfoDao.save(mem);
                } catch (RuntimeException e) {
                    LOGGER.error("保存内存信息失败", e);
                }
            }
            
            try {
                // An interrupt during either sleep ends the thread; destroy also ends the loop.
                Thread.sleep(loopDelaySeconds * 1000);
            } catch (InterruptedException e) {
                LOGGER.debug("内存检查线程结束");
                return;
            }
        }
    }
    
}
