/*
 * Adds a WineExplorerFragment to the content view only on a fresh start; after recreation the
 * fragment manager restores the existing one, and adding again would stack a second copy.
 */
package com.soltator.android.wineexplorer.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.soltator.android.wineexplorer.fragments.WineExplorerFragment;

/** Hosts the wine explorer, which the market's last card asks for. */
public class WineExplorerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WineExplorerFragment()).commit();
        }
    }
}
