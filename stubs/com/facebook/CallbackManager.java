// Stand-in for the Facebook Android SDK's com.facebook.CallbackManager, which routes activity
// results back to the SDK's dialogs. The stand-in's login and dialogs start no activity: they
// hand their result straight to their callbacks, so no activity result is ever Facebook's here
// and onActivityResult always answers false (not handled).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
