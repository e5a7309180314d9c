// Stand-in for Firebase's ValueEventListener (see FirebaseDatabase): receives a read of the JSON tree.
package com.google.firebase.database;

public interface ValueEventListener
{
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
