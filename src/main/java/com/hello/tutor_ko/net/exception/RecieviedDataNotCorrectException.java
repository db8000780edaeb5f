/*
 * NetException subtype whose constructor passes its four arguments straight to the base fields;
 * getMessage adds a fixed prefix to the base text.
 */
package com.hello.tutor_ko.net.exception;

public class RecieviedDataNotCorrectException extends NetException {
    public RecieviedDataNotCorrectException(String rootTag, String tag, String sMsg, String dMsg){
        super( rootTag, tag, sMsg, dMsg);
    }

    public String getMessage(){
        return "Data not write - " + super.getMessage();
    }
}
