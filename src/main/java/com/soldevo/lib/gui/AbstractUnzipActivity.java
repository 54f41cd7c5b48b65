/*
 * An empty Activity subclass that adds no fields or behaviour.
 */
package com.soldevo.lib.gui;

import android.app.Activity;

public class AbstractUnzipActivity extends Activity {
}
