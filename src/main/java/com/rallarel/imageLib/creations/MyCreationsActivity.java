package com.rallarel.imageLib.creations;

import androidx.appcompat.app.AppCompatActivity;

/** The saved creations. */
public class MyCreationsActivity extends AppCompatActivity {
}
