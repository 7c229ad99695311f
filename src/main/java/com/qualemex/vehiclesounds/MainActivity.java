/*
 * Lists the images folder in Firebase Storage, fetches a download URL for each file and fills a
 * grid with them, keyed by file name without ".gif". Each tap on a grid cell stores that key under
 * "selected_vehicle_type" in the "shared_prefs" preferences and opens VehiclesActivity, which
 * reads the key back. The listing runs again on every onResume and on the refresh menu item.
 * onCreate also loads a batch of native ads and only logs them.
 */
package com.qualemex.vehiclesounds;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.qualemex.vehiclesounds.adapters.GridViewAdapter;
import com.qualemex.vehiclesounds.util.CommonStuff;
import com.qualemex.vehiclesounds.util.Constants;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    GridViewAdapter gridViewAdapter;
    int totalFolders = 0;
    String foldersList = "";
    List folderArraylist = new ArrayList();

    GridView gv_vehicles;
    private StorageReference mStorageRef;
    /**
     * Maps each image's base name to its download URL; the grid adapter and the click handler both
     * index into this same map.
     */
    ArrayMap<String, String> imageMap;
    SharedPreferences sharedpreferences;

    /**
     * Built with the activity as context when the instance is created, before onCreate runs.
     */
    private StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Compared case-insensitively, so "True" or "TRUE" in the string resource also turns on
        // test ads.
        if (getString(R.string.is_testing).equalsIgnoreCase("true")){
            StartAppSDK.setTestAdsEnabled(true);
        }

        // Asks for three native ads, with their images downloaded as bitmaps.
        NativeAdPreferences nativeAdPreferences = new NativeAdPreferences()
                .setAdsNumber(3)                // Load 3 Native Ads
                .setAutoBitmapDownload(true)    // Retrieve Images object
                .setPrimaryImageSize(2);
        // The received ads are only written to the log; nothing in this class shows them.
        AdEventListener adEventListener = new AdEventListener(){
            @Override
            public void onReceiveAd(Ad arg0) {
                // Native Ad received
                ArrayList<NativeAdDetails> ads =  startAppNativeAd.getNativeAds(); // get NativeAds list
                // Print all ads details to log
                for(NativeAdDetails ad:ads){
                    Log.d("MyApplication", ad.toString());
                }
            }
            @Override
            public void onFailedToReceiveAd(Ad arg0) {
                Log.e("MyApplication","Error while loading Ad");
            }
        };
        startAppNativeAd.loadAd(nativeAdPreferences, adEventListener);

    } // onCreate.


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Reruns the whole listing and rebuilds the map and adapter from scratch.
            case R.id.refresh_main:
                init();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Because init runs here rather than in onCreate, the grid is relisted each time the
        // activity returns to the front, including when the user comes back from VehiclesActivity.
        init();
    }


    private void init() {
        try {

            // Same preferences file that VehiclesActivity reads, which is how the selected type is
            // handed over.
            sharedpreferences = getSharedPreferences("shared_prefs", MODE_PRIVATE);

            gv_vehicles = findViewById(R.id.gv_vehicles);
            // A fresh map on each call, so entries from an earlier listing never carry over.
            imageMap = new ArrayMap<String, String>();

            // Listing and URL lookups are asynchronous; init returns at once and the grid fills in
            // later on the main thread.
            mStorageRef = FirebaseStorage.getInstance().getReference().child(Constants.FIREBASE_IMAGES_FOLDER_PATH);
            mStorageRef.listAll()
                    .addOnSuccessListener(new OnSuccessListener<ListResult>() {
                        @Override
                        public void onSuccess(ListResult listResult) {
                            // Each file's download URL is requested separately, so entries arrive
                            // one at a time and in no fixed order.
                            for (final StorageReference file : listResult.getItems()) {
                                file.getDownloadUrl()
                                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                // Strips the extension to form the key, so "bus.gif"
                                                // becomes "bus", the folder name VehiclesActivity
                                                // later looks under.
                                                imageMap.put(file.getName().replace(".gif", ""), uri.toString());
                                                Log.d("imageMap.size() : ", String.valueOf(imageMap.size()));
                                            }
                                        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        Log.d("onSuccess", "Need to set adapter");
                                        // Runs once per resolved URL, so the adapter is replaced
                                        // after each file and shows the map as it stands at that
                                        // moment.
                                        gridViewAdapter = new GridViewAdapter(MainActivity.this, imageMap);
                                        gv_vehicles.setAdapter(gridViewAdapter);

                                        gv_vehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                                try {
                                                    Log.d("VehicleTypeClicked", "Position Of Image Clicked : " + position);
                                                    // The tapped position is turned into a key through
                                                    // the map's own index order, so the adapter must
                                                    // present items in that same order.
                                                    Log.d("VehicleTypeClicked", "Image Name : " + imageMap.keyAt(position));

                                                    // Writing data to SharedPreferences
                                                    SharedPreferences.Editor editor1 = sharedpreferences.edit();
                                                    // Wipes every key in the preferences file before
                                                    // writing the new selection.
                                                    editor1.clear();
                                                    editor1.commit();

                                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                                    editor.putString("selected_vehicle_type", imageMap.keyAt(position));
                                                    // commit writes synchronously, so the value is
                                                    // stored before VehiclesActivity starts and reads
                                                    // it.
                                                    editor.commit();

                                                    Intent intent = new Intent(MainActivity.this, VehiclesActivity.class);
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    CommonStuff.showToast(getApplicationContext(), "Something went wrong...!!!\n\nPlease refresh and try again...");
                                                    Log.e("VehicleTypeClicked", "Something went wrong");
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
                        // A failed listing is shown in a toast and printed, and the grid keeps
                        // its previous contents.
                        @Override
                        public void onFailure(Exception e) {
                            CommonStuff.showToast(MainActivity.this, "onFailure in MainActivity-Init\n" + e.getMessage());
                            System.out.println("\n\nonFailure : " + e.getMessage());
                            e.printStackTrace();
                        }
                    });

        } catch (Exception e) {
            // Failures while setting up the listing are only logged; the grid keeps whatever it
            // showed before.
            Log.e("Main-init", "Error : " + e.getMessage());
            e.printStackTrace();
        }
    }

} // MainActivity.
