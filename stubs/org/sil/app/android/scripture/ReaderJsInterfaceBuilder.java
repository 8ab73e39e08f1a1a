/*
 * Stand-in for the maker's reader JavaScript interface builder (a library that cannot be had):
 * the object the reader pages reach from JavaScript. Nothing calls members on it.
 */
package org.sil.app.android.scripture;

import app.ui2.JsInterface;

public class ReaderJsInterfaceBuilder implements JsInterface {
}
