// Stand-in for Firebase's GenericTypeIndicator (see FirebaseDatabase): names the type that DataSnapshot.getValue
// returns; callers make an anonymous subclass of it.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T>
{
}
