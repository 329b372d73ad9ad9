// Stand-in for Play services' GoogleApi base class (not served on Maven Central).
package com.google.android.gms.common.api;

public class GoogleApi {
}
