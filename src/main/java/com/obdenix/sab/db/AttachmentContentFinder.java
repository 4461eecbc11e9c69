/*
 * Opens an attachment's content as an InputStream by trying several sources in a fixed order and
 * returning the first one that works. It first asks AttachmentContentHelper for a stream by id. It
 * then looks for storePath under defaultAttachmentLocation, then storePath as given, then
 * storePath with storePathPrefix swapped for defaultAttachmentLocation. Last, it searches the
 * defaultAttachmentLocation tree for a file whose name starts with the id. Both locations come in
 * through the setters, and the caller owns and must close the returned stream.
 */
package com.obdenix.sab.db;

import com.obdenix.sab.db.oracle.AttachmentContentHelper;
import com.obdenix.sab.exception.AttachmentContentNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

public class AttachmentContentFinder implements InitializingBean,
        IAttachmentContentFinder {

    private static Logger LOGGER = Logger
            .getLogger(AttachmentContentFinder.class);

    private String defaultAttachmentLocation;

    private String storePathPrefix;

    /**
     * gotContent gates every later step, so once one source succeeds the rest are skipped. A
     * failure in any step but the last is only logged. The method never returns null: it either
     * returns a stream or throws AttachmentContentNotFoundException.
     */
    public InputStream findAttachmentContent(int objid, String storePath)
            throws AttachmentContentNotFoundException {

        boolean gotContent = false;
        InputStream bis = null;

        // Any exception from the helper, including one from available(), is caught and logged at
        // debug level, so the lookup falls through to the file steps.
        try {
            AttachmentContentHelper helper = new AttachmentContentHelper();
            bis = helper.getContent(objid);
            if (bis != null) {
                gotContent = true;
                LOGGER.info("get content from database:" + bis.available());
            } else {
                LOGGER.info("Content not in database");
            }
        } catch (Exception e) {
            LOGGER.debug("从数据库读取附件失败" + e.getMessage());
        }

        // 数据库中没有找到附件时，把给定路径拼接到defaultAttachmentLocation后取得文件
        if (!gotContent && storePath != null) {
            // For example, location /data/att and storePath a/b.doc give /data/att/a/b.doc on
            // Unix.
            String _p = this.defaultAttachmentLocation
                    + File.separator + storePath;
            File path = new File(_p);
            if (path.exists() && path.isFile()) {
                LOGGER.info("直接通过目录取得文件：" + _p);
                try {
                    bis = new FileInputStream(path);
                    gotContent = true;
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());
                }
            }
        }
        // 仍未取得时，直接把给定路径当作文件路径，或把其前缀替换成defaultAttachmentLocation
        if (!gotContent && storePath != null) {
            String _p = storePath;
            File path = new File(_p);
            if (path.exists() && path.isFile()) {
                LOGGER.info("直接通过目录取得文件3：" + _p);
                try {
                    bis = new FileInputStream(path);
                    gotContent = true;
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());
                }
            } else if (this.storePathPrefix != null) {
                // The prefix test ignores case, but the cut uses the prefix length. For example,
                // prefix D:\store, storePath d:\store\x\a.doc and location /data/att give
                // /data/att\x\a.doc.
                if (_p.toLowerCase().startsWith(
                        this.storePathPrefix.toLowerCase())) {
                    _p = this.defaultAttachmentLocation
                            + _p.substring(this.storePathPrefix.length());
                    LOGGER.debug("替换后的路径：" + _p);
                    File pathNew = new File(_p);
                    if (pathNew.exists() && pathNew.isFile()) {
                        LOGGER.info("直接通过目录取得文件3：" + _p);
                        try {
                            bis = new FileInputStream(pathNew);
                            gotContent = true;
                        } catch (IOException e) {
                            LOGGER.error(e.getMessage());
                        }
                    }
                } else {
                    LOGGER.info("Not started:" + this.storePathPrefix + "\t"
                            + _p);
                }
            } else {
                LOGGER.info("storePathPrefix null!");
            }
        }

        // 寻找缺省目录里头的文件
        if (!gotContent) {
            // The null check comes only at this step, because the step that uses storePath as
            // given can succeed without a default location.
            if (this.defaultAttachmentLocation == null) {
                LOGGER.error("defaultAttachmentLocation not set!");
                throw new AttachmentContentNotFoundException("未设置参数：this.defaultAttachmentLocation");
            }
            LOGGER.debug("在缺省目录里面寻找文件：" + this.defaultAttachmentLocation);
            File file = this.findFile(objid);
            if (file == null) {
                throw new AttachmentContentNotFoundException("无法找到附件[" + objid
                        + "]在" + this.defaultAttachmentLocation);
            }
            LOGGER.info("自动搜索到的文件：" + file.getAbsolutePath());
            try {
                bis = new FileInputStream(file);
                gotContent = true;
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
                // Unlike the earlier steps, an open failure here is not just logged: the exception
                // is rethrown as the cause of AttachmentContentNotFoundException.
                throw new AttachmentContentNotFoundException("无法打开文件["
                        + objid + "]在" + this.defaultAttachmentLocation, e);
            }
        }
        return bis;
    }

    /**
     * The id is turned into its decimal string, and the whole tree under the default location is
     * searched for it.
     */
    private File findFile(int attachmentId) {
        File root = new File(this.defaultAttachmentLocation);
        String prefix = String.valueOf(attachmentId);
        return this.walkThrough(root, prefix);
    }

    /**
     * Checks every file directly in path before descending, so a match at a shallower level wins
     * over one in a subdirectory. Subdirectories are visited in listFiles order, and the first
     * match ends the search.
     */
    private File walkThrough(File path, String prefix) {
        File[] files = path.listFiles();
        // 不是目录或无法读取
        if (files == null) {
            return null;
        }
        for (File f : files) {
            // 文件名开头的数字须与附件号相同，如42匹配42_plan.doc，不匹配420.doc
            if (f.isFile() && f.getName().split("\\D", 2)[0].equals(prefix)) {
                return f;
            }
        }
        for (File f : files) {
            if (f.isDirectory()) {
                File r = this.walkThrough(f, prefix);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    public void setDefaultAttachmentLocation(String defaultAttachmentLocation) {
        this.defaultAttachmentLocation = defaultAttachmentLocation;
    }

    public void setStorePathPrefix(String storePathPrefix) {
        this.storePathPrefix = storePathPrefix;
    }

    /**
     * Only logs the configured values and checks nothing. A missing default location is reported
     * only when the final search step is reached.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        if (this.defaultAttachmentLocation != null) {
            LOGGER.info("设定缺省附件存放目录为：" + this.defaultAttachmentLocation);
        }
        if (this.storePathPrefix != null) {
            LOGGER.info("设定缺省附件目录前缀是：" + this.storePathPrefix);
        }
    }
}
