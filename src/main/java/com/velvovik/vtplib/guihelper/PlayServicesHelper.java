/*
 * Declares an empty final class with no fields or methods.
 */
package com.velvovik.vtplib.guihelper;

public final class PlayServicesHelper {
}
