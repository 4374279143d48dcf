package com.galtenor.lbsdk.reflect.mirror.content;

import android.os.Bundle;

import com.galtenor.lbsdk.reflect.MethodRef;
import com.galtenor.lbsdk.reflect.RefClass;
import com.galtenor.lbsdk.reflect.RefMethod;

/**
 * Mirror of android.content.IContentProvider, the provider that ContentProviderClient wraps
 * (its mContentProvider). Only call(String, String, Bundle) is bound; platforms whose call takes
 * other arguments leave it null.
 */
public class ContentProviderRef {

    public static Class contentProviderClass = RefClass.load(ContentProviderRef.class, "android.content.IContentProvider");

    @RefMethod(name = "call", params = {String.class, String.class, Bundle.class})
    public static MethodRef<Bundle> call;
}
