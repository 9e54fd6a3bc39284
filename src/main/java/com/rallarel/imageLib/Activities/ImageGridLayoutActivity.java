package com.rallarel.imageLib.Activities;

import androidx.appcompat.app.AppCompatActivity;

/** A grid of images to pick from. */
public class ImageGridLayoutActivity extends AppCompatActivity {
}
