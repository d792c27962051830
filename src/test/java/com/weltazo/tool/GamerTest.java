/*
 * Drives the analytics SDK through Gamer and GamerCenter against two local servers: an IP-location
 * lookup, and a collector that records posted events. Each event is stored as a row with a
 * SendType and then posted in the background. The tests wait on the collector and on no row still
 * being WAIT. Static state outlives a test, so setUp resets it: the LocationManager singleton and
 * its defaults, Gamer.location, Gamer.sending and VariableConfig.serverUrl. Geocoder shadows
 * replace the reverse lookup of a device fix.
 */
package com.weltazo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.weltazo.constant.VariableConfig;
import com.weltazo.database.DBHelper;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.GenderType;
import com.weltazo.em.SendType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.CollectorServer;
import stubserver.IpLocationServer;

@RunWith(RobolectricTestRunner.class)
public class GamerTest {
    private CollectorServer collector;
    private IpLocationServer lookup;
    private Activity activity;
    /**
     * URL of a collector that was started and then stopped at once, so every post to it fails.
     */
    private String deadUrl;

    @Before
    public void setUp() {
        lookup = IpLocationServer.start(0);
        // The lookup URL is set before any init reads it.
        LocationManager.IpLookupUrl = lookup.url() + "/api/v2/ip2region";
        // With the singleton cleared, the next init builds a new LocationManager instead of
        // reusing an earlier test's location.
        ReflectionHelpers.setStaticField(LocationManager.class, "instance", null);
        LocationManager.DefaultCountryCode = "unKnown";
        LocationManager.DefaultIP = "unKnown";
        // Gamer.sending is private static, so it is reset by reflection like the singleton above.
        ReflectionHelpers.setStaticField(Gamer.class, "sending", false);
        Gamer.location = null;
        // With no server URL, rows from the four-argument init have nowhere to be posted.
        VariableConfig.serverUrl = null;
        collector = CollectorServer.start(0);
        // This collector is started only to learn a URL nothing answers at.
        CollectorServer dead = CollectorServer.start(0);
        deadUrl = dead.url() + "/collect";
        dead.stop();
        // A real activity taken through to resumed. It serves as the context for init and the DAO,
        // and it receives the permission requests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        collector.stop();
        lookup.stop();
    }

    /**
     * Polls up to 2000 times, 20 ms apart (about 40 seconds at most). Between checks it runs the
     * main looper's pending tasks so that callbacks posted to the main thread can run. It fails
     * the test if the condition never holds.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000; i++) {
            if (condition.call()) return;
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /**
     * Waits for the location lookup to finish, so events recorded afterwards carry its fields.
     */
    private GamerCenter initAndLocate(String appId, String url, boolean debug) throws Exception {
        GamerCenter center = Gamer.init(activity, appId, "ch1", url, debug);
        await(() -> Gamer.location != null);
        return center;
    }

    private List<SendType> sendTypes() {
        List<SendType> types = new ArrayList<>();
        for (PostDateTable row : PostDataDAO.getAll(activity)) types.add(row.sendType);
        return types;
    }

    /**
     * Settled means exactly that many rows are stored and none is still WAIT; each has been either
     * sent or failed.
     */
    private void awaitSettled(int rows) throws Exception {
        await(() -> PostDataDAO.getAll(activity).size() == rows && !sendTypes().contains(SendType.WAIT));
    }

    /**
     * Returns the first collected event with that name; a missing one fails the test.
     */
    private Map<String, Object> posted(String event) {
        for (Map<String, Object> e : collector.events()) if (event.equals(e.get("event"))) return e;
        throw new AssertionError("not posted: " + event);
    }

