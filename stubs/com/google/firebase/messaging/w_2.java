// Stand-in for an obfuscated Firebase continuation (not served). Kind 1 is App Check's debug
// exchange: the debug secret goes to the exchange endpoint on the provider's blocking executor.
package com.google.firebase.messaging;

import app.appcheck.AppCheckTokenProvider;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class w_2 implements SuccessContinuation {
    public final Object target;
    public final boolean limitedUse;

    public w_2(Object target, boolean limitedUse, int kind) {
        this.target = target;
        this.limitedUse = limitedUse;
    }

    @Override
    public Task then(Object debugSecret) throws Exception {
        AppCheckTokenProvider provider = (AppCheckTokenProvider) target;
        JSONObject request = new JSONObject();
        request.put("debugToken", debugSecret);
        request.put("limitedUse", limitedUse);
        byte[] body = request.toString().getBytes(StandardCharsets.UTF_8);
        return Tasks.call(provider.blockingExecutor,
                () -> provider.appCheckHelper.exchangeToken(body, 2, provider.backoff));
    }
}
