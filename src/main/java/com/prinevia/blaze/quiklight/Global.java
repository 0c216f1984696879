/*
 * Empty class with no fields or methods.
 */
package com.prinevia.blaze.quiklight;

public class Global {
}
