/*
 * Robolectric tests drive the click screen and the email screen through their views, menus,
 * dialogs and shared preferences. The database and ad objects they touch are small in-memory
 * classes that answer at once. Each test seeds the "main" preferences, launches an activity and
 * taps. It then reads back the shown count, the latest dialog or toast, stored preferences and
 * database paths. A fresh database holding Version "1.0" is built before every test, so no data
 * carries over between tests.
 */
package lanberen.clickandearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Six hours in milliseconds, 6 × 60 × 60 × 1000; the block deadlines are compared against now
     * plus this.
     */
    private static final long SIX_HOURS = 21600000;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the activities read, so values written here before start() become
     * the app's starting state.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);

    /**
     * The database singleton is cleared through reflection so each test starts empty. "1.0" is the
     * version that newerVersionInTheDatabase shows raising no dialog.
     */
    @Before
    public void newDatabaseWithVersion() {
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        FirebaseDatabase.getInstance().getReference("Version").setValue("1.0");
    }

    private MainActivity start() {
        // Starting through the launcher intent also checks that the manifest's launcher entry
        // resolves to MainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private MainActivity startWith(int clicked, String email) {
        // commit() writes synchronously, so the activity built next already sees these values.
        prefs.edit().putInt("clicked", clicked).putString("email", email).commit();
        return start();
    }

    private static String count(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvCount)).getText().toString();
    }

    private static void tap(MainActivity activity) {
        activity.findViewById(R.id.image).performClick();
    }

    /**
     * Returns null when no dialog has been shown or the latest one was dismissed, so tests can
     * assert that nothing is open.
     */
    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static String dialogTitle() {
        AlertDialog dialog = dialog();
        // The title is read through AppCompat's alertTitle view, as AlertDialog offers no getter
        // for it.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets work posted by the button handler run, such as finishing the
        // activity, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The one-element array lets the anonymous listener hand the value out. It is filled before
     * the return because addValueEventListener answers with the current value during the call.
     */
    private static Object stored(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return value[0];
    }

    private static Collection<?> pushed(String path) {
        Object value = stored(path);
        // push() stores entries under generated keys, so the key-to-value map's values are the
        // pushed items; null means nothing was ever pushed there.
        return value == null ? null : ((Map<?, ?>) value).values();
    }

    private static InterstitialAd interstitial(MainActivity activity) {
        // The activity's interstitial is read from its private field, as nothing else exposes it.
        return ReflectionHelpers.getField(activity, "mInterstitialAd");
    }

    private void assertWarnedAndBlockedForSixHours(MainActivity activity, String until) {
        // A 1000 ms tolerance absorbs the time between the app storing the deadline and this
        // check.
        assertEquals(System.currentTimeMillis() + SIX_HOURS, prefs.getLong(until, 0), 1000);
        assertEquals("Warning!", dialogTitle());
        ok();
        assertTrue(activity.isFinishing());

        // A second launch with the deadline still in the future must show the block dialog rather
        // than the game.
        start();
        assertEquals("Blocked!", dialogTitle());
    }

    @Test
    public void launcherStartsMainActivityWithTheSavedCount() {
        prefs.edit().putInt("clicked", 10).putInt("ads", 1).commit();
        MainActivity activity = start();
        assertEquals(MainActivity.class.getName(), activity.getIntent().getComponent().getClassName());
        // The count is 1000000 minus clicks minus 500 per watched video: 1000000 − 10 − 500 =
        // 999490.
        assertEquals("999490", count(activity));
        assertTrue(interstitial(activity).isLoaded());
        assertNull(dialog());
    }

    @Test
    public void tapCountsOneClickOnlyWithEmailSaved() {
        MainActivity activity = startWith(0, "");
        tap(activity);
        assertEquals("Set Paypal Email", dialogTitle());
        // Without an email the tap only asks for one; neither the count nor the stored clicks
        // change.
        assertEquals("1000000", count(activity));
        assertEquals(0, prefs.getInt("clicked", -1));

        prefs.edit().putString("email", "me@example.com").commit();
        tap(activity);
        assertEquals("999999", count(activity));
        assertEquals(1, prefs.getInt("clicked", -1));
    }

    @Test
    public void every152ndClickAsksForABreakWhoseOkShowsTheInterstitial() {
        MainActivity activity = startWith(150, "me@example.com");
        // From 150 this tap reaches 151 with no dialog; the next reaches 152 and asks for a break.
        tap(activity);
        assertNull(dialog());
        tap(activity);
        assertEquals("Time for a break", dialogTitle());
        ok();
        assertFalse(interstitial(activity).isLoaded());
    }

    @Test
    public void breakWithNoInterstitialLoadedToastsAndEvery1520thPlaysAVideo() {
        MainActivity activity = startWith(151, "me@example.com");
        tap(activity);
        // Showing the interstitial here uses it up, so the OK on the break dialog finds nothing
        // loaded and falls back to the toast.
        interstitial(activity).show();
        ok();
        assertEquals("Failed to laod ad!", ShadowToast.getTextOfLatestToast());

        // 1519 + 1 = 1520 clicks; OK then plays a video instead, adding 500: 1000000 − 1520 − 500
        // = 997980.
        activity = startWith(1519, "me@example.com");
        tap(activity);
        ok();
        assertEquals(1, prefs.getInt("ads", 0));
        assertEquals("997980", count(activity));
    }

    @Test
    public void clickingTheInterstitialBlocksForSixHours() {
        MainActivity activity = startWith(151, "me@example.com");
        tap(activity);
        ok();
        // The listener the activity registered is pulled from the interstitial and called
        // directly, as a user's click on the ad would be.
        AdListener listener = ReflectionHelpers.getField(interstitial(activity), "listener");
        listener.onAdClicked();
        assertWarnedAndBlockedForSixHours(activity, "blocked");
    }

    @Test
    public void moreThan50TapsInThreeSecondsBlockAsABot() {
        MainActivity activity = startWith(0, "me@example.com");
        for (int i = 0; i < 51; i++) { // the first tap opens the three seconds
            tap(activity);
        }
        assertNull(dialog());
        // The 52nd tap within the window is the first one over the limit of 50.
        tap(activity);
        assertWarnedAndBlockedForSixHours(activity, "botted");
    }

    @Test
    public void tiredTextPlaysAVideoWorth500Clicks() {
        MainActivity activity = startWith(0, "me@example.com");
        activity.findViewById(R.id.tvTired).performClick();
        assertEquals("999500", count(activity));
        assertEquals(1, prefs.getInt("ads", 0));
    }

    @Test
    public void milestonesPushTheEmailByClickOrByAVideoJumpingPastThem() {
        // Clicks start at 399995, so one tap gives 399996 and a shown count of 600004, the count
        // at which "600k" is pushed.
        MainActivity activity = startWith(1000000 - 600004 - 1, "me@example.com");
        assertNull(pushed("600k"));
        tap(activity);
        assertEquals("600004", count(activity));
        assertEquals("[me@example.com]", String.valueOf(pushed("600k")));

        // Clicks start at 799892, so the count is 200100. The video's 500 takes it to 199600, past
        // 200008, so "200k" is pushed. The 750k and 350k marks lie above the starting count and
        // stay empty.
        activity = startWith(1000000 - 200008 - 100, "me@example.com");
        activity.findViewById(R.id.tvTired).performClick();
        assertEquals("[me@example.com]", String.valueOf(pushed("200k")));
        assertNull(pushed("750k"));
        assertNull(pushed("350k"));
    }

    @Test
    public void reachingZeroPaysOutAndStartsAgain() {
        MainActivity activity = startWith(999999, "me@example.com");
        // The millionth click drops the count to zero. This pushes the email to Payout and resets
        // the clicks to 0 and the count to 1000000.
        tap(activity);
        assertEquals("[me@example.com]", String.valueOf(pushed("Payout")));
        assertEquals("Congrats", dialogTitle());
        assertEquals("1000000", count(activity));
        assertEquals(0, prefs.getInt("clicked", -1));
    }

    @Test
    public void newerVersionInTheDatabaseAsksForAnUpdateAndOkCloses() {
        // Before any launch no dialog exists; launching against the matching "1.0" must still show
        // none.
        assertNull(dialogTitle());
        start();
        assertNull(dialogTitle());

        FirebaseDatabase.getInstance().getReference("Version").setValue("1.1");
        MainActivity activity = start();
        assertEquals("New version available", dialogTitle());
        ok();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noConnectionToastsAndClosesAfterTwoSeconds() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device with no mobile network but a connected Wi-Fi must count as online.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse("a Wi-Fi only device starts", start().isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // With both network types disconnected the activity toasts, stays open, and finishes
            // only after a delayed step two seconds later on the main looper.
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity activity = start();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensTheProfileScreen() {
        MainActivity activity = start();
        // The looper is idled so the activity's menu is built before the item is clicked.
        ShadowLooper.idleMainLooper();
        shadowOf(activity).clickMenuItem(R.id.profile);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started intent is resolved through the package manager, so the check holds whether
        // it names the class explicitly or by action.
        assertEquals(withdraw.class.getName(),
                context.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void saveStoresTheEmailPushesANonEmptyOneAndCloses() {
        prefs.edit().putString("email", "old@example.com").commit();
        Activity activity = Robolectric.buildActivity(withdraw.class).setup().get();
        TextView email = activity.findViewById(R.id.etEmail);
        // The email field is filled from the saved preference when the screen opens.
        assertEquals("old@example.com", email.getText().toString());

        email.setText("new@example.com");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("new@example.com", prefs.getString("email", null));
        assertEquals("[new@example.com]", String.valueOf(pushed("Users")));
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(withdraw.class).setup().get();
        ((TextView) activity.findViewById(R.id.etEmail)).setText("");
        activity.findViewById(R.id.btnSave).performClick();
        // An empty email is still saved locally, but it is not pushed, so Users keeps only the one
        // earlier entry.
        assertEquals("", prefs.getString("email", null));
        assertEquals(1, pushed("Users").size());
    }

    @Test
    public void privacyTextOpensThePolicyInABrowser() {
        Activity activity = Robolectric.buildActivity(withdraw.class).setup().get();
        activity.findViewById(R.id.tvPrivacy).performClick();
        // The privacy text starts a VIEW intent for the policy address instead of a screen of the
        // app.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://studio.example/privacy", intent.getDataString());
    }
}
