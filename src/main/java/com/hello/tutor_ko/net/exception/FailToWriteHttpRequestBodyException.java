/*
 * Checked exception for a request body that could not be written; getMessage puts a fixed phrase
 * before the given detail.
 */
package com.hello.tutor_ko.net.exception;

public class FailToWriteHttpRequestBodyException extends Exception {
    public FailToWriteHttpRequestBodyException( String dataError ){
        super(dataError);
    }

    public String getMessage(){
        return "Data was not wrote - " + super.getMessage();
    }
}
