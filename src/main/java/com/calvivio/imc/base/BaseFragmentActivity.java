package com.calvivio.imc.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the forum screens that hold fragments (MainActivity and its tabs).
 */
public class BaseFragmentActivity extends FragmentActivity {
}
