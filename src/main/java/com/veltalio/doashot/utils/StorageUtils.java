/*
 * Downloads the penance file named after a storage version from Firebase Storage. It parses the
 * file as a map from id to DataPenance and stores it in preferences through AppUtils.
 * loadPenancesPreference later loads it into Constants. The callback reports true once the data is
 * saved, or false if the download fails.
 */
package com.veltalio.doashot.utils;

import android.app.Activity;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltalio.doashot.callbacks.BooleanCallback;
import com.veltalio.doashot.models.DataPenance;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class StorageUtils {

    public static void downloadPenances(Integer storageVersion, Activity mActivity, BooleanCallback callback) {
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();

        // Create a storage reference from our app
        StorageReference penanceRef = storageRef.child(storageVersion.toString() + ".json");
        // Version 3 reads "3.json". Long.MAX_VALUE removes the size cap, so the whole file is held
        // in memory.
        penanceRef.getBytes(Long.MAX_VALUE).addOnSuccessListener(bytes -> {
            String penances = new String(bytes, StandardCharsets.UTF_8);
            Type type = new TypeToken<HashMap<String, DataPenance>>() {
            }.getType();
            Gson gson = new Gson();
            // If the JSON is malformed, fromJson throws here and the callback is never called.
            AppUtils.savePenancesPreference(mActivity, gson.fromJson(penances, type));

            callback.callback(true);
        }).addOnFailureListener(e -> {
            callback.callback(false);
        });
    }
}
