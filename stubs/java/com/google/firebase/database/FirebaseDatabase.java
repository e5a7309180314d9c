// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which cannot be fetched.
// It replaces the hosted database with a JSON tree read from a data file on this machine: the file named by the JVM
// system property "firebase.db.file", by default "stubs/data/firebase-db.json" relative to the working directory.
// The file is read again at each read, so a test can point the property at another file.
package com.google.firebase.database;

public class FirebaseDatabase
{
    private static final FirebaseDatabase sInstance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance()
    {
        return sInstance;
    }

    public DatabaseReference getReference()
    {
        return new DatabaseReference();
    }
}
