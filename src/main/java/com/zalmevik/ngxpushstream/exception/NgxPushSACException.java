/*
 * A checked exception with no message and no fields of its own.
 */
package com.zalmevik.ngxpushstream.exception;

public class NgxPushSACException extends Exception {
}
