package com.obdenix.sab.usermgr.util;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.engine.SessionImplementor;
import net.sf.hibernate.id.IdentifierGenerator;

/**
 * Builds each id from the optional prefix, the seed plus one padded to six digits, and two random
 * digits. For example, prefix U, stored seed 41 and random 37 give U00004237.
 */
public class UserIdGenerator implements IdentifierGenerator {
    // Formatters are not thread safe: each generator has its own, used only inside generate.
    private NumberFormat        NF_6        = new DecimalFormat("000000");
    private NumberFormat        NF_2        = new DecimalFormat("00");
    private static Random       random      = new Random(System.currentTimeMillis());

    public synchronized Serializable generate(SessionImplementor session, Object obj) throws SQLException, HibernateException {
        Connection conn = session.connection();

        Statement stmt = conn.createStatement();
        try {
            String sql = "update UM_USERIDSEED set nextuserid = nextuserid + 1";
            // After this update the stored seed equals the number just used. Raising it before the
            // read locks its row, so another session waits for the commit and reads the next number.
            stmt.execute(sql);
            ResultSet rs = stmt.executeQuery("select NEXTUSERID, prefix from UM_USERIDSEED");
            if (rs.next()) {
                StringBuffer sb = new StringBuffer();
                String prefix = rs.getString(2);
                if (prefix != null) {
                    sb.append(prefix);
                }
                int nextId = rs.getInt(1);
                // Padding sets only a minimum width. A seed above 999999 makes the number part longer,
                // not truncated.
                sb.append(NF_6.format(nextId));
                sb.append(NF_2.format(random.nextInt(100)));
                conn.commit();
                return sb.toString();
            } else {
                // The seed table must hold a row. Only the first row read supplies the seed and
                // prefix.
                throw new HibernateException("UM_USERIDSEED表中没有数据");
            }
        } finally {
            // Closing the statement closes its result set too.
            stmt.close();
        }
    }
}
