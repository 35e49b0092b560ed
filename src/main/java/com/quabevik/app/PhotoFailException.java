/*
 * Checked exception holding only a message; Analytics.sendErrorEvent wraps every error report in
 * it.
 */
package com.quabevik.app;

class PhotoFailException extends Exception{
    public PhotoFailException(String message){
        super(message);
    }
}
