/*
 * Finds the five setup-screen views once, when the binding is created. The `!!` on each lookup
 * makes a missing id fail right at inflate, not at first use.
 */
package com.welrebex.totem.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.welrebex.totem.R

/** View binding of res/layout/activity_main.xml, written by hand: no binding generator runs in this build. */
class ActivityMainBinding private constructor(val root: View) {
    val editToken = root.findViewById<EditText>(R.id.edit_token)!!
    val editVideoWallUrl = root.findViewById<EditText>(R.id.edit_video_wall_url)!!
    val btnRotation = root.findViewById<Button>(R.id.btn_rotation)!!
    val btnStart = root.findViewById<Button>(R.id.btn_start)!!
    val versionLabel = root.findViewById<TextView>(R.id.version_label)!!

    companion object {
        /**
         * The layout is inflated with no parent.
         */
        fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null))
    }
}
