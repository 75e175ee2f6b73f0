/*
 * Robolectric tests of the app's network paths. They cover switch values and version checks
 * fetched from a local backend, and the privacy page loaded from that backend or from a bundled
 * asset when no backend runs. They also run the two OkHttp interceptors against a canned reply.
 * Tests that need the backend call TestBackend.start first, and tearDown closes what was started.
 * The call helper chains the encrypt interceptor, then the reply check, then a final interceptor
 * that records the outgoing request and answers without any network.
 */
package com.pribenia.codee.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import backend.BackendServer;

import com.pribenia.codee.maker.activity.PrivacyActivity;
import com.pribenia.codee.maker.base.FormEncryptInterceptor;
import com.pribenia.codee.maker.base.ResponseCheckInterceptor;
import com.pribenia.codee.maker.util.AppUtils;
import com.pribenia.codee.maker.util.CheckVersionUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import update.UpdateAppActivity;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * The policy test expects the app's page URL to start with this same host and port, so it must
     * match the app's server address.
     */
    private static final String SERVER = "http://127.0.0.1:18473/";

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so a backend started in one test cannot answer
        // in the next; the offline half of the policy test relies on this.
        TestBackend.closeAll();
    }

    @Test
    public void switchValuesLoadFromTheServer() throws Exception {
        TestBackend.start();
        AppUtils.loadSwitchValues();
        // Switch values arrive asynchronously, so the test polls until the referer is non-empty
        // instead of asserting straight after the call.
        TestBackend.waitFor(() -> !AppUtils.INSTANCE.getPayReferer().isEmpty());
        assertEquals("https://pay.xiaomi.example/", AppUtils.INSTANCE.getPayReferer());
    }

    @Test
    public void versionCheckShowsTheUpdateDialogOnlyForANewerVersion() throws Exception {
        BackendServer server = TestBackend.start();
        // Null means the callback has not fired yet, which is what waitFor polls on; it is reset
        // to null before the second check for that reason.
        AtomicReference<Integer> code = new AtomicReference<>();
        // With the latest version at 173 the callback gets 201 and no activity starts; with 174
        // below, the update screen is started.
        server.latestVersionCode = 173;
        CheckVersionUtils.INSTANCE.checkAppVersion(c -> { code.set(c); return Unit.INSTANCE; });
        TestBackend.waitFor(() -> code.get() != null);
        assertEquals(201, (int) code.get());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        code.set(null);
        server.latestVersionCode = 174;
        CheckVersionUtils.INSTANCE.checkAppVersion(c -> { code.set(c); return Unit.INSTANCE; });
        TestBackend.waitFor(() -> code.get() != null);
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpdateAppActivity.class.getName(), update.getComponent().getClassName());
        // The update screen exists only as an intent until it is built here; setup takes it to
        // resumed, and its dialog shows 174 written as 1.7.4 with the server's release notes.
        Robolectric.buildActivity(UpdateAppActivity.class, update).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("更新版本：1.7.4\n修复已知问题，提升扫码速度", shadowOf(dialog).getMessage().toString());
        assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void policyPageComesFromTheServerOrTheLocalAsset() throws Exception {
        // One intent with type 0 opens both pages, so the only difference between them is whether
        // the backend is running.
        Intent intent = new Intent().putExtra("type", 0);
        PrivacyActivity offline = TestBackend.open(PrivacyActivity.class, intent);
        WebView local = offline.findViewById(R.id.webView);
        TestBackend.waitFor(() -> shadowOf(local).getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(local).getLastLoadedUrl());
        // Per TestBackend.tip, the loading text is no longer shown after the local fallback.
        assertFalse(TestBackend.tip("加载中..."));

        TestBackend.start();
        PrivacyActivity online = TestBackend.open(PrivacyActivity.class, intent);
        WebView web = online.findViewById(R.id.webView);
        TestBackend.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(SERVER + "m/policy/11.html", shadowOf(web).getLastLoadedUrl());
    }

    /** The app's interceptors in front of a server that answers body with status code. */
    private static Response call(String path, String body, int status, AtomicReference<Request> sent) throws Exception {
        // Interceptors run in the order added, so the form is encrypted before the reply check
        // sees anything. The last one never calls proceed: it stores the request as it left both
        // app interceptors and returns the given body and status as the reply.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new FormEncryptInterceptor())
                .addInterceptor(new ResponseCheckInterceptor())
                .addInterceptor(chain -> {
                    sent.set(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(status).message("")
                            .body(ResponseBody.create(body, MediaType.get("application/json"))).build();
                }).build();
        // Every call posts the single field username, so value(0) in the tests reads that field as
        // the interceptors left it.
        Request request = new Request.Builder().url(SERVER + path).post(new FormBody.Builder().add("username", "alice01").build()).build();
        // execute runs the chain synchronously, so sent is set by the time it returns.
        return client.newCall(request).execute();
    }

    @Test
    public void onlyWhitelistedFormsAreEncrypted() throws Exception {
        AtomicReference<Request> sent = new AtomicReference<>();
        call("api/doLoginOnNew", "{}", 200, sent);
        String encrypted = ((FormBody) sent.get().body()).value(0);
        assertNotEquals("alice01", encrypted);
        // The login path is encrypted: the field differs from the plain value, yet the backend's
        // decrypt restores it.
        assertEquals("alice01", BackendServer.decrypt(encrypted));

        // The contact path is not encrypted, so the field arrives unchanged; each call overwrites
        // the same sent reference.
        call("api/saveContact", "{}", 200, sent);
        assertEquals("alice01", ((FormBody) sent.get().body()).value(0));
    }

    @Test
    public void signedRepliesAreCheckedAndOthersPassThrough() throws Exception {
        AtomicReference<Request> sent = new AtomicReference<>();
        String data = "{\"id\":\"7\"}";
        // objKey is SignUtils.sign over the data string; the check accepts it and hands the caller
        // the data parsed into an obj object with id 7.
        String signed = new JSONObject().put("code", 200).put("data", data)
                .put("objKey", com.pribenia.codee.maker.a.SignUtils.sign(data)).toString();
        JSONObject ok = new JSONObject(call("api/doLoginOnNew", signed, 200, sent).body().string());
        assertEquals("7", ok.getJSONObject("obj").getString("id"));

        // The same reply with a wrong objKey is replaced by a body whose code is -1.
        String forged = new JSONObject().put("code", 200).put("data", data).put("objKey", "forged").toString();
        assertEquals(-1, new JSONObject(call("api/doLoginOnNew", forged, 200, sent).body().string()).getInt("code"));

        // With status 500 the check leaves the reply alone: status and the forged body reach the
        // caller unchanged.
        Response failed = call("api/doLoginOnNew", forged, 500, sent);
        assertEquals(500, failed.code());
        assertEquals(forged, failed.body().string());
    }
}
