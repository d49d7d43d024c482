/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.belsalix.common.views;

public class SignUpGoogleButton {
}
