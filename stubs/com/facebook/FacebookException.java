// Stand-in for the Facebook SDK's FacebookException: the error type of the login and Graph stand-ins.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }
}
