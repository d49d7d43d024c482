/*
 * Declares a callback with a single method for a dialog's positive button.
 */
package com.belsalix.common.fragments;

public interface DialogClickListener {
	void onPositiveButtonClick();
}
