/*
 * Stand-in for Google's services client (com.google.android.gms.common.api.GoogleApiClient),
 * which no registry here serves: the handle that the sign-in helper gives out and the game
 * services calls take. It connects to nothing.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
