// Stand-in for the Facebook SDK login (needs the SDK set up with an app id): a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
}
