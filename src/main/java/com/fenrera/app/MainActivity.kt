package com.fenrera.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The launcher: its layout holds WalletFragment, which does the rest. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
