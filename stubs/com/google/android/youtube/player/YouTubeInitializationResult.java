/*
 * Stand-in for the YouTube Android Player API (no registry serves it; it plays through the
 * YouTube app's service, which this device lacks): the results a player start can have.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
