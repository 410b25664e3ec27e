/*
 * Runs a tap counter that counts down from one million, keeps its progress in the "main"
 * preferences, and gates progress behind ads and a tap-rate check. onCreate sets up the ads,
 * restores saved state through load() and attaches the tap handlers. Once state is loaded and an
 * email is stored, each image tap raises clicked, then calls save() and updateUI(). updateUI
 * derives the remaining count, writes the email to Firebase lists at fixed milestones, and at zero
 * calls youreDone, which records the payout and resets through restart. Blocks are stored as
 * future timestamps in blocked and botted, and load() checks them on every start.
 */
package lanberen.clickandearn;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {

    private SharedPreferences prefs;
    /**
     * clicked counts taps and ads counts completed rewarded videos; both are persisted by save()
     * and combined in updateUI.
     */
    private int clicked,ads,adsClicked;
    private ImageView imageView;
    private TextView tvCounter,tvTired;
    /**
     * loaded turns true only after load() has read the preferences, so taps do nothing until then;
     * watched is true only from a completed rewarded video until the next updateUI call.
     */
    private boolean loaded,watched,ad;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private AdView mAdView;
    private boolean testMode=false;
    /**
     * blocked, botted and clickbot hold epoch-millisecond deadlines; bonusTime enables a double
     * step in the tap handler while the current time has not passed it.
     */
    private long bonusTime,blocked,botted,clickbot;
    /**
     * Counts taps inside the current three-second window opened by checkBot; going above 50
     * triggers the bot block.
     */
    private int clickbotCount;
    private String inter="INTERSTITIAL_ZONE_ID";

    private String rew="REWARDED_ZONE_ID";
    private String unityGameID="UNITY_GAME_ID";
    private String placementId = "rewardedVideo";
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference reference= database.getReference("Payout");//Where payout is completed
    DatabaseReference reference600= database.getReference("600k");//Email, when this stage is completed
    DatabaseReference reference200= database.getReference("200k");//Email, when this stage is completed
    DatabaseReference reference750= database.getReference("750k");//Email, when this stage is completed
    DatabaseReference reference350= database.getReference("350k");//Email, when this stage is completed
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item opens the email screen, whichever item it is.
        startActivity(new Intent(MainActivity.this,withdraw.class));
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This is the same preferences file the withdraw screen writes the email into, so an
        // address saved there is read here.
        prefs=getSharedPreferences("main",MODE_PRIVATE);
        loaded=false;
        tvCounter=findViewById(R.id.tvCount);
        imageView=findViewById(R.id.image);
        tvTired=findViewById(R.id.tvTired);
        checkInternet();
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mAdView=findViewById(R.id.adView);
        // Setting the window end to now means the first tap finds it expired and opens a fresh
        // window through checkBot.
        clickbot=System.currentTimeMillis();
        loadBanner();
        watched=false;
        load();
        loadRewardedVideoAd();
        loadInter();
        // The startup flag defaults to true, so on first run save() writes the zeroed counters and
        // clears the flag.
        if (prefs.getBoolean("startup",true)){
            save();
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An expired window is reset to zero and ends 3000 ms from now; taps inside it
                // only add to the count. The resetting tap itself is not counted, so 52 taps
                // within three seconds push the count to 51 and block the user.
                if(clickbot<System.currentTimeMillis()){
                    checkBot();
                }else {
                    clickbotCount++;
                }
                if (clickbotCount>50){
                    showBotMessage();
                }

                // Requests a new interstitial whenever none is ready, so one is likely loaded by
                // the time the break dialog asks for it.
                if (!mInterstitialAd.isLoaded()){
                    loadInter();
                }
                if (loaded){
                    if(prefs.getString("email","").equals("")){
                        showEmailMessage();
                    }else {
                        // During the bonus, an even count steps by two, for example 10 to 12. An
                        // odd count steps once to even, for example 11 to 12, and after that it
                        // keeps stepping by two.
                        if (System.currentTimeMillis()<=bonusTime && clicked%2==0){
                            clicked=clicked+2;
                        }else{
                            clicked++;
                        }
                        // Every multiple of 152 opens the break dialog. Since 152 is even, the
                        // bonus double step still lands on these values.
                        if (clicked%152==0){
                            showAdsClickedMessage();
                        }
                        // The count is persisted on every tap, before updateUI can reach zero and
                        // reset it.
                        save();
                        updateUI();
                    }
                }
            }
        });

        tvTired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label offers a rewarded video whenever one has loaded, and completing it
                // credits the user in onRewardedVideoCompleted.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }else {
                    makeToast("Failed to load ad!");
                }
            }
        });

    }

    private void checkBot() {
        clickbot=System.currentTimeMillis()+3000;
        clickbotCount=0;
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());
    }

    public void loadInter(){
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }


    private void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void load() {
        try {
            checkInternet();
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            final String version= packageInfo.versionName;
            // The listener stays attached, so a later change to the stored version also prompts
            // while the screen is open. Both values are compared as floats, so "1.2" against "1.3"
            // shows the update dialog, whose Ok button closes the activity.
            database.getReference("Version").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    String onlineVersion=dataSnapshot.getValue().toString();
                    if (Float.parseFloat(version)<Float.parseFloat(onlineVersion)){
                        showUpdateMessage();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // loaded becomes true only if every read succeeds; if a read throws, only a toast appears
        // and taps stay ignored.
        try {
            clicked=prefs.getInt("clicked",0);//number of clicks
            ads=prefs.getInt("ads",0);//number of ads watched
            adsClicked=prefs.getInt("adsclicked",0);
            blocked=prefs.getLong("blocked",0);
            botted=prefs.getLong("botted",0);
            loaded=true;
            updateUI();
        }catch (Exception e){
            makeToast("Error on startup! Please restart");
        }
        // A deadline still in the future means the user is blocked, and the dialog's Ok button
        // closes the screen. Calling save() here writes the same deadlines back unchanged.
        if (blocked>System.currentTimeMillis()){
            showBannedMessage();
            save();
        }
        if (botted>System.currentTimeMillis()){
            showBottedMessage();
            save();
        }
    }

    private void showUpdateMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please update the app to keep using it!");
        builder.setTitle("New version available");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showBotMessage() {
        // The deadline is saved right away, so restarting the app still hits the botted check in
        // load() until it passes.
        botted=System.currentTimeMillis()+21600000;//Six hours
        save();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Using bots is illegal. Your account has been blocked for 6 hours!");
        builder.setTitle("Warning!");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showBlockMessage() {
        // Triggered by an interstitial click from the break dialog; the saved deadline is what
        // load() compares on the next start.
        blocked=System.currentTimeMillis()+21600000;//Six hours
        save();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Clicking on ads to many times is illegal. Your account has been blocked for 6 hours!");
        builder.setTitle("Warning!");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Unlike showBlockMessage, this only displays the notice and does not move the deadline.
     */
    private void showBannedMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Clicking on ads to many times is illegal. Your account has been blocked for 6 hours!");
        builder.setTitle("Blocked!");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showBottedMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Using bots is illegal. Your account has been blocked for 6 hours!");
        builder.setTitle("Blocked!");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showAdsClickedMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please watch an ad to continue clicking!");
        builder.setTitle("Time for a break");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Because 1520 equals ten times 152, every tenth break, for example at
                        // 1520, uses a rewarded video, while counts such as 304 use an
                        // interstitial. If no rewarded video is loaded, the dialog simply closes.
                        if (clicked%1520==0){ //Every 1520 clicks a rewarded video, otherwise an interstitial
                            if (mRewardedVideoAd.isLoaded()) {
                                mRewardedVideoAd.show();
                            }
                        }else {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                // The listener is attached after show(); a click on the
                                // interstitial sets the six-hour block.
                                mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClicked() {
                                        showBlockMessage();
                                        save();
                                    }
                                });
                            } else {
                                makeToast("Failed to laod ad!");
                            }
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    private void showEmailMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please set your Paypal email adress in the profile section and come back!");
        builder.setTitle("Set Paypal Email");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showCongratsMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You will receive your payout shortly!");
        builder.setTitle("Congrats");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void save() {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("clicked",clicked);
        editor.putInt("ads",ads);
        editor.putBoolean("startup",false);
        editor.putBoolean("personalized",ad);
        editor.putInt("adsclicked",adsClicked);
        editor.putLong("blocked",blocked);
        editor.putLong("botted",botted);
        editor.commit();
    }

    private void updateUI() {
        // These are remaining-count values, not click counts; each is checked against the
        // remaining figure computed below.
        int login1,login2,login3,login4;//Counter values at which the email is written to firebase
        login1=600000+4;
        login2=200000+8;
        login3=750000+28;
        login4=350000+16;
        // For example, clicked 1000 and ads 2 give 1,000,000 − (1000 + 1000) = 998,000.
        int remaining=1000000-(clicked+(ads*500));//each watched ad counts as 500 clicks
        // Each multiple of 50 in the remaining count reloads the banner and rechecks connectivity.
        if (remaining%50==0){
            loadBanner();
            checkInternet();
        }
        // && binds tighter than ||. A tap that hits the value exactly writes the email. A 500-step
        // from a video can jump over it: remaining goes from 600,300 to 599,800, skipping 600,004,
        // but with watched set, 599,800 falls in [599,504, 600,003], so the email is still
        // written.
        if (remaining==login1 || watched && remaining<login1 && remaining>=(login1-500)){
            writeFirebase(0);
        }
        if (remaining==login2 || watched && remaining<login2 && remaining>=(login2-500)){
            writeFirebase(1);
        }
        if (remaining==login3 || watched && remaining<login3 && remaining>=(login3-500)){
            writeFirebase(2);
        }
        if (remaining==login4 || watched && remaining<login4 && remaining>=(login4-500)){
            writeFirebase(3);
        }
        // At or below zero, the counter shows 0 and the payout path runs.
        if(remaining<=0){
            tvCounter.setText("0");
            youreDone();
        }else {
            tvCounter.setText(""+remaining);
        }
        // Clearing the flag limits the 500-wide milestone window to the first update after a
        // video.
        watched=false;
    }

    private void checkInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only mobile and Wi-Fi are checked. When neither is connected, a toast appears and the
        // activity closes once the two-second timer ends.
        if (!(mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED || wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            makeToast("Please check your internet connection");
            new CountDownTimer(2000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    finish();
                }
            }.start();
        }
    }

    /**
     * The argument values 0 to 3 map to the 600k, 200k, 750k and 350k lists, matching login1 to
     * login4. push() creates a new child key, so repeated hits append entries. An empty email
     * writes nothing.
     */
    private void writeFirebase(int i) {
        String email=prefs.getString("email","");
        if (!email.equals("")){
            if (i==0){
                reference600.push().setValue(email);
            }else if (i==1){
                reference200.push().setValue(email);
            }else if (i==2){
                reference750.push().setValue(email);
            }else if (i==3){
                reference350.push().setValue(email);
            }
        }

    }

    /**
     * Without an email, a dialog appears and the counter stays at 0. With one, the email is
     * appended to the Payout list, the counters are reset, and the zeros are saved.
     */
    private void youreDone() {
        String email=prefs.getString("email","");
        if (email.equals("")){
            showEmailMessage();
        }else {
            reference.push().setValue(email);
            showCongratsMessage();
            restart();
            save();
        }
    }

    /**
     * restart does not save by itself; youreDone calls save() right after it so the zeroed
     * counters persist. The nested updateUI then shows 1,000,000.
     */
    private void restart() {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("done",false);
        editor.commit();
        clicked=0;
        ads=0;
        updateUI();
    }



    /**
     * Reloading on close and on failure keeps a rewarded video queued for the next break or label
     * tap.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoCompleted() {
        // updateUI counts each completed video as 500 clicks, and watched lets that update catch
        // milestones skipped by the jump.
        ads++;
        watched=true;
        save();
        updateUI();
        loadRewardedVideoAd();
    }
}
