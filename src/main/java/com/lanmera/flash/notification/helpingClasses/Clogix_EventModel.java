package com.lanmera.flash.notification.helpingClasses;

/**
 * Posted sticky on EventBus by Clogix_messageService when it is destroyed.
 */
public class Clogix_EventModel {

    public final String message;

    public Clogix_EventModel(String message) {
        this.message = message;
    }
}
