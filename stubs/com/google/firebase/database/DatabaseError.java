/* Stand-in for the Firebase Realtime Database: a failed read. */
package com.google.firebase.database;

public class DatabaseError {
}
