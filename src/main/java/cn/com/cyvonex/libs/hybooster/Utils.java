package cn.com.cyvonex.libs.hybooster;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Utils {

    private Utils() {
    }

    /**
     * The main process is the one named after the package, read from /proc/<pid>/cmdline.
     */
    public static boolean isMainProcess(Context context) {
        String processName = null;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"))) {
            processName = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // cmdline is NUL-padded with no newline; trim() strips the NULs because they sort below '
        // '. A failed read gives false.
        return processName != null && context.getPackageName().equals(processName.trim());
    }

    /**
     * True when v2 is newer than v1. Segments are compared in order, a missing segment counts as 0,
     * and a letter counts as its two-digit alphabet position ("2b" is 202).
     */
    public static boolean versionCompareLessthan(String v1, String v2) {
        // A null version counts as "0".
        String[] a = (v1 == null ? "0" : v1).split("\\.");
        String[] b = (v2 == null ? "0" : v2).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long n1 = segment(i < a.length ? a[i] : "0");
            long n2 = segment(i < b.length ? b[i] : "0");
            if (n1 != n2) {
                return n1 < n2;
            }
        }
        return false;
    }

    private static long segment(String s) {
        // The leading "1" keeps length and leading zeros significant: "10" is 110 over "9" at 19,
        // "05" is 105 over "5" at 15, and "2b" is 1202. An empty segment ("1..2") is 1, below "0"
        // at 10. Any other character, or more than 18 digits, makes parseLong throw.
        StringBuilder sb = new StringBuilder("1");
        for (char c : s.toCharArray()) {
            sb.append(Character.isLetter(c) ? String.format("%02d", Character.toLowerCase(c) - 'a' + 1) : String.valueOf(c));
        }
        return Long.parseLong(sb.toString());
    }

    /**
     * Lowercase hex MD5 of the file, or "" when it cannot be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking gives the unsigned value, so each byte prints as exactly two digits,
                // e.g. -1 as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getErrorMsg(int code) {
        // An unknown code maps to "".
        switch (code) {
            case Constants.ERROR_CODE_SUCCESS:
                return Constants.ERROR_MESSAGE_SUCCESS;
            case Constants.ERROR_CODE_DOWNLOAD_ERROR:
                return Constants.ERROR_MESSAGE_DOWNLOAD_ERROR;
            case Constants.ERROR_CODE_UNZIP_ERROR:
                return Constants.ERROR_MESSAGE_UNZIP_ERROR;
            case Constants.ERROR_CODE_MD5CHECK_ERROR:
                return Constants.ERROR_MESSAGE_MD5CHECK_ERROR;
            case Constants.ERROR_CODE_CONFIG_MISS_ERROR:
                return Constants.ERROR_MESSAGE_CONFIG_MISS_ERROR;
            case Constants.ERROR_CODE_VERSION_LOW_ERROR:
                return Constants.ERROR_MESSAGE_VERSION_LOW_ERROR;
            case Constants.ERROR_CODE_PATCH_ERROR:
                return Constants.ERROR_MESSAGE_PATCH_ERROR;
            case Constants.ERROR_CODE_PARAMS_ERROR:
                return Constants.ERROR_MESSAGE_PARAMS_ERROR;
            default:
                return "";
        }
    }

    /**
     * fileFlag of a download track: "patch" for a patch package, "full" for a whole package.
     */
    public static String getZipFlag(boolean isPatch) {
        return isPatch ? "patch" : "full";
    }

    /**
     * True when the path, without query and fragment, ends with .html or .htm.
     */
    public static boolean isHtml(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only the path part is checked: "a.html?x=1" and "a.HTM#top" are both true.
        String path = url.substring(0, queryStart(url)).toLowerCase();
        return path.endsWith(".html") || path.endsWith(".htm");
    }

    /**
     * The local file:// URL of an http(s) page or asset, query and fragment kept, or "" when no
     * table maps it. A folder URL maps to its page name, which is then looked up below the folder.
     */
    public static String convertToReal(String url) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return "";
        }
        int cut = queryStart(url);
        String base = url.substring(0, cut);
        String local = HyBooster.convertToLocal(base);
        // A result with no "/" after FILE_SCHEME is a page name inside the folder, not a path: it
        // is looked up again as base + "/" + name, giving "" if that has no entry.
        if (!TextUtils.isEmpty(local) && !local.substring(Constants.FILE_SCHEME.length()).contains("/")) {
            local = HyBooster.convertToLocal(base + "/" + local.substring(Constants.FILE_SCHEME.length()));
        }
        if (TextUtils.isEmpty(local)) {
            return "";
        }
        // A mapping may hold several comma-separated entries; only the first is used.
        return local.split(",")[0] + url.substring(cut);
    }

    private static int queryStart(String url) {
        // Index of the first '?' or '#', whichever comes earlier, else the length: "x.html?a#b"
        // gives 6, "x#a?b" gives 1.
        int cut = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            cut = query;
        }
        if (fragment >= 0 && fragment < cut) {
            cut = fragment;
        }
        return cut;
    }
}
