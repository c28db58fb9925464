/*
 * Stand-in for the Crashlytics kit of Fabric (no registry serves it): it reports no crashes.
 */
package com.crashlytics.android;

public class Crashlytics {
}
