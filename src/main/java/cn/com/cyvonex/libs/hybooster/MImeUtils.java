package cn.com.cyvonex.libs.hybooster;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME types of the files an offline web package holds, by extension.
 */
public final class MImeUtils {
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        // Pairs of extension and type, so the length must stay even or class initialization
        // throws. A repeated extension keeps its last type.
        String[] table = {
                "html", "text/html", "htm", "text/html", "js", "application/javascript",
                "css", "text/css", "json", "application/json", "txt", "text/plain", "xml", "text/xml",
                "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
                "webp", "image/webp", "ico", "image/x-icon", "svg", "image/svg+xml",
                "woff", "font/woff", "woff2", "font/woff2", "ttf", "font/ttf", "otf", "font/otf",
                "eot", "application/vnd.ms-fontobject", "mp3", "audio/mpeg", "wav", "audio/wav",
                "ogg", "audio/ogg", "mp4", "video/mp4", "webm", "video/webm",
        };
        for (int i = 0; i < table.length; i += 2) {
            TYPES.put(table[i], table[i + 1]);
        }
    }

    private MImeUtils() {
    }

    /**
     * null for an unknown extension.
     */
    public static String guessMimeTypeFromExtension(String extension) {
        // Extensions go without the dot ("png", not ".png"). Locale.ROOT lowers the same in every
        // locale, so "HTML" still finds "html" under Turkish case rules.
        return extension == null ? null : TYPES.get(extension.toLowerCase(Locale.ROOT));
    }
}