    @Test
    public void loginWithPlayerInfoIsStoredAndPostedWithItsFields() throws Exception {
        // The setters run before Login, and their values appear in the login event.
        GamerCenter center = initAndLocate("app1", collector.url() + "/collect", false);
        center.setGender(GenderType.MAN);
        center.setAge(20);
        center.setLevel(5);
        center.setGameServer("s1");
        center.setAccountType("hero7");
        center.Login("acc1");

        // The test waits for the post first, then for the row to be marked as sent.
        await(() -> collector.events().size() == 1);
        awaitSettled(1);
        assertEquals(Collections.singletonList(SendType.SUCCESSS), sendTypes());
        Map<String, Object> login = posted("login");
        assertEquals("app1", login.get("appid"));
        assertEquals("ch1", login.get("channel"));
        assertEquals("acc1", login.get("account"));
        assertEquals("MAN", login.get("gender"));
        // assertEquals boxes 20 to Integer, so this passes only if the collector's parsed value is
        // an Integer, not a Long or a Double.
        assertEquals(20, login.get("age"));
        assertEquals(5, login.get("level"));
        assertEquals("s1", login.get("gameServer"));
        assertEquals("hero7", login.get("accountType"));
        // the IP lookup's "日本|0|东京都|东京|本机|127.0.0.1", its country mapped through the asset table
        assertEquals("JP", login.get("countryCode"));
        assertEquals("东京都", login.get("region"));
        assertEquals("东京", login.get("city"));
        assertEquals("127.0.0.1", login.get("ip"));
        assertEquals("4.4.7", login.get("sdkVersion"));
    }

    @Test
    public void gameEventsCarryTheirOwnFields() throws Exception {
        GamerCenter center = initAndLocate("app1", collector.url() + "/collect", false);
        // Exit is called before any Login. It is still recorded, with an empty account.
        center.ExitEvent(); // before any Login
        center.Login("acc1");
        center.gameBegin("mage");
        center.gameComplete("mage");
        center.gameFail("mage", "boss");
        center.ButtonClick("shop");
        HashMap<String, String> data = new HashMap<>();
        data.put("item", "sword");
        center.custumEvent("buy", data);
        center.logout();

        // Eight calls give eight events: exit, login, gameBegin, gameComplete, gameFail,
        // buttonClick, custom and logout.
        await(() -> collector.events().size() == 8);
        awaitSettled(8);
        assertEquals("", posted("exit").get("account"));
        assertEquals("mage", posted("gameBegin").get("career"));
        assertEquals("mage", posted("gameComplete").get("career"));
        assertEquals("boss", posted("gameFail").get("reason"));
        assertEquals("shop", posted("buttonClick").get("buttonName"));
        assertEquals("buy", posted("custom").get("eventName"));
        // The custom event's data arrives as a nested map under params.
        assertEquals("sword", ((Map<?, ?>) posted("custom").get("params")).get("item"));
        assertEquals("acc1", posted("logout").get("account"));
    }

    @Test
    public void rowsFailedWhileCollectorIsDownGoOutOnTheNextSend() throws Exception {
        // This init points at the dead URL and does not wait for the location.
        GamerCenter center = Gamer.init(activity, "app1", "ch1", deadUrl, false);
        center.gameBegin("mage");
        center.gameFail("mage", "boss");
        awaitSettled(2);
        assertEquals(java.util.Arrays.asList(SendType.FAIL, SendType.FAIL), sendTypes());

        // After re-init against the live collector, the two failed rows are posted without any new
        // event.
        center = Gamer.init(activity, "app1", "ch1", collector.url() + "/collect", false);
        await(() -> collector.events().size() == 2);
        // The new event is posted alone, so the total goes to three, not five.
        center.ButtonClick("retry");
        await(() -> collector.events().size() == 3);
        awaitSettled(3);
        // The pause gives any late duplicate post time to arrive before the count is checked.
        Thread.sleep(200);
        assertEquals(3, collector.events().size()); // sent rows are not sent again
        assertFalse(sendTypes().contains(SendType.FAIL));
    }

    @Test
    public void fourArgInitPostsToTheUrlGivenBeforeOrKeepsRowsWaiting() throws Exception {
        // The four-argument init takes no URL, and serverUrl is null from setUp.
        GamerCenter center = Gamer.init(activity, "key2", "ch2", false);
        center.Login("u2");
        // The pause gives a send the chance to run; the row must still be WAIT afterwards.
        Thread.sleep(200);
        assertEquals(Collections.singletonList(SendType.WAIT), sendTypes()); // no server URL yet

        // The five-argument init supplies the URL, which the four-argument init below then posts
        // to.
        Gamer.init(activity, "app1", "ch1", collector.url() + "/collect", false);
        center = Gamer.init(activity, "key2", "ch2", false);
        center.gameBegin("rogue");
        // Two events: the login that was waiting, and the new gameBegin.
        await(() -> collector.events().size() == 2);
        assertEquals("key2", posted("gameBegin").get("appid"));
        assertEquals("ch2", posted("gameBegin").get("channel"));
        assertEquals("u2", posted("login").get("account"));
    }

