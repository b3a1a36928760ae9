/*
 * Checks that TestModule.test logs "+++++++" as the first entry under tag HAHAHA, read back from
 * Robolectric's captured log.
 */
package com.bralatro.uniplugin.testview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TestModuleTest {
    @Test
    public void testLogsItsLine() {
        new TestModule().test();
        assertEquals("+++++++", ShadowLog.getLogsForTag("HAHAHA").get(0).msg);
    }
}
