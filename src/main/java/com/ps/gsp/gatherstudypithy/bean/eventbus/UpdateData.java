package com.ps.gsp.gatherstudypithy.bean.eventbus;

/**
 * EventBus event; the message names what to reload.
 */
public class UpdateData {
    private String message;

    public UpdateData(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
