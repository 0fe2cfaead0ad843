/*
 * Firebase messaging service subclass with inherited handling only; TAG holds its fully qualified
 * class name.
 */
package com.zalvatra.letters.service;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebasePushService extends FirebaseMessagingService {

    public final static String TAG = "com.zalvatra.letters.service.FirebasePushService";
}