    @Test
    public void commonDataAnswersKnownTagsAndFallsBackToReturnValue() throws Exception {
        initAndLocate("app1", collector.url(), false);
        // A known tag and name return the value as text, here the IP the lookup set.
        assertEquals("127.0.0.1", Gamer.commonData(activity, "LocationManager", "DefaultIP", "string", "none"));
        // getOffsetTime answers with a date that starts yyyy-MM-dd.
        assertTrue(Gamer.commonData(activity, "DeviceUtil", "getOffsetTime", "string", "none").matches("\\d{4}-\\d\\d-\\d\\d .*"));
        // An unknown tag, or an unknown name below, gives back the last argument.
        assertEquals("none", Gamer.commonData(activity, "NoSuchTag", "DefaultIP", "string", "none"));
        assertEquals("none", Gamer.commonData(activity, "LocationManager", "noSuchMethod", "string", "none"));
        // With type int, the IP text is not returned; the answer equals the last argument, "0".
        assertEquals("0", Gamer.commonData(activity, "LocationManager", "DefaultIP", "int", "0"));
    }

    @Test
    public void lookupDownUsesTheCachedAnswerElseUnknown() throws Exception {
        // With the lookup server down, the answer saved under key_location is used instead.
        lookup.stop();
        // The country field is mapped to CN, the fourth field is the city, and the last field is
        // the IP.
        DeviceUtil.saveData(activity, "key_location", "中国|0|福建省|福州市|电信|1.2.3.4");
        initAndLocate("app1", collector.url(), false);
        assertEquals("CN", Gamer.location.getCountryCode());
        assertEquals("福州市", Gamer.location.getCity());
        assertEquals("1.2.3.4", LocationManager.DefaultIP);

        // The singleton and location are reset again and the cache is blanked, so the second init
        // has neither a lookup nor a cache.
        ReflectionHelpers.setStaticField(LocationManager.class, "instance", null);
        Gamer.location = null;
        DeviceUtil.saveData(activity, "key_location", "");
        initAndLocate("app1", collector.url(), false);
        // The fallback is lowercase "unknown", unlike the unKnown defaults set in setUp.
        assertEquals("unknown", Gamer.location.getCountryCode());
        assertEquals("unknown", Gamer.location.getIp());
    }

