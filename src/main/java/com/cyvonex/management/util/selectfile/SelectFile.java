package com.cyvonex.management.util.selectfile;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;

import com.zhihu.matisse.Matisse;

import java.io.File;

/**
 * Takes a photo with the camera or picks images from the gallery (Matisse) for an activity; the
 * result comes back to the callback through a headless fragment. For a photo, extra[0] is the
 * path of the picture.
 */
public class SelectFile {

    public interface CallBack {
        void onResult(int responseCode, Intent data, Object[] extra);
    }

    private static final String TAG = "SelectFile";
    private final FragmentActivity mActivity;

    private SelectFile(FragmentActivity activity) {
        mActivity = activity;
    }

    public static SelectFile getInstance(FragmentActivity activity) {
        return new SelectFile(activity);
    }

    public void startTakePhoto(int requestCode, long time, CallBack callBack) {
        // The time keeps the name apart per shot. For example, time 42 gives photo_42.jpg in the
        // external cache folder.
        File file = new File(mActivity.getExternalCacheDir(), "photo_" + time + ".jpg");
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ResultFragment fragment = fragment();
        fragment.callBack = callBack;
        // The path is handed to the callback because the camera's result intent need not carry it.
        fragment.extra = new Object[]{file.getPath()};
        fragment.startActivityForResult(intent, requestCode);
    }

    public void startSelectImage(int requestCode, boolean multiple, CallBack callBack) {
        ResultFragment fragment = fragment();
        fragment.callBack = callBack;
        fragment.extra = new Object[0];
        // Up to 9 images when multiple, else one.
        Matisse.from(fragment).maxSelectable(multiple ? 9 : 1).forResult(requestCode);
    }

    /**
     * Reuses the fragment already added, so all requests of the activity share one. commitNow
     * attaches it before startActivityForResult is called on it.
     */
    private ResultFragment fragment() {
        FragmentManager manager = mActivity.getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    public static class ResultFragment extends Fragment {
        /**
         * Only one request at a time. A new start replaces the callback and extra of one still
         * waiting.
         */
        CallBack callBack;
        Object[] extra;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (callBack != null) {
                // Cleared before the call, so each result reaches the callback once, even if the
                // callback starts a new request.
                CallBack target = callBack;
                callBack = null;
                target.onResult(resultCode, data, extra);
            }
        }
    }
}
