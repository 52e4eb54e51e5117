/*
 * Stand-in for the Meituan SDK's request signer (served by no registry): there is no signing
 * service to sign for, so the request URI comes back unchanged.
 */
package com.meituan.android.common.candy;

import android.content.Context;

import java.net.URI;

public class CommonCandyInterceptor {

    public void setVersion(CandyVersion version) {
    }

    public URI getRequestSignature(Context context, String method, URI uri, String userAgent,
                                   String encoding, String srcXiid, byte[] content) {
        return uri;
    }
}
