/*
 * Checks that MessageDao stores the no-disturb setting as the inverse of a message type's isenable
 * flag. A saved bean is switched on and off by typeid.
 */
package com.quaralia.message.db;

import static org.junit.Assert.assertEquals;

import com.quaralia.message.bean.MessageBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    @After
    public void tearDown() {
        // The database is closed after each test, so the next test does not get an open connection
        // handed to it.
        MessageDatabase.close();
    }

    @Test
    public void noDisturbIsStoredAsTheOppositeEnableFlag() {
        MessageBean bean = new MessageBean();
        bean.typeid = "t1";
        bean.isenable = 1;
        // The row has to exist before setNoDisturb can update it by typeid.
        MessageDao.saveAll(Collections.singletonList(bean));

        MessageDao.setNoDisturb("t1", "1");
        // No-disturb "1" stores isenable 0, and "0" below stores 1.
        assertEquals(0, MessageDao.queryByTypeId("t1").isenable);
        MessageDao.setNoDisturb("t1", "0");
        assertEquals(1, MessageDao.queryByTypeId("t1").isenable);
    }
}
