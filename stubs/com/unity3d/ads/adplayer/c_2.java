// Stand-in for an obfuscated Unity Ads helper (not served): two callbacks.
package com.unity3d.ads.adplayer;

public final class c_2 implements com.google.android.gms.tasks.SuccessContinuation, app.storage.EventStore.Query {
    public c_2(int kind) {
    }

    @Override
    public com.google.android.gms.tasks.Task then(Object result) {
        app.result.ExchangeResult exchange = (app.result.ExchangeResult) result;
        long ttlMillis = (long) (Double.parseDouble(exchange.ttl.replace("s", "")) * 1000.0);
        return com.google.android.gms.tasks.Tasks.forResult(
                new com.google.firebase.appcheck.AppCheckToken(exchange.token, System.currentTimeMillis() + ttlMillis));
    }

    // Kind 3: the transport event store's delivery contexts.
    @Override
    public Object apply(android.database.sqlite.SQLiteDatabase database) {
        java.util.ArrayList<app.store.DeliveryContext> contexts = new java.util.ArrayList<>();
        try (android.database.Cursor cursor = database.rawQuery("SELECT backend_name, priority FROM transport_contexts", null)) {
            while (cursor.moveToNext()) {
                contexts.add(new app.store.DeliveryContext(cursor.getString(0), cursor.getInt(1)));
            }
        }
        return contexts;
    }
}
