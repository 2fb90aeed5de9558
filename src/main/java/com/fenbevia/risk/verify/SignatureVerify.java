/*
 * Builds signature data for outgoing requests. gsc2, and gsch5, which forces the platform to "h5",
 * first read SignatureCfg from ConfigureManager. They return null unless sn is non-zero and the
 * request path starts with one of the configured prefixes. Otherwise the method derives a token
 * from the current time with gr. It also builds a caret-joined context from the package name, a
 * platform/version tag (ca) and device fields (gd), and returns the token and the AES-encrypted
 * context. INSTANCE hands out one shared instance.
 */
package com.fenbevia.risk.verify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.cynevel.stee.STEE;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.abstracts.AbstractVerify;
import com.fenbevia.risk.configure.ConfigureManager;
import com.fenbevia.risk.configure.apply.SignatureCfg;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SignatureVerify extends AbstractVerify {

    private static SignatureVerify signatureVerify;

    /**
     * The first call creates the instance with its context; later calls return that instance and
     * ignore their context argument.
     */
    public static SignatureVerify INSTANCE(Context context){
        if (signatureVerify == null) {
            signatureVerify = new SignatureVerify(context);
        }
        return signatureVerify;
    }

    public SignatureVerify(Context context) {
        super(context);
    }

    @STEE
    @Override
    public void initializer() {
        super.initializer();
    }

    @STEE
    public String fp(Context context) {
        return "";
    }

    @STEE
    @Deprecated
    public String gc(Context context, Map<String, String> params, String r) {

        // params must contain "path"; if it is absent, CheckNull throws NullPointerException.
        String path = params.get("path");
        CheckNull(path);
        // 取path中'?'之后的参数部分
        String parma = "";
        // Only a path with exactly one '?' yields a query part: "a/b?x=1" gives "x=1", while "a/b"
        // or "a?b?c" leave it empty.
        String[] splitArr = path.split("\\?");
        if(splitArr != null &&  splitArr.length == 2){
            parma = splitArr[1];
        }
        CheckNull(context, parma);
        // Example: with r = T, package P and tag V, the result is "^T^P^V^" followed by the output
        // of gd.
        return "^" + r + "^" + context.getPackageName() + "^" + ca(context, params.get("plantform")) + "^" + gd(context);
    }

    @STEE
    @NonNull
    public String[] gsc2(Map<String, String> params) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String path = params.get("path");


        SignatureCfg sc = (SignatureCfg) ConfigureManager.INSTANCE(context).getCfg(SignatureCfg.class);
        // blackUriList is parsed as a JSON array of path prefixes, and the search stops at the
        // first prefix the path starts with; a null path throws here.
        JSONArray jsonArray  = JSON.parseArray(sc.blackUriList);

        boolean inList = false;
        for(int i=0; i<jsonArray.size(); i++){
            if (path.startsWith(jsonArray.getString(i))) {
                inList = true;
                break;
            }
        }
        if (sc.sn == 0 || inList == false){
            return null;
        }

        String[] ret = null;

        //time
        String timestamp = String.format("%s", System.currentTimeMillis() );

        // genrandomtext
        String ra = gr(timestamp);
        // genstringctx
        String ctx = gc(context, params, timestamp);
        // genstringcontext
        String context2str = gsc(context, params, timestamp);

        // All three strings must be non-empty or ret stays null; context2str takes part only in
        // this check.
        if(!TextUtils.isEmpty(ra) && !TextUtils.isEmpty(ctx)
                &&  !TextUtils.isEmpty(context2str)){

            ret = new String[3];

            ret[0] = ra;
            // The encryptor is built for each call with a fixed key and the default IV, so the
            // same ctx always encrypts to the same text.
            AesUtils der = new AesUtils.Builder().setCustomKey("AES_KEY_PLACEHOLDER").build();
            ret[1] =  der.encrypt(ctx);

            ret[2] = ""; // 为空
        }


        return ret;
    }

    @STEE
    @Deprecated
    public String gsc(Context context, Map<String, String> params, String r) {
        String path = params.get("path");
        CheckNull(path);
        // 取path中'?'之后的参数部分
        String parma = "";
        String[] splitArr = path.split("\\?");
        if(splitArr != null &&  splitArr.length == 2){
            parma = splitArr[1];
        }
        CheckNull(context, parma);
        String pk = "pk=" + context.getPackageName();
        String ti = "ti=" + ca(context, params.get("plantform"));
        String fp = "fp=" + gd(context);

        return "url=" + "^" + r + "^" + pk + "^" + ti + "^" + fp;
    }


    @STEE
    public String gd(Context context) {
        StringBuilder sb = new StringBuilder();
        // Output is DEVICE plus "^", then DEVICE, DISPLAY, MODEL and PRODUCT each followed by "_",
        // then a final "^", for example "d^d_x_m_p_^".
        sb.append(Build.DEVICE).append("^");

        try {
            sb.append(Build.DEVICE + "_")
                    .append(Build.DISPLAY + "_")
                    .append(Build.MODEL + "_")
                    .append(Build.PRODUCT + "_").append("^") ;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return sb.toString();
    }

    @STEE
    public String ca(Context context, String plantform) {
        StringBuilder sb = new StringBuilder();
        try {
            // Any failure, including an unknown package, leaves the builder empty and returns "".
            // Otherwise a null platform gives "android/<version>" and any other platform gives
            // "android_<platform>/<version>", for example "android_h5/1.2".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            if (null == plantform) {
                sb.append(String.format("android/%s", versionName));
            }else {
                sb.append(String.format("android_%s/%s", plantform, versionName));
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }


    @STEE
    @Deprecated
    public String  gr(String r){

        // Drops the first 10 characters of r, which keeps the last 3 digits of a 13-digit
        // timestamp; an r shorter than 10 characters throws StringIndexOutOfBoundsException.
        String x = r.substring(10, r.length());

        // Example: x "123" with random digits "457" and "890" gives "457123890", which is returned
        // reversed as "098321754".
        String d = getRandom("1234567890", 3) +  x + getRandom("1234567890", 3);

        return  new StringBuffer(d).reverse().toString();
    }

    @STEE
    public String[] gsch5(Map<String, String> data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Writes into the caller's map before delegating, so the map keeps "plantform" = "h5" and
        // ca produces "android_h5/<version>".
        data.put("plantform", "h5");
        return gsc2(data);
    }
    
    
    /**
     * Gets a random string from the given characters.
     */
    @STEE
    private String getRandom(@Nullable final String sourceChars, final int count) {
        // A null character string gives null instead of throwing.
        return sourceChars == null ? null : getRandom(sourceChars.toCharArray(), count);
    }

    /**
     * Gets a random string from the given characters.
     */
    @STEE
    private String getRandom(@Nullable final char[] source, final int count) {
        // An empty source or a negative count gives null; a count of 0 gives an empty string.
        if (source == null || source.length == 0 || count < 0) {
            return null;
        }

        StringBuilder builder = new StringBuilder(count);
        Random random = new Random();
        int index = 0;
        for (int i = 0; i < count; i++) {
            index = random.nextInt(source.length);
            builder.append(source[index]);
        }

        return builder.toString();
    }

    /**
     * Throws a bare NullPointerException at the first null argument; a call with no arguments does
     * nothing.
     */
    private void CheckNull(Object ...args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                throw new NullPointerException();
            }
        }
    }
}
