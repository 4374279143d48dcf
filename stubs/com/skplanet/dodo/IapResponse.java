// Stand-in for ONE store's IAP response (com.skplanet.dodo.IapResponse): the JSON text the store
// answers a payment request with (shape: see IapPlugin).
package com.skplanet.dodo;

public class IapResponse {
    private final String mContent;

    IapResponse(String content) {
        mContent = content;
    }

    public String getContentToString() {
        return mContent;
    }
}
