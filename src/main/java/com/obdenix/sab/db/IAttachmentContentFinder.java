/*
 * Returns an attachment's content given its id and a stored path, and throws when none can be
 * found.
 */
package com.obdenix.sab.db;

import com.obdenix.sab.exception.AttachmentContentNotFoundException;

import java.io.InputStream;

public interface IAttachmentContentFinder {

    public InputStream findAttachmentContent(int cmsObjId, String strorePath)
            throws AttachmentContentNotFoundException;
}
