package com.fenriro.sdk.effect_player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the face-AR SDK's loaded effect (see README "Stand-ins"). There is no script engine:
 * each JS call is kept, in order, as "name(args)", so a run can show what the app asked of it.
 */
public class Effect {
    private final List<String> calls = new ArrayList<>();

    public synchronized void callJsMethod(String method, String params) {
        calls.add(method + "(" + params + ")");
    }

    /** The JS calls received so far, oldest first. */
    public synchronized List<String> getCalls() {
        return Collections.unmodifiableList(new ArrayList<>(calls));
    }
}
