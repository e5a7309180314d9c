// Stand-in for Firebase Cloud Messaging's topic calls (com.google.firebase.messaging), which cannot be fetched.
// Subscribing and unsubscribing only record the topic in a set kept for the life of the process;
// getSubscribedTopics lets tests read it.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging
{
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();
    private static final Set<String> sTopics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance()
    {
        return sInstance;
    }

    public void subscribeToTopic(String topic)
    {
        sTopics.add(topic);
    }

    public void unsubscribeFromTopic(String topic)
    {
        sTopics.remove(topic);
    }

    public static Set<String> getSubscribedTopics()
    {
        synchronized (sTopics)
        {
            return new LinkedHashSet<>(sTopics);
        }
    }
}
