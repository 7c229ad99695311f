/*
 * Checks both screens end to end. Before each test, picture and sound files go into a temporary
 * folder, and the property firebase.storage.dir points every storage listing at that folder. Each
 * test then drives MainActivity or VehiclesActivity through Robolectric. It runs the queued
 * main-looper work with idle or idleFor before it checks grids, the shared_prefs file, the static
 * Constants maps, toasts, logs and the player's state.
 */
package com.qualemex.vehiclesounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualemex.vehiclesounds.util.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

/** The jobs of shared/JOBS.md, run through both screens with storage in a temporary folder. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSoundsTest {
    /**
     * Bytes written as every picture file, so that a loaded picture can reach the expanded card in
     * playVehicle.
     */
    private static final byte[] GIF = Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", 0);

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private SharedPreferences prefs;

    @Before
    public void fillStorage() throws Exception {
        // Set again before every test, because failedListing clears it and any listing made while
        // it is unset fails.
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        // The two top-level files are the vehicle types; the three files in images/fire_truck are
        // the vehicles of that type.
        write("images/fire_truck.gif", GIF);
        write("images/sports_car.gif", GIF);
        write("images/fire_truck/ladder_truck.gif", GIF);
        write("images/fire_truck/pumper.gif", GIF);
        write("images/fire_truck/tanker.gif", GIF);
        // Only ladder_truck and pumper get a sound, so tanker is the vehicle with no sound.
        for (String name : new String[] {"ladder_truck", "pumper"}) {
            File sound = write("sounds/fire_truck/" + name + ".mp3", new byte[] {1});
            // Registers a length of 1000 ms and a preparation delay of 10 ms for this file URI,
            // which is the same URI a download URL gives. idleFor(10) then lets playback start,
            // and idleFor(1000) lets it finish.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(sound).toString()),
                    new ShadowMediaPlayer.MediaInfo(1000, 10));
        }
        // The preferences file whose selected_vehicle_type key tells VehiclesActivity which type
        // to show.
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }

    private File write(String path, byte[] data) throws Exception {
        File file = new File(storage.getRoot(), path);
        // Creates nested folders such as images/fire_truck before the file is written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private static void idle() {
        // Storage listeners run on the main looper after the calling code returns, so results
        // reach the screens only after this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the looper clock forward, so delayed work such as the player's preparation can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static GridView grid(android.app.Activity activity) {
        return activity.findViewById(R.id.gv_vehicles);
    }

    private static boolean logged(String tag, String message) {
        // The whole message must match exactly, not just a prefix.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // setupActivity has already taken the activity through create, start and resume; this
        // delivers the listing results that fill the grid.
        idle();
        return main;
    }

    private ActivityController<VehiclesActivity> startVehicles(String type) {
        // commit writes before it returns, so the activity finds the type when it is created.
        prefs.edit().putString("selected_vehicle_type", type).commit();
        // Returns the controller so a test can pause, resume, stop or destroy the activity later.
        ActivityController<VehiclesActivity> controller = Robolectric.buildActivity(VehiclesActivity.class).setup();
        idle();
        return controller;
    }

    private static void tap(VehiclesActivity activity, String vehicle) {
        // The position is the name's index in Constants.imageMap, which is the grid's order
        // because the adapter shows that map by index.
        grid(activity).performItemClick(null, Constants.imageMap.indexOfKey(vehicle), 0);
    }

    private static MediaPlayer player(VehiclesActivity activity) {
        // Reads the private field mp by reflection, so these tests rely on that field name.
        return ReflectionHelpers.getField(activity, "mp");
    }

    private static int visibility(VehiclesActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void browseTypes_oneCellPerPictureKeyedByFileName() {
        MainActivity main = startMain();

        // Only regular files directly inside images count, so the fire_truck folder adds no cell.
        assertEquals(2, grid(main).getAdapter().getCount());
        // Sorted so the check does not depend on the map's own order.
        assertEquals("[fire_truck, sports_car]", main.imageMap.keySet().stream().sorted().collect(Collectors.toList()).toString());
        // The URL is the file URI of the picture in the temporary folder.
        assertTrue(main.imageMap.get("fire_truck").startsWith("file:/"));
        assertTrue(main.imageMap.get("fire_truck").endsWith("/images/fire_truck.gif"));
    }

    @Test
    public void refreshTypes_aRemovedTypeDropsOut() {
        MainActivity main = startMain();
        new File(storage.getRoot(), "images/sports_car.gif").delete();

        // The refresh lists the folder again after sports_car.gif is deleted.
        shadowOf(main).clickMenuItem(R.id.refresh_main);
        idle();

        assertEquals(1, grid(main).getAdapter().getCount());
        assertEquals("fire_truck", main.imageMap.keyAt(0));
    }

    @Test
    public void failedListing_mainKeepsItsGridAndVehiclesShowsAToast() {
        MainActivity main = startMain();
        // With the property cleared, every later listing fails: main keeps its two cells, and the
        // VehiclesActivity started afterwards gets no adapter.
        System.clearProperty("firebase.storage.dir");

        shadowOf(main).clickMenuItem(R.id.refresh_main);
        idle();
        assertEquals(2, grid(main).getAdapter().getCount());

        VehiclesActivity vehicles = startVehicles("fire_truck").get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onFailure in VehiclesActivity-Init"));
        assertNull(grid(vehicles).getAdapter());
    }

    @Test
    public void chooseType_savesOnlyTheTypeAndOpensVehicles() {
        // A stale key shows that choosing a type leaves selected_vehicle_type as the only saved
        // entry.
        prefs.edit().putString("stale", "value").commit();
        MainActivity main = startMain();

        grid(main).performItemClick(null, main.imageMap.indexOfKey("sports_car"), 0);

        Map<String, ?> saved = prefs.getAll();
        assertEquals(1, saved.size());
        assertEquals("sports_car", saved.get("selected_vehicle_type"));
        assertEquals(VehiclesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nativeAds_failedLoadIsLogged() {
        startMain();

        // No native ad can load here, so MainActivity's failure log under the tag MyApplication is
        // what gets checked.
        assertTrue(logged("MyApplication", "Error while loading Ad"));
    }

    @Test
    public void browseVehicles_titleGridAndSounds() {
        VehiclesActivity vehicles = startVehicles("fire_truck").get();

        // The title comes from the saved type: fire_truck becomes Fire Truck.
        assertEquals("Vehicle Sounds - Fire Truck", vehicles.getSupportActionBar().getTitle().toString());
        assertEquals(3, grid(vehicles).getAdapter().getCount());
        // The grid item at a position is the picture URL at the same index of Constants.imageMap.
        assertEquals(Constants.imageMap.valueAt(0), grid(vehicles).getAdapter().getItem(0));
        // There are two sounds for three pictures, because tanker has no sound file.
        assertEquals(2, Constants.soundMap.size());
        assertTrue(Constants.soundMap.get("pumper").endsWith("/sounds/fire_truck/pumper.mp3"));
    }

    @Test
    public void noTypeSaved_initStopsWithAToast() {
        // No type is saved here, so init stops with an error toast before it sets any adapter.
        VehiclesActivity vehicles = Robolectric.setupActivity(VehiclesActivity.class);
        idle();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error in VehiclesActivity-Init"));
        assertNull(grid(vehicles).getAdapter());
    }

    @Test
    public void playVehicle_cardShowsWhilePlayingThenGridReturns() throws Exception {
        VehiclesActivity vehicles = startVehicles("fire_truck").get();

        tap(vehicles, "ladder_truck");
        // Right after the tap, the grid is hidden and the progress bar shows while the player
        // prepares.
        assertEquals(View.INVISIBLE, visibility(vehicles, R.id.gv_vehicles));
        assertEquals(View.VISIBLE, visibility(vehicles, R.id.pb_loading));

        // 10 ms is the preparation delay registered for each sound.
        idleFor(10);
        assertTrue(player(vehicles).isPlaying());
        assertEquals(View.VISIBLE, visibility(vehicles, R.id.cv_vehicle));
        assertEquals("Ladder Truck", ((TextView) vehicles.findViewById(R.id.expanded_text)).getText().toString());
        ImageView picture = vehicles.findViewById(R.id.expanded_image);
        // Glide loads away from the main thread, so this sleeps and idles up to 50 times, about
        // half a second, until the picture arrives.
        for (int i = 0; i < 50 && picture.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(picture.getDrawable());

        // 1000 ms is the registered length, so playback completes, the card hides and the grid
        // returns.
        idleFor(1000);
        assertFalse(player(vehicles).isPlaying());
        assertEquals(View.INVISIBLE, visibility(vehicles, R.id.cv_vehicle));
        assertEquals(View.VISIBLE, visibility(vehicles, R.id.gv_vehicles));
    }

    @Test
    public void vehicleWithNoSound_showsAnErrorAndTheGridReturns() {
        VehiclesActivity vehicles = startVehicles("fire_truck").get();

        // tanker has a picture but no sound file, so its sound lookup fails.
        tap(vehicles, "tanker");

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error in Vehicles-playSound"));
        assertEquals(View.VISIBLE, visibility(vehicles, R.id.gv_vehicles));
        assertEquals(View.INVISIBLE, visibility(vehicles, R.id.pb_loading));
        assertEquals(View.INVISIBLE, visibility(vehicles, R.id.cv_vehicle));
    }

    @Test
    public void everyFifthTap_goesThroughTheAdThenPlays() {
        VehiclesActivity vehicles = startVehicles("fire_truck").get();

        // Four taps on pumper stay below the fifth tap, so no interstitial load is logged.
        for (int i = 0; i < 4; i++) {
            tap(vehicles, "pumper");
        }
        assertFalse(logged("StartAppAd", "loadAd -> onFailedToReceiveAd"));

        // Cleared so the checks below see only what the fifth tap logged.
        ShadowLog.clear();
        tap(vehicles, "ladder_truck");
        // On the fifth tap the ad fails to load and is not displayed, yet the sound still plays
        // after the preparation delay.
        assertTrue(logged("StartAppAd", "loadAd -> onFailedToReceiveAd"));
        assertTrue(logged("StartAppAd", "showAd -> adNotDisplayed"));
        idleFor(10);
        assertTrue(player(vehicles).isPlaying());
        assertEquals("Ladder Truck", ((TextView) vehicles.findViewById(R.id.expanded_text)).getText().toString());
    }

    @Test
    public void closeCard_byTapOrBack_stopsTheSound() {
        VehiclesActivity vehicles = startVehicles("fire_truck").get();
        // Both ways of closing run on the same activity, so the second round also shows that the
        // first close left the screen usable.
        for (boolean byTap : new boolean[] {true, false}) {
            tap(vehicles, "pumper");
            idleFor(10);
            assertTrue(player(vehicles).isPlaying());

            if (byTap) {
                vehicles.findViewById(R.id.cv_vehicle).performClick();
            } else {
                vehicles.onBackPressed();
            }

            assertFalse(player(vehicles).isPlaying());
            assertEquals(View.INVISIBLE, visibility(vehicles, R.id.cv_vehicle));
            assertEquals(View.VISIBLE, visibility(vehicles, R.id.gv_vehicles));
            // Back with the card open closes only the card, not the activity.
            assertFalse(vehicles.isFinishing());
        }
    }

    @Test
    public void leaveVehicles_backClosesAndPauseStopsTheSound() {
        ActivityController<VehiclesActivity> controller = startVehicles("fire_truck");
        VehiclesActivity vehicles = controller.get();
        // Back with no card open finishes the activity.
        vehicles.onBackPressed();
        assertTrue(vehicles.isFinishing());

        controller = startVehicles("fire_truck");
        tap(controller.get(), "pumper");
        idleFor(10);
        // Pausing the activity while the sound plays must stop it.
        controller.pause();
        assertFalse(player(controller.get()).isPlaying());
        controller.stop().destroy();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // A picture deleted while MainActivity is paused drops out of the grid once it resumes and
        // its listing is delivered.
        main.pause();
        new File(storage.getRoot(), "images/sports_car.gif").delete();
        main.resume();
        idle();
        assertEquals(1, grid(main.get()).getAdapter().getCount());
    }

    @Test
    public void refreshVehicles_replacesTheMapsAndRestartsTheTapCount() throws Exception {
        VehiclesActivity vehicles = startVehicles("fire_truck").get();
        // One tap is counted before the refresh.
        tap(vehicles, "pumper");
        // Keeps the old map, so the check can show that the refresh installs a new map rather than
        // refilling the old one.
        ArrayMap<String, String> before = Constants.imageMap;
        // The new picture, rescue, makes four cells after the refresh.
        write("images/fire_truck/rescue.gif", GIF);

        shadowOf(vehicles).clickMenuItem(R.id.refresh_vehicles);
        idle();

        assertEquals(4, grid(vehicles).getAdapter().getCount());
        assertNotSame(before, Constants.imageMap);
        assertEquals(2, Constants.soundMap.size());
        // One tap before the refresh plus these four would make a fifth tap; no ad load shows that
        // the count restarted.
        for (int i = 0; i < 4; i++) {
            tap(vehicles, "pumper");
        }
        assertFalse(logged("StartAppAd", "loadAd -> onFailedToReceiveAd"));

        // A tap on the old grid before the new pictures arrive: a toast, no crash.
        shadowOf(vehicles).clickMenuItem(R.id.refresh_vehicles);
        // No idle between refresh and tap, so the refresh's listeners have not run yet.
        grid(vehicles).performItemClick(null, 0, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Something went wrong"));
    }
}
