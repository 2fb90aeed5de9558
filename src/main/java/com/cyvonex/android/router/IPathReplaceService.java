package com.cyvonex.android.router;

import android.net.Uri;

public interface IPathReplaceService {
	Uri doReplace(Uri uri);
}
