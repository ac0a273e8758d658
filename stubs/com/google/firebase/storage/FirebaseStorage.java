/* Stand-in for Firebase Storage: serves the files of one folder on this machine, set by the system
 * property doashot.storage.dir (default stubs/storage, relative to the working folder). */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("doashot.storage.dir", "stubs/storage")));
    }
}
