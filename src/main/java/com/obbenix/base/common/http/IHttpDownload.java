/*
 * Listener given a downloaded file, or null, along with the caller's tag.
 */
package com.obbenix.base.common.http;

import java.io.File;

public interface IHttpDownload {
    void onResult(File content, String tag);
}
