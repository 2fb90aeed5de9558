/*
 * Turns an Android package Signature into a flat SignatureInfo record. The signature bytes are
 * parsed as an X.509 certificate and hashed with MD5Util. The issuer and subject distinguished
 * names are split into common name, organization and country, using one regex per field. Any
 * failure yields null rather than a partial record.
 */
package com.fenbevia.risk.common.util;

import android.content.pm.Signature;

import com.fenbevia.risk.common.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApkUtil {
    /**
     * Plain serializable holder; a name field stays null when its attribute is absent from the
     * distinguished name.
     */
    public static class SignatureInfo implements Serializable {
        public int serialNumber;
        public String signAlgorithm;
        public Date startDate;
        public Date endDate;
        public String certificateHash;
        public String publicKeyMd5;
        public String issuerName;
        public String issuerOrganization;
        public String issuerCountry;
        public String subjectName;
        public String subjectOrganization;
        public String subjectCountry;
    }

    /**
     * Reads the certificate details of an APK signature.
     *
     * @param signature signature of the package
     * @return the parsed details, or null if the certificate cannot be read
     */

    public static SignatureInfo getSignatureInfo(Signature signature) {
        SignatureInfo info = new SignatureInfo();
        byte[] signatureBytes = signature.toByteArray();
        InputStream inputStream = new ByteArrayInputStream(signatureBytes);
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(inputStream);
            // certificateHash is MD5 over the whole encoded certificate, as 32 uppercase hex
            // characters.
            info.certificateHash = MD5Util.encodeBytes(cert.getEncoded());
            // The key's encoded bytes are first turned into an uppercase hex string, and MD5 then
            // runs over that string's bytes, so this differs from an MD5 of the raw key bytes.
            info.publicKeyMd5 = MD5Util.encode(MD5Util.byteToHexString(cert.getPublicKey().getEncoded()));
            info.startDate = cert.getNotBefore();
            info.endDate = cert.getNotAfter();
            info.signAlgorithm = cert.getSigAlgName();
            // intValue keeps only the low 32 bits of the serial, so a longer serial comes out
            // truncated and possibly negative.
            info.serialNumber = cert.getSerialNumber().intValue();
            // RFC1779 gives a comma-separated form such as "CN=Android Debug, O=Android, C=US",
            // from which the helpers below take "Android Debug", "Android" and "US".
            String issuerConcatName = cert.getIssuerX500Principal().getName("RFC1779");
            if (null != issuerConcatName && !issuerConcatName.isEmpty()) {
                info.issuerName = getPrincipalCommonName(issuerConcatName);
                info.issuerOrganization = getPrincipalOrganization(issuerConcatName);
                info.issuerCountry = getPrincipalCountry(issuerConcatName);
            }
            String subjectConcatName = cert.getSubjectX500Principal().getName("RFC1779");
            if (null != issuerConcatName && !issuerConcatName.isEmpty()) {
                info.subjectName = getPrincipalCommonName(subjectConcatName);
                info.subjectOrganization = getPrincipalOrganization(subjectConcatName);
                info.subjectCountry = getPrincipalCountry(subjectConcatName);
            }
            // The finally block still runs after this return, so the stream is closed before the
            // caller gets the record.
            return info;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }
        }
        return null;
    }
    private static String getPrincipalCommonName(String name) {
        return parsePrincipal(name, "CN=([^,]*)");
    }
    private static String getPrincipalOrganization(String name) {
        return parsePrincipal(name, "O=([^,]*)");
    }
    private static String getPrincipalCountry(String name) {
        return parsePrincipal(name, "C=([^,]*)");
    }
    /**
     * Compiles the pattern on each call and returns the text after the first match up to the next
     * comma. It returns null when the key is absent, and "" when the key is present with an empty
     * value.
     */
    private static String parsePrincipal(String name, String pattern) {
        final Matcher matcher = Pattern.compile(pattern).matcher(name);
        return matcher.find() ? matcher.group(1) : null;
    }
}
