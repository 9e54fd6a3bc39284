package com.rallarel.textDecorator;

import androidx.appcompat.app.AppCompatActivity;

/** Picks a colour from the card picture. */
public class PickColorFromImageActivity extends AppCompatActivity {
}
