package com.beltevex.lytemobile;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import com.beltevex.lytemobile.kaos.AbstractWidget;
import com.beltevex.lytemobile.kaos.KList;
import com.beltevex.lytemobile.kaos.KTable;

public class KaosDemoTest {

    static Object field(Object o, String name) throws Exception {
        Field f = AbstractWidget.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void demoStartsShowTheirWidgets() throws Exception {
        MidletDriver.start("com.beltevex.lytemobile.kaos.KaosDisplay");
        MidletDriver.waitFor(KTable.class);

        MidletDriver.start("com.beltevex.lytemobile.kaos.KaosTest2");
        KList list = (KList) MidletDriver.waitFor(KList.class);
        assertEquals("Option 1", ReadyAppsTest.options(list)[0]);
        assertNotNull(field(list, "display"));
        assertEquals(Boolean.TRUE, field(list, "readyToRender"));
    }
}