    @Implements(Geocoder.class)
    public static class ParisGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.FRANCE);
            address.setCountryCode("FR");
            address.setCountryName("France");
            address.setAdminArea("Île-de-France");
            address.setLocality("Paris");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ParisGeocoder.class)
    public void grantedLocationPermissionRefinesTheLocationFromTheDeviceFix() throws Exception {
        GamerCenter center = initAndLocate("app1", collector.url(), false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // init itself asks for coarse location, with Gamer.REQUEST_LOCATION as the request code.
        assertEquals(Gamer.REQUEST_LOCATION, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);

        android.location.LocationManager lm = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        // The fix and the grant are both in place before any permission result is delivered.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        // A result for another request code changes nothing.
        Gamer.onRequestPermissionsResult(99, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A denial for the right code also leaves the location as it is. The 1.3 s pause gives any
        // wrongly started lookup time to show.
        Gamer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Thread.sleep(1300);
        assertEquals("JP", Gamer.location.getCountryCode()); // other code or denied: IP location stays

        Gamer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant sends the device fix through the Paris shadow, and its address replaces the
        // IP-based location.
        await(() -> "Paris".equals(Gamer.location.getCity()));
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty()); // the one fix taken, updates end
        center.gameBegin("mage");
        // The newly stored row, read at once, carries the refined country.
        assertEquals("FR", new org.json.JSONObject(PostDataDAO.getAll(activity).get(0).getData()).getString("countryCode"));
    }

    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            throw new IOException("offline");
        }
    }

    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void aDeviceFixTheGeocoderCannotResolveIsReportedAsFailed() throws Exception {
        // The permission and a fix are in place before LocationUtil is built.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(new Location(android.location.LocationManager.GPS_PROVIDER));
        // The list is synchronized because the test thread reads it while callbacks add to it.
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        // Building LocationUtil starts the lookup; the listener records which callback ran.
        new LocationUtil(activity, new LocationUtil.LocationListener() {
            @Override
            public void onSuccess(Address address) {
                results.add("success");
            }

            @Override
            public void OnFail() {
                results.add("fail");
            }
        });
        await(() -> !results.isEmpty());
        // Exactly one callback ran, OnFail: the geocoder's IOException turns into a failure.
        assertEquals("[fail]", results.toString());
    }

    @Test
    public void journalReportsCountsPerAppId() throws Exception {
        // app1 posts to the live collector, giving two rows, both sent.
        GamerCenter app1 = initAndLocate("app1", collector.url(), false);
        app1.Login("a");
        app1.gameBegin("mage");
        awaitSettled(2);
        // app2 posts to the dead URL, giving one failed row and three rows in all.
        GamerCenter app2 = Gamer.init(activity, "app2", "ch1", deadUrl, false);
        app2.ButtonClick("shop");
        awaitSettled(3);
        // A copy of the event names is kept to show that the debug init leaves them unchanged.
        List<String> events = new ArrayList<>(VariableConfig.events);

        // An init with debug true writes journal.txt in the files dir, summing the stored rows for
        // each appid.
        Gamer.init(activity, "app2", "ch1", deadUrl, true);
        String report = new String(Files.readAllBytes(new File(activity.getFilesDir(), "journal.txt").toPath()), StandardCharsets.UTF_8);
        // Splitting on "app2:" leaves the app1 section in parts[0] and the app2 section in
        // parts[1].
        String[] parts = report.split("app2:");
        assertTrue(report.contains("本次统计数据总条数为：3 条"));
        // app1's section: 2 rows, 2 succeeded, 0 failed, followed by its event counts.
        assertTrue(parts[0].contains("app1:\n本次统计数据条数为：2\n本次截止成功： 2条\n本次截止失败： 0条"));
        assertTrue(parts[0].contains("login(1)|gameBegin(1)|"));
        // app2's section: 1 row, 0 succeeded, 1 failed, and buttonClick is its only event.
        assertTrue(parts[1].contains("本次统计数据条数为：1\n本次截止成功： 0条\n本次截止失败： 1条"));
        assertTrue(parts[1].contains("接入事件有:\nbuttonClick(1)|\n"));
        // The app2 section also names login and logout, neither of which app2 recorded.
        assertTrue(parts[1].contains("login | logout |"));
        assertEquals(events, VariableConfig.events);
        awaitSettled(3);
    }

    @Test
    public void sentRowsAreCleanedPastTheLimitUnlessDebug() throws Exception {
        // With debug on, sent rows are kept however many there are.
        GamerCenter center = initAndLocate("app1", collector.url(), true);
        android.database.sqlite.SQLiteDatabase db = DBHelper.db(activity);
        // CLEAN_DATA rows are inserted in one transaction, all for app1 and already SUCCESSS, so
        // none of them is posted.
        db.beginTransaction();
        for (int i = 0; i < VariableConfig.CLEAN_DATA; i++) {
            db.execSQL("INSERT INTO PostDateTable (appid, data, sendType, time) VALUES (?, ?, ?, ?)",
                    new Object[]{"app1", "{\"event\":\"login\"}", SendType.SUCCESSS.name(), 0});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Only this new event reaches the collector.
        center.gameBegin("mage");
        await(() -> collector.events().size() == 1);
        awaitSettled(VariableConfig.CLEAN_DATA + 1); // debug: all kept

        // A non-debug init with sent rows past the limit removes them.
        center = Gamer.init(activity, "app1", "ch1", collector.url(), false);
        center.gameComplete("mage");
        // The table empties, including the new gameComplete row once it is posted.
        await(() -> PostDataDAO.getAll(activity).isEmpty());
        // Only the two real events were ever posted; the inserted rows never were.
        assertEquals(2, collector.events().size());
    }
}
