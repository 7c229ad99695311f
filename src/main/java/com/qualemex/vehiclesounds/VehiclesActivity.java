/*
 * Plays the sound of a vehicle chosen from a grid of images of the type selected in MainActivity,
 * whose name it reads from "selected_vehicle_type" in the shared preferences. init lists the
 * type's images folder and getSounds lists its sounds folder in Firebase Storage, filling
 * Constants.imageMap and Constants.soundMap with download URLs keyed by file name minus its
 * extension. A tap looks up the image key at that position and plays the sound with the same key
 * on one shared MediaPlayer. The expanded card with the picture is shown once the audio is
 * prepared and hidden when it finishes. Every fifth tap shows an interstitial ad first and plays
 * the sound after the ad closes or fails to show.
 */
package com.qualemex.vehiclesounds;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.qualemex.vehiclesounds.adapters.GridViewAdapter;
import com.qualemex.vehiclesounds.util.CommonStuff;
import com.qualemex.vehiclesounds.util.Constants;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VehiclesActivity extends AppCompatActivity {
    GridViewAdapter gridViewAdapter;

    private MediaPlayer mp;
    GridView gv_vehicles;
    ProgressBar pb_loading;

    CardView cv_vehicle;
    ImageView expandedImageView;
    TextView expandedTextView;

    private StorageReference mStorageRef;
    SharedPreferences sharedpreferences;
    /**
     * Counts taps since the last init; it decides when an interstitial is shown instead of playing
     * at once.
     */
    private int clickCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicles);

        Log.d("Vehicles-onCreate", "Inside onCreate");

        if (getString(R.string.is_testing).equalsIgnoreCase("true")){
            StartAppSDK.setTestAdsEnabled(true);
        }

        init();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vehicles, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh_vehicles:
                // init only starts asynchronous listings and returns, so the progress bar is
                // hidden again almost immediately.
                pb_loading.setVisibility(View.VISIBLE);
                init();
                pb_loading.setVisibility(View.INVISIBLE);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume(){
        super.onResume();
        Log.d("Vehicles-onResume", "Inside onResume");
    }


    private void init() {
        try{

            Log.d("Vehicles-init", "Inside init");

            // Resetting here means a refresh restarts the ad cadence, so the next ad comes on the
            // fifth tap after the refresh.
            clickCounter = 0;
            // Only logs the value left from an earlier screen; neither branch changes any state.
            if(Constants.selectedVehicleType != null && Constants.selectedVehicleType.trim().length() >= 0) {
                Log.d("Vehicles-init", "(Before SP) Constants.selectedVehicleType : " + Constants.selectedVehicleType);
            } else {
                Log.d("Vehicles-init", "(Before SP) Constants.selectedVehicleType is null or blank");
            }

            sharedpreferences = getSharedPreferences("shared_prefs", MODE_PRIVATE);
            // Reads the key MainActivity committed on the tap. If none is stored this is null,
            // capitalize then throws, and the outer catch shows a toast and skips the rest of
            // init.
            Constants.selectedVehicleType = sharedpreferences.getString("selected_vehicle_type", null);

            // Capitalizes each word, then turns underscores into spaces: "fire_truck" becomes
            // "Fire_Truck" and then "Fire Truck" in the title.
            getSupportActionBar().setTitle(getString(R.string.app_name) + " - " + capitalize(Constants.selectedVehicleType).replaceAll("_", " "));

            Log.d("Vehicles-init", "(Before SP) Constants.selectedVehicleType : " + Constants.selectedVehicleType);

            // The sound listing's callbacks run on the main thread only after init returns. They
            // therefore fill the soundMap created a few lines below, not an older one.
            getSounds();

            Log.d("Vehicles-Init", "selectedVehicleType : " + Constants.selectedVehicleType);

            pb_loading = findViewById(R.id.pb_loading);

            cv_vehicle = findViewById(R.id.cv_vehicle);
            expandedImageView = findViewById(R.id.expanded_image);
            expandedTextView = findViewById(R.id.expanded_text);

            // The player must exist before any tap handler, onPause or onDestroy touches it. A
            // refresh keeps the same player; playSound resets it before each sound.
            if (mp == null) {
                mp = new MediaPlayer();
            }

            gv_vehicles = findViewById(R.id.gv_vehicles);
            // Both maps live in Constants rather than in this activity, and each init replaces
            // them with empty ones.
            Constants.imageMap = new ArrayMap<String, String>();
            Constants.soundMap = new ArrayMap<String, String>();

            // Set a click listener that simply hides the expanded image
            cv_vehicle.setOnClickListener( view -> {
                cv_vehicle.setVisibility(View.INVISIBLE);
                gv_vehicles.setVisibility(View.VISIBLE);
                pb_loading.setVisibility(View.INVISIBLE);
                if (mp.isPlaying()) {
                    mp.stop();
                }
            });

            // Lists images under the selected type's subfolder, for example the images folder path
            // plus "/bus".
            mStorageRef = FirebaseStorage.getInstance().getReference().child(Constants.FIREBASE_IMAGES_FOLDER_PATH + "/" + Constants.selectedVehicleType);
            mStorageRef.listAll()
                    .addOnSuccessListener(new OnSuccessListener<ListResult>() {
                        @Override
                        public void onSuccess(ListResult listResult) {
                            for (final StorageReference file : listResult.getItems()) {
                                file.getDownloadUrl()
                                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                // The ".gif" suffix is dropped, so the key matches
                                                // the sound key made from the same base name with
                                                // ".mp3".
                                                Constants.imageMap.put(file.getName().replace(".gif", ""), uri.toString());
                                                Log.d("imageMap.size() : ", String.valueOf(Constants.imageMap.size()));
                                            }
                                        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        Log.d("onSuccess", "Need to set adapter");
                                        // Rebuilt after each URL arrives, so the grid grows as the
                                        // lookups complete.
                                        gridViewAdapter = new GridViewAdapter(VehiclesActivity.this, Constants.imageMap);
                                        gv_vehicles.setAdapter(gridViewAdapter);

                                        gv_vehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                                try {
                                                    Log.d("VehicleClicked", "Position Of Image Clicked : " + position);
                                                    Log.d("VehicleClicked", "Image Name : " + Constants.imageMap.keyAt(position));

                                                    clickCounter++;
                                                    Log.d("VehicleClicked", "clickCounter : " + clickCounter);

                                                    // Taps 5, 10, 15 and so on show an ad; every other
                                                    // tap plays the sound directly.
                                                    if(clickCounter % 5 == 0){
                                                        showStartAppInterstitialAd(position);
                                                    } else {
                                                        playSound(position);
                                                    }
                                                } catch (Exception e) {
                                                    CommonStuff.showToast(getApplicationContext(), "Something went wrong...!!!\n\nPlease refresh and try again...");
                                                    Log.e("VehicleClicked", "Something went wrong");
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }
                                });
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            CommonStuff.showToast(VehiclesActivity.this, "onFailure in VehiclesActivity-Init\n" + e.getMessage());
                            Log.e("Vehicles-onFailure", "Error : " + e.getMessage());
                            e.printStackTrace();
                        }
                    });

        }catch(Exception e){
            CommonStuff.showToast(VehiclesActivity.this, "Error in VehiclesActivity-Init\n" + e.getMessage());
            Log.e("Vehicles-Init", "Error : " + e.getMessage());
            e.printStackTrace();
        }
    } // init.


    @Override
    protected void onPause() {
        Log.d("Vehicles-onPause", "Inside onPause");

        // Stops playback but keeps the player, so it can still be used when the activity resumes.
        if (mp.isPlaying()) {
            mp.stop();
        }
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        Log.d("Vehicles-onDestroy", "Inside onDestroy");

        if (mp.isPlaying()) {
            mp.stop();
        }
        // After release the player can no longer be used, which is why this comes last, after any
        // stop.
        mp.release();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        Log.d("Vehicles-onBackPressed", "Inside onBackPressed");

        // Back first closes the expanded card if it is open. Only a second back, with the grid
        // showing, lets the ad SDK handle the press and closes the activity.
        if(cv_vehicle.getVisibility() == View.VISIBLE) {
            cv_vehicle.setVisibility(View.INVISIBLE);
            gv_vehicles.setVisibility(View.VISIBLE);
            pb_loading.setVisibility(View.INVISIBLE);
            if (mp.isPlaying()) {
                mp.stop();
            }
        } else {
            if (mp.isPlaying()) {
                mp.stop();
            }
            StartAppAd.onBackPressed(this);
            finish();
        }
    } // onBackPressed.


    private void getSounds(){
        try{
            // Lists the sounds subfolder for the same selected type that init uses for images.
            mStorageRef = FirebaseStorage.getInstance().getReference().child(Constants.FIREBASE_SOUNDS_FOLDER_PATH + "/" + Constants.selectedVehicleType);

            Log.d("Vehicles-getSounds", "mStorageRef : " + mStorageRef);

            mStorageRef.listAll()
                    .addOnSuccessListener(new OnSuccessListener<ListResult>() {
                        @Override
                        public void onSuccess(ListResult listResult) {

                            Log.d("Vehicles-getSounds", "listResult.getItems().size() : " + listResult.getItems().size());

                            for (final StorageReference file : listResult.getItems()) {

                                Log.d("Vehicles-getSounds", "file : " + file);

                                file.getDownloadUrl()
                                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                Log.d("Vehicles-getSounds", "uri : " + uri);
                                                // "bus_horn.mp3" is stored as "bus_horn", pairing it
                                                // with the image "bus_horn.gif" in imageMap.
                                                Constants.soundMap.put(file.getName().replace(".mp3", ""), uri.toString());
                                                Log.d("Vehicles-getSounds", "soundMap.size() : " + Constants.soundMap.size());
                                                Log.d("Vehicles-getSounds", "soundMap : " + Constants.soundMap);
                                            }
                                        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        Log.d("onSuccess", "Got sounds");
                                    }
                                });
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            CommonStuff.showToast(getApplicationContext(),"Error in Vehicles-onFailure\n" + e.getMessage());
                            Log.e("Vehicles-onFailure", "Error : " + e.getMessage());
                            e.printStackTrace();
                        }
                    });
        }catch(Exception e){
            CommonStuff.showToast(getApplicationContext(),"Error in Vehicles-getSounds\n" + e.getMessage());
            Log.e("Vehicles-getSounds", "Error : " + e.getMessage());
            e.printStackTrace();
        }
    } // getSounds.


    private void playSound(final int position) {
        try {
            Log.d("Vehicles-playSound", "Constants.imageMap.size() : " + Constants.imageMap.size());
            Log.d("Vehicles-playSound", "Constants.soundMap.size() : " + Constants.soundMap.size());

            // The grid stays hidden with the progress bar showing while the stream is fetched and
            // prepared.
            gv_vehicles.setVisibility(View.INVISIBLE);
            pb_loading.setVisibility(View.VISIBLE);

            // Position indexes imageMap, not soundMap; the sound is found by name, so both maps
            // may hold items in different orders.
            String vehicleName = Constants.imageMap.keyAt(position);

            // Null when no sound file shares the image's base name, or when the sound listing has
            // not delivered that entry yet.
            String soundPath = Constants.soundMap.get(vehicleName);
            Log.d("Vehicles-playSound", "soundPath for vehicle (" + vehicleName + ") : " + soundPath);
            if (mp.isPlaying()) {
                mp.stop();
            }

            try {
                // reset returns the player to its idle state, which setDataSource requires after
                // any earlier playback or error.
                mp.reset();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setDataSource(soundPath);

                // Prepares the network stream without blocking the main thread; playback starts
                // only from the prepared callback.
                mp.prepareAsync();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // The card with the picture is shown only when the audio is ready, so
                        // image and sound appear together.
                        zoomImage(position);
                        player.start();
                    }
                });

                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // When the sound ends the view returns to the grid; the card is not shown
                        // again until the next tap.
                        cv_vehicle.setVisibility(View.INVISIBLE);
                        gv_vehicles.setVisibility(View.VISIBLE);
                        pb_loading.setVisibility(View.INVISIBLE);
                    }
                });

            } catch (IllegalStateException e) {
                CommonStuff.showToast(getApplicationContext(), "Error in Vehicles-playSound-mp\n" + e.getMessage());
                e.printStackTrace();
                gv_vehicles.setVisibility(View.VISIBLE);
                pb_loading.setVisibility(View.INVISIBLE);
            } catch (IOException e) {
                CommonStuff.showToast(getApplicationContext(), "Error in Vehicles-playSound-mp\n" + e.getMessage());
                e.printStackTrace();
                gv_vehicles.setVisibility(View.VISIBLE);
                pb_loading.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            CommonStuff.showToast(getApplicationContext(), "Error in Vehicles-playSound\n" + e.getMessage());
            Log.e("Vehicles-playSound", "Error : " + e.getMessage());
            e.printStackTrace();
            gv_vehicles.setVisibility(View.VISIBLE);
            pb_loading.setVisibility(View.INVISIBLE);
            cv_vehicle.setVisibility(View.INVISIBLE);
        }
    } // playSound.


    private void zoomImage(int position){
        try {
            // Underscores become spaces before capitalizing, which gives the same text as the
            // title logic: "fire_truck" becomes "Fire Truck".
            String vehicleName = capitalize(Constants.imageMap.keyAt(position).replaceAll("_", " "));

            // Loads the image from the URL stored at the same position that was tapped.
            Glide.with(getApplicationContext())
                    .load(Constants.imageMap.valueAt(position))
                    .into(expandedImageView);

            expandedTextView.setText(vehicleName);

            Log.d("Vehicles-zoomImage", "Showing zoomImage cardView");
            cv_vehicle.setVisibility(View.VISIBLE);
            // Raises the card above the grid in drawing order so it covers the cells.
            cv_vehicle.bringToFront();

        } catch (Exception e){
            Log.e("Vehicles-zoomImage", "Error : " + e.getMessage());
            e.printStackTrace();
        }
    }


    //To capitalize first letter of each word in string
    private String capitalize(String capString){
        // Each run of letters is rewritten with its first letter upper case and the rest lower
        // case; other characters pass through unchanged. For example, "FIRE_truck" becomes
        // "Fire_Truck". A null argument makes Pattern.matcher throw.
        StringBuffer capBuffer = new StringBuffer();
        Matcher capMatcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(capString);
        while (capMatcher.find()){
            capMatcher.appendReplacement(capBuffer, capMatcher.group(1).toUpperCase() + capMatcher.group(2).toLowerCase());
        }
        return capMatcher.appendTail(capBuffer).toString();
    } // capitalize.


    private void showStartAppInterstitialAd(int position) {
        try{
            StartAppAd startAppAd = new StartAppAd(this);
            // A new interstitial is made for each fifth tap; the load result is only logged.
            startAppAd.loadAd(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    Log.d("StartAppAd", "loadAd -> onReceiveAd");
                }
                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    Log.d("StartAppAd", "loadAd -> onFailedToReceiveAd");
                }
            });

            // showAd is called right after loadAd without waiting for it, so the sound is played
            // both from adHidden and from adNotDisplayed. That way the tap still plays a sound
            // whether or not an ad appeared.
            startAppAd.showAd(new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    Log.d("StartAppAd", "showAd -> adHidden");
                    playSound(position);
                }
                @Override
                public void adDisplayed(Ad ad) {
                    Log.d("StartAppAd", "showAd -> adDisplayed");
                }
                @Override
                public void adClicked(Ad ad) {
                    Log.d("StartAppAd", "showAd -> adClicked");
                }
                @Override
                public void adNotDisplayed(Ad ad) {
                    Log.d("StartAppAd", "showAd -> adNotDisplayed");
                    playSound(position);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    } // showStartAppInterstitialAd.

} // VehiclesActivity.
