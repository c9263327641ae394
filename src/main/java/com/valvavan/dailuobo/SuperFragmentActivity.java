package com.valvavan.dailuobo;

import android.support.v4.app.FragmentActivity;

/**
 * 含 support Fragment 的页面的基类（getSupportFragmentManager）。
 */
public class SuperFragmentActivity extends FragmentActivity {
}
