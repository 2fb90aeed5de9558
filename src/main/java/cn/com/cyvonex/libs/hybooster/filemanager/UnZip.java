package cn.com.cyvonex.libs.hybooster.filemanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class UnZip {

    private UnZip() {
    }

    /**
     * Extracts every entry of zip below destDir. False when the zip cannot be read, holds no entry,
     * or an entry would land outside destDir.
     */
    static boolean unzip(File zip, File destDir) {
        int count = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // The trailing separator stops a sibling such as "dest2" passing as inside "dest";
            // canonical paths resolve "../" first.
            String root = destDir.getCanonicalPath() + File.separator;
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // An entry naming destDir itself ("./") also fails, and a rejected entry leaves
                // the entries before it extracted.
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                count++;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are made per file, because a zip need not list directory entries before
                // their files.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Directory entries count, so a zip holding only empty folders returns true.
        return count > 0;
    }
}
