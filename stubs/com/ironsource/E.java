// Stand-in for ironSource's E (obfuscated, not served): runs an action.
package com.ironsource;

import app.actions.Action;

public interface E {
    void a(Action action);
}
