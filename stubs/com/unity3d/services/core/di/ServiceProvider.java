// Stand-in for Unity Ads' ServiceProvider (not served): x3 hands back the registry it is given.
package com.unity3d.services.core.di;

public class ServiceProvider {
    public static Object x3(ServicesRegistry registry) {
        return registry;
    }
}
