// Stand-in for Firebase Auth's internal request runner: b holds the backend API.
package com.google.android.gms.internal.firebase_auth_api;

public class i9_2 {
    public final Object b;

    public i9_2(j0_2 api) {
        this.b = api;
    }

    /**
     * Sends an account update. The sign-in backend is not rebuilt: the answer is made here from the
     * request (the user's providers less the deleted ones, the current tokens) and handed to the
     * update step (AppCheckTokenExchanger kind 1).
     */
    public static void v(app.dispatch2.ProfileRequest request, b0_2 result, v0_2 callback, p1_2 user, zzaia token, i9_2 runner) {
        o1_2 providers = new o1_2();
        providers.a.addAll(user.f.a);
        providers.a.removeAll(((o1_2) request.deleteProviders).a);
        a2 response = new a2(providers, token.b, token.a, token.c == null ? 0L : token.c);
        new appcheck.remote.AppCheckTokenExchanger(request, result, callback, user, token, runner).h(response);
    }
}
