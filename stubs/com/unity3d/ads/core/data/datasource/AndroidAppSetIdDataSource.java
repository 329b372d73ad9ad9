// Stand-in for Unity Ads' app set id source (not served): a(callback, info) hands the app set id
// info it got from Play services to the waiting callback.
package com.unity3d.ads.core.data.datasource;

import app.appset.AppSetIdCallback;

public class AndroidAppSetIdDataSource {
    public static void a(AppSetIdCallback callback, Object info) {
        callback.onAppSetId(info);
    }
}
