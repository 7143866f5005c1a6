package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * Opened from the account screen; what it shows lies outside the account and statistics screens.
 */
public class ForumProfileActivity extends AppCompatActivity {
}
