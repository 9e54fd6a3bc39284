package com.rallarel.textDecorator.textmodule;

import androidx.appcompat.app.AppCompatActivity;

/** Edits a text layer full-screen. */
public class TextDecoratorActivity extends AppCompatActivity {
}
