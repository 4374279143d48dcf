/*
 * Lets callers use a ContentProviderClient's call method on any API level. From API 17 the public
 * method is used; older clients lack it, so the code reads the client's private mContentProvider
 * field and invokes call on that object through ContentProviderRef. Static fields initialize in
 * order, so compatClass is loaded first, and the static block then binds the field handle by plain
 * reflection only if it is still null.
 */
package com.galtenor.lbsdk.reflect.mirror.content;

import android.content.ContentProviderClient;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import com.galtenor.lbsdk.reflect.RefClass;
import com.galtenor.lbsdk.reflect.FieldRef;
import com.galtenor.lbsdk.reflect.RefField;

import java.lang.reflect.Field;

public class ProviderClientCompat {

    public static Class compatClass = RefClass.load(ProviderClientCompat.class, ContentProviderClient.class);

    @RefField(name = "mContentProvider")
    public static FieldRef<Object> contentProviderField;

    static {
        // bind the field by plain reflection if the mirror loader did not
        if (contentProviderField == null) {
            try {
                Field field = ContentProviderClient.class.getDeclaredField("mContentProvider");
                field.setAccessible(true);
                contentProviderField = new FieldRef<Object>(field);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Bundle call(ContentProviderClient target, final String method, final String arg,
            final Bundle extras) throws RemoteException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return target.call(method, arg, extras);
        } else {
            // older clients have no call(), so go through the wrapped provider
            final Object contentProvider = ProviderClientCompat.contentProviderField
                    .get(target);
            if (contentProvider != null) {
                return ContentProviderRef.call.call(contentProvider, new Object[]{method, arg, extras});
            }
            // A null wrapped provider gives null instead of a Bundle, so callers must accept a
            // null result.
            return null;
        }
    }
}
