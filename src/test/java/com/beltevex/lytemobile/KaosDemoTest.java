/*
 * Starts two kaos demo MIDlets in turn and checks that each shows its widget. KaosDisplay must
 * reach a KTable. KaosTest2 must reach a KList whose first row is "Option 1", whose display field
 * is set, and whose readyToRender flag is true.
 */
package com.beltevex.lytemobile;

import static org.junit.Assert.*;

import org.junit.Test;

import com.beltevex.lytemobile.kaos.AbstractWidget;
import com.beltevex.lytemobile.kaos.KList;
import com.beltevex.lytemobile.kaos.KTable;

public class KaosDemoTest {

    @Test
    public void demoStartsShowTheirWidgets() throws Exception {
        MidletDriver.start("com.beltevex.lytemobile.kaos.KaosDisplay");
        MidletDriver.waitFor(KTable.class);

        MidletDriver.start("com.beltevex.lytemobile.kaos.KaosTest2");
        KList list = (KList) MidletDriver.waitFor(KList.class);
        assertEquals("Option 1", MidletDriver.options(list)[0]);
        assertNotNull(MidletDriver.field(list, AbstractWidget.class, "display"));
        assertEquals(Boolean.TRUE, MidletDriver.field(list, AbstractWidget.class, "readyToRender"));
    }
}
