/*
 * Fingerprints the app's own signing certificates. start() reads the package's signatures and
 * parses each one as an X.509 certificate. It joins the MD5 encoding of each certificate, each
 * followed by an underscore, hashes that joined string again, and stores a boolean derived from
 * the result under "signatureMatch". The order is the base before(), then the hashing, then the
 * base start().
 */
package com.fenbevia.risk.security.checks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenbevia.risk.cache.CacheManager;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.abstracts.AbstractChecker;
import com.fenbevia.risk.common.util.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureChecker extends AbstractChecker {

    /**
     * Only the signatures are read from the result below; the other flags widen the package query.
     */
    private final int ANALYSIS_FLAGS = PackageManager.GET_ACTIVITIES
            |PackageManager.GET_RECEIVERS
            |PackageManager.GET_SERVICES
            |PackageManager.GET_PROVIDERS
            |PackageManager.GET_SIGNATURES
            |PackageManager.GET_PERMISSIONS
            |PackageManager.GET_CONFIGURATIONS;

    public SignatureChecker(Context context) {
        super(context);
    }

    @Override
    public void initializer() {
        super.initializer();
    }

    @Override
    public void finalizer() {
        super.finalizer();
    }


    @Override
    public void start() throws PackageManager.NameNotFoundException {
        super.before();
        StringBuilder md5sb = new StringBuilder();
        // NameNotFoundException from the package lookup is not caught and propagates out of
        // start().
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), ANALYSIS_FLAGS);
        // A certificate that fails to parse is logged and skipped, so it adds nothing to the
        // joined string; if no certificate parses, the outer hash is taken over an empty string.
        for (int i=0; i<info.signatures.length; i++){
            byte[] x509sign = info.signatures[i].toByteArray();
            InputStream certificateInputStream = new ByteArrayInputStream(x509sign);
            try {
                try {
                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
                    X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(certificateInputStream);
                    byte[] x509encoder = x509Certificate.getEncoded();
                    md5sb.append(MD5Util.encodeBytes(x509encoder) + "_");
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                } finally {
                    // The stream is closed whether or not parsing succeeded; an IOException from
                    // close lands in the outer catch.
                    certificateInputStream.close();
                }
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }
        }
        // Example: two certificates with encodings A and B give the string "A_B_", and the MD5
        // encoding of that string becomes keyMD5.
        String keyMD5 = MD5Util.encodeBytes(md5sb.toString().getBytes());
        CacheManager.INSTANCE(context).putSecurity("signatureMatch", keyMD5.equals(""));
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }
}
