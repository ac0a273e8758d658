/*
 * Thin wrappers over the Firebase Realtime Database. They write the user's penance list and
 * nickname under users/<uid> and read the storage version number from the utils node. The writes
 * do nothing for a null user. The version read reports its result through a callback.
 */
package com.veltalio.doashot.utils;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.veltalio.doashot.Constants;
import com.veltalio.doashot.callbacks.IntegerCallback;

public class DatabaseUtils {

    /**
     * Replaces the whole penances child with Constants.myPenances instead of merging.
     */
    public static void addUserPenances(FirebaseUser u) {
        if (u == null) return;
        FirebaseDatabase.getInstance().getReference("users/")
                .child(u.getUid()).child("penances").setValue(Constants.myPenances);
    }

    public static void editNickname(FirebaseUser u, String newNickname) {
        if (u == null) return;
        FirebaseDatabase.getInstance().getReference("users/")
                .child(u.getUid()).child("nickname").setValue(newNickname);
    }


    /**
     * Returns the default for a null snapshot or a null value. Otherwise it returns the value's
     * toString().
     */
    public static String getStringValue(DataSnapshot dtSnapshot, String defValue) {
        if (dtSnapshot != null && dtSnapshot.getValue() != null) {
            return dtSnapshot.getValue().toString();
        }
        return defValue;
    }

    /**
     * A stored number such as 3 becomes "3" and then 3. A value that is not an integer string
     * throws NumberFormatException.
     */
    public static Integer getIntValue(DataSnapshot dtSnapshot, String defValue) {
        return Integer.valueOf(getStringValue(dtSnapshot, defValue));
    }

    /**
     * Reads once. A missing storageVersion gives 1 and a cancelled read gives -1, so the callback
     * must handle -1.
     */
    public static void getStorageVersion(final IntegerCallback callback) {
        FirebaseDatabase.getInstance().getReference("utils/").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                callback.callback(DatabaseUtils.getIntValue(dataSnapshot.child("storageVersion"), "1"));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.callback(-1);
            }
        });
    }
}
