package cn.com.cyvonex.libs.hybooster;

import java.io.File;

import io.sigpipe.jbsdiff.ui.FileUI;

/**
 * bspatch (BSDIFF40, bzip2 blocks): writes newFile from oldFile and patchFile.
 */
public final class PatchUtil {

    private PatchUtil() {
    }

    /**
     * The patch only fits the exact oldFile it was made from; any failure is thrown to the caller.
     */
    public static void patch(String oldFile, String newFile, String patchFile) throws Exception {
        FileUI.patch(new File(oldFile), new File(newFile), new File(patchFile));
    }
}
