package com.daldenia.impact.model;

/**
 * EventBus message between screens; data names what happened, e.g. "gif" or "touch".
 */
public class MyCustomEvent {

    private final String data;

    public MyCustomEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
