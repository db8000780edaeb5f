/*
 * Base checked exception for failed server exchanges. It carries a resource path, a resource
 * state, an error message and a debug message. getMessage combines only the path, the state and
 * the debug text; errorMessage is reachable only through its getter. Subclasses put their own
 * phrase in front of this text.
 */
package com.hello.tutor_ko.net.exception;

public class NetException extends Exception {
    protected String resourcePath;
    protected String resourceState;
    protected String errorMessage;
    protected String debugMessage;

    public NetException(String resourcePath, String resourceState, String errorMessage, String debugMessage){
        this.resourcePath = resourcePath;
        this.resourceState = resourceState;
        this.errorMessage = errorMessage;
        this.debugMessage = debugMessage;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public String getResourceState() {
        return resourceState;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String getMessage() {
        // Example: path "/users", state "404" and debug "not found" give "/users(404): not found".
        return resourcePath + "("+ resourceState +"): " + debugMessage;
    }
}
