/*
 * Empty abstract AppCompatActivity subclass with no fields, methods or overrides.
 */
package br.com.cysarel.biblialib.activity;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

}
