/*
 * Checks that the WeChat entry activity, once started with a WeChat response, finishes itself and
 * passes the response on as a single broadcast to the app's own package, with the response fields
 * as extras. Each test builds the response as JSON, hands it to relay for the shared checks, then
 * checks that broadcast's extras.
 */
package com.z987988000.sua.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.z987988000.sua.ModuleHost;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Runs the checks common to every response: the activity is finishing and exactly one
     * broadcast was sent, with the share action and limited to the app's package. Returns that
     * broadcast.
     */
    private static Intent relay(JSONObject response) {
        Activity entry = ModuleHost.startFromWeChat(WXEntryActivity.class, response);
        assertTrue(entry.isFinishing());
        List<Intent> broadcasts = shadowOf(entry.getApplication()).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        Intent broadcast = broadcasts.get(0);
        assertEquals("com.z987988000.sua.weixinshare", broadcast.getAction());
        assertEquals("com.z987988000.sua", broadcast.getPackage());
        return broadcast;
    }

    @Test
    public void anAuthResponseIsBroadcastWithItsCode() throws Exception {
        Intent broadcast = relay(new JSONObject().put("type", 1).put("errCode", 0).put("code", "c0de").put("msg", "ok"));
        // Each fallback differs from the expected value, so a missing extra fails the assertion.
        assertEquals(0, broadcast.getIntExtra("errCode", -1));
        assertEquals(1, broadcast.getIntExtra("type", -1));
        assertEquals("ok", broadcast.getStringExtra("msg"));
        assertEquals("c0de", broadcast.getStringExtra("code"));
    }

    @Test
    public void aMiniProgramResponseCarriesItsExtMsgAndNoCode() throws Exception {
        Intent broadcast = relay(new JSONObject().put("type", 19).put("errCode", -2).put("extMsg", "{\"k\":1}"));
        assertEquals(-2, broadcast.getIntExtra("errCode", 0));
        assertEquals(19, broadcast.getIntExtra("type", -1));
        assertEquals("{\"k\":1}", broadcast.getStringExtra("extMsg"));
        // Unlike the type 1 response above, this response has no code field and the broadcast must
        // not add one.
        assertFalse(broadcast.hasExtra("code"));
    }
}
