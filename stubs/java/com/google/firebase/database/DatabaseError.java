// Stand-in for Firebase's DatabaseError (see FirebaseDatabase): a read of the data file that failed.
package com.google.firebase.database;

public class DatabaseError
{
    private final String mMessage;

    private DatabaseError(String message)
    {
        mMessage = message;
    }

    public static DatabaseError fromException(Throwable e)
    {
        return new DatabaseError(String.valueOf(e));
    }

    public String getMessage()
    {
        return mMessage;
    }
}
