// Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): the root of the JSON tree kept in the data file.
// A single-value read loads the file and calls the listener back on the main looper, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference
{
    static final String FILE_PROPERTY = "firebase.db.file";
    static final String DEFAULT_FILE = "stubs/data/firebase-db.json";

    DatabaseReference()
    {
    }

    public DatabaseReference getRoot()
    {
        return this;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            JsonElement tree;
            try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty(FILE_PROPERTY, DEFAULT_FILE)), StandardCharsets.UTF_8))
            {
                tree = new Gson().fromJson(reader, JsonElement.class);
            }
            catch (Exception e)
            {
                listener.onCancelled(DatabaseError.fromException(e));
                return;
            }
            listener.onDataChange(new DataSnapshot(tree));
        });
    }
}
