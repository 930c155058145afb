/*
 * Stand-in for OkGo 3.x (com.lzy.okgo.https.HttpsUtils): builds the SSL socket factory and trust
 * manager pair that OkHttpClient.Builder.sslSocketFactory(factory, trustManager) takes.
 */
package com.lzy.okgo.https;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {

    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * The no-argument form accepts every server certificate (no certificate pinning or CA check);
     * host names are still verified by OkHttp.
     */
    public static SSLParams getSslSocketFactory() {
        X509TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, null);
            SSLParams params = new SSLParams();
            params.sSLSocketFactory = sslContext.getSocketFactory();
            params.trustManager = trustAll;
            return params;
        } catch (Exception e) {
            throw new IllegalStateException("TLS is not available", e);
        }
    }
}
