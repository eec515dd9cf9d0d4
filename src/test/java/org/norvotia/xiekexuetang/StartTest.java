package org.norvotia.xiekexuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvotia.xiekexuetang.base.App;
import org.norvotia.xiekexuetang.launch.Host;
import org.norvotia.xiekexuetang.utils.rxJava.Constants;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsThePageWithJsApiOnTheBridge() throws Exception {
        Host host = new Host();
        assertNotNull(App.api);
        assertEquals(Constants.API_SERVER_URL, shadowOf(host.activity.dWebView).getLastLoadedUrl());

        // a method with a return value answers at once; one with a CompletionHandler answers the page's callback
        assertEquals("xiekexuetang", JSON.parseObject(JSON.parseObject(host.call("getVersions", "{}", false))
                .getString("data")).getString("displayName"));
        host.call("getOffCourseList", "{}", true);
        assertEquals("", host.awaitCompletion(1000));
        // with both forms, the page's use picks one: without a callback, getDownloadProgress answers nothing
        host.call("getDownloadProgress", "{}", false);
        assertNull(host.awaitPageMessage(200));
    }
}
