package org.norvotia.xiekexuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvotia.xiekexuetang.launch.Host;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsThePageWithTheBridge() throws Exception {
        Host host = new Host();
        JSONObject versions = JSON.parseObject(JSON.parseObject(host.call("getVersions", "{}", false)).getString("data"));
        assertEquals("xiekexuetang", versions.getString("displayName"));
        host.call("getOffCourseList", "{}", true);
        assertTrue(Host.runUntil(() -> !host.pageMessages().isEmpty(), 2000));
    }
}
