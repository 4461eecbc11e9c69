/*
 * Tests how AttachmentContentFinder locates an attachment's bytes for an objid and a stored path.
 * Content stored in the database through DataSourceHelper's data source wins. Otherwise the store
 * path is tried as a path relative to the default location, as an absolute path, or with a
 * configured prefix swapped for the default location. Failing that, the folder is searched for a
 * file named by the objid. When nothing is found it throws AttachmentContentNotFoundException.
 */
package com.obdenix.sab.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obdenix.sab.TestDb;
import com.obdenix.sab.common.DataSourceHelper;
import com.obdenix.sab.db.oracle.AttachmentContentHelper;
import com.obdenix.sab.exception.AttachmentContentNotFoundException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import oraclemem.OracleMemDataSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.core.JdbcTemplate;

public class AttachmentContentFinderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AttachmentContentFinder finder = new AttachmentContentFinder();

    @Before
    public void setUp() throws Exception {
        // Builds root/2009/05 holding 42_plan.doc, which only the search can reach, and a.txt,
        // which the store path names.
        tmp.newFolder("2009", "05");
        write("2009/05/42_plan.doc", "searched");
        write("2009/05/a.txt", "stored");
        finder.setDefaultAttachmentLocation(tmp.getRoot().getPath());
    }

    private void write(String path, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), path));
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private String find(int objid, String storePath) throws Exception {
        // Reads the whole stream as UTF-8 text so results compare as strings.
        return new String(finder.findAttachmentContent(objid, storePath).readAllBytes(), "UTF-8");
    }

    @Test
    public void contentComesFromTheDatabaseFirst() throws Exception {
        OracleMemDataSource ds = new OracleMemDataSource("orafinder");
        TestDb.runScript(ds, "schema.sql");
        // The ATTACHMENT row must exist before saveContent fills its content.
        new JdbcTemplate(ds).update("INSERT INTO ATTACHMENT (OBJID) VALUES (?)", new Object[]{42});
        new AttachmentContentHelper(ds).saveContent(42, new ByteArrayInputStream("in db".getBytes("UTF-8")));
        DataSourceHelper.setDbDataSource(ds);
        try {
            // The file at the store path says "stored", yet the database copy is returned.
            assertEquals("in db", find(42, "2009/05/a.txt"));
        } finally {
            // Clears the static data source so the other tests read from files only.
            DataSourceHelper.setDbDataSource(null);
        }
    }

    @Test
    public void fileFoundByStorePathPrefixOrSearch() throws Exception {
        // A relative store path resolves under the default location.
        assertEquals("stored", find(7, "2009/05/a.txt"));
        assertEquals("stored", find(7, new File(tmp.getRoot(), "2009/05/a.txt").getPath()));
        finder.setStorePathPrefix("/OLD/Attachments");
        // The prefix matches ignoring case and is replaced by the default location.
        assertEquals("stored", find(7, "/old/attachments/2009/05/a.txt"));
        // 420_old.doc starts with "42" but is not chosen, so the search needs the objid followed
        // by an underscore, not just a prefix.
        write("420_old.doc", "other");
        assertEquals("searched", find(42, "/elsewhere/b.txt"));
        // A null store path goes straight to the search.
        assertEquals("searched", find(42, null));
    }

    @Test
    public void nothingFoundThrows() throws Exception {
        try {
            find(43, "2009/05/none.txt");
            fail();
        } catch (AttachmentContentNotFoundException e) {
            // The message names the objid and the folder that was searched.
            assertEquals("无法找到附件[43]在" + tmp.getRoot().getPath(), e.getMessage());
        }
    }
}
