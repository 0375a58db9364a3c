package com.obbenix.base.pub;

import android.content.Intent;

/**
 * Gets the activity results of the BaseActivity it was added to.
 */
public interface IActivityHook {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
