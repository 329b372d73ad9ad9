// Stand-in for Unity Ads' ServicesRegistry (not served).
package com.unity3d.services.core.di;

public class ServicesRegistry {
}
