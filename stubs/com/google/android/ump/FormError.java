// Stand-in for the User Messaging Platform consent SDK (not served here), written for this project: only the members the project calls.
package com.google.android.ump;

public class FormError {
}
