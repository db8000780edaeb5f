/*
 * Checked exception with no detail; getMessage always returns the same fixed text.
 */
package com.hello.tutor_ko.net.exception;

public class RequestNotInitializedException  extends Exception {
    public RequestNotInitializedException(){
        super();
    }

    @Override
    public String getMessage() {
        return "Request is not given";
    }
}
