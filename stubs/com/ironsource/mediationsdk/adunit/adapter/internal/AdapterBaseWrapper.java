// Stand-in for ironSource's AdapterBaseWrapper (not served).
package com.ironsource.mediationsdk.adunit.adapter.internal;

public class AdapterBaseWrapper {
}
