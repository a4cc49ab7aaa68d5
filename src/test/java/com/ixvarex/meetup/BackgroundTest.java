/*
 * Checks what the app reports to an AppServer without user action: foreground and background
 * state, uploads of a changed location, and message records and tasks stored in the app's SQLite
 * database. Before each test a fresh server is started and Bob and Ann are signed in; afterwards
 * the server is stopped. The assertions read Ann's server record, the session the app runs with.
 * Services the app starts are run by hand through runStartedService. Locations are fed through the
 * shadowed LocationManager, and place names come from the DeviceGeocoder shadow named in the
 * class's Config.
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvarex.meetup.activity.LauncherActivity;
import com.ixvarex.meetup.activity.MainActivity;
import com.zentafen.library.entity.MsgRecordInfo;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.service.AppStateMonitorService;
import com.zentafen.message.event.InvitationGiftEvent;
import com.zentafen.message.service.MsgCoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import server.AppServer;

/**
 * What the app reports in the background: its foreground/background state
 * (AppStateMonitorService), its location when it moves (AppLocationManager, AsyncUploadLocation),
 * and the message records and tasks MsgCoreService keeps in the SQLite file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.DeviceGeocoder.class)
public class BackgroundTest {

    /** The device's geocoder: names the place the test put at a point (none elsewhere). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so it is shared across tests and never cleared; an entry only matches at its own
         * exact coordinates.
         */
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates are compared with ==, so only a point given exactly as stored, such as
            // 37.7749, -122.4194, gets a name.
            for (Address a : places)
                if (a.getLatitude() == latitude && a.getLongitude() == longitude) return Collections.singletonList(a);
            // Anywhere else the result is a new empty list.
            return new ArrayList<>();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private JsonObject bob;
    private JsonObject ann;

    @Before
    public void signIn() throws Exception {
        server = Flow.server();
        bob = Flow.signIn(server, "Bob", 0);
        ann = Flow.signIn(server, "Ann", 1);
    }

    @After
    public void stop() {
        server.stop();
    }

    private String onServer(JsonObject user, String key) {
        // The server's threads change these same objects, so reads take the store's lock.
        synchronized (server.store) {
            JsonElement e = user.get(key);
            // A missing property reads as null; numbers come back as text, e.g. latitude 37.7749
            // as "37.7749".
            return e == null ? null : e.getAsString();
        }
    }

    /** Runs the service the app started, as the system would. */
    private void runStartedService(Class<? extends Service> service) {
        // Takes the oldest start request not yet taken; if the app started nothing this is null
        // and the next line throws.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // create and startCommand with flags 0 and start id 1 run onCreate and onStartCommand as a
        // single system start would.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    @Test
    public void appStateIsReportedInForegroundAndBackground() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        runStartedService(AppStateMonitorService.class);
        // The first report, from the launcher's service start, marks Ann online.
        Flow.waitFor(() -> "1".equals(onServer(ann, "onlineStatus")));
        // Flow.nextStarted supplies the intent the launcher used to open the main screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Flow.nextStarted()).setup();
        launcher.pause().stop().destroy();
        // Closing the launcher while the main screen is shown must start no report.
        assertNull(shadowOf(app).getNextStartedService());
        // Home: the last screen stops
        main.pause().stop();
        // Only when the last visible screen stops is the service started again, and its report
        // sets "0".
        runStartedService(AppStateMonitorService.class);
        Flow.waitFor(() -> "0".equals(onServer(ann, "onlineStatus")));
        // back to the app
        main.restart().resume();
        // Resuming after the restart starts another report, which brings the status back to "1".
        runStartedService(AppStateMonitorService.class);
        Flow.waitFor(() -> "1".equals(onServer(ann, "onlineStatus")));
    }

    @Test
    public void withoutSessionNoStateIsReported() {
        // With the stored user cleared, the launcher must not start the state service.
        AppUserManager.Instance().clearUserInfo();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private Location at(double latitude, double longitude, String city) {
        // Each call adds the place to the shared geocoder list, so the returned location later
        // resolves to this city in California, United States.
        Address place = new Address(Locale.US);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.setLocality(city);
        place.setAdminArea("California");
        place.setCountryName("United States");
        DeviceGeocoder.places.add(place);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        return location;
    }

    @Test
    public void movedLocationIsUploadedAtMostOnceInFiveHours() {
        // a new process: the location singleton of an earlier test's application is dropped
        ReflectionHelpers.setStaticField(AppLocationManager.class, "instance", null);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Waits for the launcher to start its next screen before looking for location requests.
        Flow.nextStarted();
        LocationManager device = app.getSystemService(LocationManager.class);
        String provider = null;
        // The provider used is the last one, in getAllProviders order, with a live request, so the
        // simulated fix reaches the app's listener.
        for (String p : device.getAllProviders())
            if (!shadowOf(device).getLocationRequests(p).isEmpty()) provider = p;
        Location sf = at(37.7749, -122.4194, "San Francisco");
        // Replaces the network provider that at set with the one actually being listened on.
        sf.setProvider(provider);
        shadowOf(device).simulateLocation(sf);
        // The upload is asynchronous, so the test waits for the city name to reach Ann's record.
        Flow.waitFor(() -> "San Francisco".equals(onServer(ann, "cityName")));
        assertEquals("37.7749", onServer(ann, "latitude"));
        assertEquals("United States", onServer(ann, "countryName"));
        // a second move within five hours is not uploaded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Location la = at(34.0522, -118.2437, "Los Angeles");
        la.setProvider(provider);
        shadowOf(device).simulateLocation(la);
        // Two seconds of looper time let any upload land before the record is read again; it must
        // still hold San Francisco.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("San Francisco", onServer(ann, "cityName"));
    }

    /** The chat's subscriber for gift invitations. */
    public static class Invitations {
        /**
         * Every event handed to onEventMainThread is kept in arrival order.
         */
        final List<InvitationGiftEvent> received = new ArrayList<>();

        public void onEventMainThread(InvitationGiftEvent event) {
            received.add(event);
        }
    }

    private int rows(String sql, String... args) {
        // Each call opens the database, reads the first column of the first row and closes both;
        // try-with-resources closes the cursor before the finally block closes the database.
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            // A count query always yields one row, so no match gives 0 rather than an error.
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void messageRecordsGiveOneGiftInvitationAndOneFakeCallPerPeriod() {
        // Changed under the lock and before launch. The two rules differ only in limitMessageNum,
        // which is 3 for the gift invitation and 2 for the fake call.
        synchronized (server.store) {
            bob.addProperty("state", 4);
            JsonObject config = ann.getAsJsonObject("configInfo");
            config.add("messageGiftInvitation", JsonParser.parseString(
                    "{\"limitMessageNum\":3,\"limitMessageMin\":10,\"limitPeriodMin\":60}"));
            config.add("messageFakeCall", JsonParser.parseString(
                    "{\"limitMessageNum\":2,\"limitMessageMin\":10,\"limitPeriodMin\":60}"));
        }
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Flow.nextStarted();
        Invitations invitations = new Invitations();
        EventBusManager.Instance().register(invitations);
        String annId = onServer(ann, "userId");
        String bobId = onServer(bob, "userId");
        // Counts tasks by sender, receiver and type; types "1" and "2" are checked below.
        String tasks = "select count(id) from MsgTask where myId = ? and objId = ? and type = ?";
        for (int sent = 1; sent <= 4; sent++) {
            // the chat's message-sent service start, for a message to an anchor
            Intent intent = new Intent(app, MsgCoreService.class).putExtra("objAnchorFlag", true)
                    .putExtra("recordInfo", new MsgRecordInfo(annId, bobId));
            // Each start is one sent message, and waiting for the service to stop itself keeps the
            // four messages strictly in order.
            Service service = Robolectric.buildService(MsgCoreService.class, intent).create().startCommand(0, 1).get();
            Flow.waitFor(() -> shadowOf(service).isStoppedBySelf());
            // After the second message a type "1" task must exist before any more messages are
            // sent.
            if (sent == 2) Flow.waitFor(() -> rows(tasks, annId, bobId, "1") == 1);
        }
        // Four messages give exactly one invitation event, not one for each message past the
        // limit.
        Flow.waitFor(() -> invitations.received.size() == 1);
        // Every message is recorded, whatever tasks it caused.
        assertEquals(4, rows("select count(id) from MsgRecord where sendUserId = ? and receiveUserId = ?", annId, bobId));
        assertEquals(1, rows(tasks, annId, bobId, "2"));
        assertEquals(1, rows(tasks, annId, bobId, "1"));
        // Unregistered so later tests do not feed this subscriber.
        EventBusManager.Instance().unregister(invitations);
    }
}
