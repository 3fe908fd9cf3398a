package com.quavoria.core

import android.support.v7.app.AppCompatActivity

/**
 * Common parent of the app's screens. It adds nothing to AppCompatActivity; subclasses override
 * the lifecycle methods they need.
 */
open class BaseActivity : AppCompatActivity()
