package com.elbefen.mynciclib.helper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.elbefen.mynciclib.lib.SmartMemoryCache;

import java.io.File;

/**
 * Stateless holder of static helpers; every call works only on its arguments, FileLoader instances
 * it creates itself, and the caller's SmartMemoryCache.
 */
public class ImageLoader {

	/**
	 * Completion hook. loadSuccess is true only when a bitmap was decoded, fileUrl echoes the
	 * requested address or path, and bitmap is null on every failure path.
	 */
	public interface ImageCallBack {
		/**
		 * Called once per load that reaches a result. It is not called on a memory-cache hit in
		 * setAllImageView, which only sets the view.
		 */
		public void imageLoaded(boolean loadSuccess, String fileUrl,
                                Bitmap bitmap);
    }

    /**
     * Extends the completion hook with download size and progress reports. Because it is the more
     * specific type, a literal null passed as the callback argument selects the overloads declared
     * with this interface.
     */
    public interface ImageProgressCallBack extends ImageCallBack {
        /**
         * Fed from message code 2 of a setAllImageView download (Bundle keys "filename" and
         * "length") or from FileLoader's fileLength in loadImage.
         */
        public void imageLength(String fileUrl, long length);

        /**
         * Fed from message code 3 (Bundle keys "length" and "progress") or from FileLoader's
         * fileProgress; both values are passed on unchanged.
         */
        public void imageProgress(long length, long progress);
    }

    /**
     * 清理ImageView图片cache,remoteFileUrl是远程文件网址，不是本地文件名
     *
     * @param remoteFileUrl remoteFileUrl是远程文件网址，不是本地文件名
     */
    public static boolean cleanImageCache(String remoteFileUrl,
                                          String cachedir, String savefileHash) {
        // Any exception, including a null remoteFileUrl failing at startsWith, is caught below and
        // turns into false.
        try {
            // Stays empty for anything not starting with "http", so no cache file is targeted for
            // local paths.
            String savePath = "";
            // The prefix "http" also matches "https", matching both download branches of
            // setAllImageView, which use the same path rule.
            if (remoteFileUrl.startsWith("http")) {
                // Must build the same name as setAllImageView: cachedir "/data/app" and hash "_s"
                // give "/data/app/img/imgcache/" + md5(url) + "_s1". A different savefileHash here
                // deletes a different file.
                savePath = cachedir + "/img/imgcache/"
                        + DataDispose.getStringMD5(remoteFileUrl) + savefileHash
                        + "1";
            }
            // Only the disk copy is removed; a bitmap already held in a SmartMemoryCache under url
            // + hash is still served by setAllImageView.
            File delFile = new File(savePath);
            if (delFile.exists())
                delFile.delete();
            // True means no exception was thrown, not that a file existed or was deleted; the
            // result of delete() is ignored.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only through an exception such as a null address.
            return false;
        }
    }

    /**
     * 设置图片为圆角图片，remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     */
    public static void setHashRoundImageView(String remoteFileOrLocalFileUrl,
                                             final ImageView image, String cachedir, String savefileHash) {
        // Passes null for cache and callback; the null callback binds to the ImageProgressCallBack
        // overload, which ends in the progress variant of setAllImageView.
        setHashRoundImageView(remoteFileOrLocalFileUrl, image, cachedir,
                savefileHash, null, null);
    }

    /**
     * 设置图片为圆角图片，remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     * @param mxcache
     */
    public static void setHashRoundImageView(String remoteFileOrLocalFileUrl,
                                             final ImageView image, String cachedir, String savefileHash,
                                             final SmartMemoryCache mxcache) {
        // Same null-callback resolution as above, now with a memory cache so later calls with the
        // same url and hash skip decoding.
        setHashRoundImageView(remoteFileOrLocalFileUrl, image, cachedir,
                savefileHash, mxcache, null);
    }

    /**
     * 设置图片为圆角图片，remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     * @param mxcache
     * @param callback
     */
    public static void setHashRoundImageView(String remoteFileOrLocalFileUrl,
                                             final ImageView image, String cachedir, String savefileHash,
                                             final SmartMemoryCache mxcache,
                                             final ImageProgressCallBack callback) {
        // isRound true makes every display step wrap the bitmap in BitmapDispose.toRoundBitmap;
        // the memory cache still stores the unrounded bitmap.
        setAllImageView(true, remoteFileOrLocalFileUrl, image, cachedir,
                savefileHash, mxcache, callback);
    }

    /**
     * 设置图片为圆角图片，remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     * @param mxcache
     * @param callback
     */
    public static void setHashRoundImageView(String remoteFileOrLocalFileUrl,
                                             final ImageView image, String cachedir, String savefileHash,
                                             final SmartMemoryCache mxcache, final ImageCallBack callback) {
        // Ends in the ImageCallBack variant, which ignores size and progress messages and returns
        // right after a memory-cache hit.
        setAllImageView(true, remoteFileOrLocalFileUrl, image, cachedir,
                savefileHash, mxcache, callback);
    }

    /**
     * remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     */
    public static void setHashImageView(String remoteFileOrLocalFileUrl,
                                        final ImageView image, String cachedir, String savefileHash) {
        // Null cache and null callback; the callback null resolves to the ImageProgressCallBack
        // overload below.
        setHashImageView(remoteFileOrLocalFileUrl, image, cachedir,
                savefileHash, null, null);
    }

    /**
     * remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     * @param mxcache
     */
    public static void setHashImageView(String remoteFileOrLocalFileUrl,
                                        final ImageView image, String cachedir, String savefileHash,
                                        final SmartMemoryCache mxcache) {
        // savefileHash is appended both to the memory-cache key and to the disk file name, so
        // different hashes for one URL are stored separately.
        setHashImageView(remoteFileOrLocalFileUrl, image, cachedir,
                savefileHash, mxcache, null);
    }

    /**
     * remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileUrl
     * @param image
     * @param cachedir
     * @param mxcache
     * @param callback
     */
    public static void setHashImageView(String remoteFileUrl,
                                        final ImageView image, String cachedir, String savefileHash,
                                        final SmartMemoryCache mxcache,
                                        final ImageProgressCallBack callback) {
        // isRound false: bitmaps are set as decoded, with no rounding.
        setAllImageView(false, remoteFileUrl, image, cachedir, savefileHash,
                mxcache, callback);
    }

    /**
     * remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     * @param mxcache
     * @param callback
     */
    public static void setHashImageView(String remoteFileOrLocalFileUrl,
                                        final ImageView image, String cachedir, String savefileHash,
                                        final SmartMemoryCache mxcache, final ImageCallBack callback) {
        // Plain-callback route: only codes 1 and 4 from the downloader are acted on.
        setAllImageView(false, remoteFileOrLocalFileUrl, image, cachedir,
                savefileHash, mxcache, callback);
    }

    /**
     * 设置图片为圆角图片，remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     */
    public static void setRoundImageView(String remoteFileOrLocalFileUrl,
                                         final ImageView image, String cachedir) {
        // Null cache and callback; resolves to the progress-callback overload.
        setRoundImageView(remoteFileOrLocalFileUrl, image, cachedir, null, null);
    }

    /**
     * 设置图片为圆角图片，remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     * @param mxcache
     */
    public static void setRoundImageView(String remoteFileOrLocalFileUrl,
                                         final ImageView image, String cachedir,
                                         final SmartMemoryCache mxcache) {
        // Shares the memory cache; keys are the URL alone since no hash suffix is added on this
        // route.
        setRoundImageView(remoteFileOrLocalFileUrl, image, cachedir, mxcache,
                null);
    }

    /**
     * 设置图片为圆角图片，remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     * @param mxcache
     * @param callback
     */
    public static void setRoundImageView(String remoteFileOrLocalFileUrl,
                                         final ImageView image, String cachedir,
                                         final SmartMemoryCache mxcache,
                                         final ImageProgressCallBack callback) {
        // Passes "" as the hash, so the disk name is md5(url) + "1" and the memory key is the URL
        // unchanged.
        setAllImageView(true, remoteFileOrLocalFileUrl, image, cachedir, "",
                mxcache, callback);
    }

    /**
     * 设置图片为圆角图片，remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     * @param mxcache
     * @param callback
     */
    public static void setRoundImageView(String remoteFileOrLocalFileUrl,
                                         final ImageView image, String cachedir,
                                         final SmartMemoryCache mxcache, final ImageCallBack callback) {
        // Same empty hash as the sibling overload, but through the plain-callback setAllImageView.
        setAllImageView(true, remoteFileOrLocalFileUrl, image, cachedir, "",
                mxcache, callback);
    }

    /**
     * remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     */
    public static void setImageView(String remoteFileOrLocalFileUrl,
                                    final ImageView image, String cachedir) {
        // Unrounded display with no cache and no callback; the null callback again selects the
        // progress overload.
        setImageView(remoteFileOrLocalFileUrl, image, cachedir, null, null);
    }

    /**
     * remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     * @param mxcache
     */
    public static void setImageView(String remoteFileOrLocalFileUrl,
                                    final ImageView image, String cachedir, final SmartMemoryCache mxcache) {
        // Adds a memory cache keyed by the URL alone.
        setImageView(remoteFileOrLocalFileUrl, image, cachedir, mxcache, null);
    }

    /**
     * remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     * @param mxcache
     * @param callback
     */
    public static void setImageView(String remoteFileOrLocalFileUrl,
                                    final ImageView image, String cachedir, final SmartMemoryCache mxcache,
                                    final ImageProgressCallBack callback) {
        // Unrounded, no hash suffix, progress-aware callback.
        setAllImageView(false, remoteFileOrLocalFileUrl, image, cachedir, "",
                mxcache, callback);
    }

    /**
     * remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     * @param image
     * @param cachedir
     * @param mxcache
     * @param callback
     */
    public static void setImageView(String remoteFileOrLocalFileUrl,
                                    final ImageView image, String cachedir, final SmartMemoryCache mxcache,
                                    final ImageCallBack callback) {
        // Unrounded, no hash suffix, plain callback.
        setAllImageView(false, remoteFileOrLocalFileUrl, image, cachedir, "",
                mxcache, callback);
    }

    public static void setAllImageView(final boolean isRound,
                                        final String remoteFileOrLocalFileUrl, final ImageView image,
                                        String cachedir, final String hashstring, final SmartMemoryCache mxcache,
                                        final ImageProgressCallBack callback) {
        try {
            // Null or empty input reports failure with the same (possibly null) value and leaves
            // the view unchanged.
            if (remoteFileOrLocalFileUrl == null
                    || remoteFileOrLocalFileUrl.isEmpty()) {
                if (callback != null)
                    callback.imageLoaded(false, remoteFileOrLocalFileUrl, null);
                return;
            }
            // A hit sets the view directly; no callback fires. image is not null-checked here, so
            // a null view throws and is swallowed by the outer catch.
            if (mxcache != null
                    && mxcache.get(remoteFileOrLocalFileUrl + hashstring) != null) {
                // The cache always holds the unrounded bitmap, so rounding is redone on each hit.
                if (isRound)
                    image.setImageBitmap(BitmapDispose.toRoundBitmap(mxcache
                            .get(remoteFileOrLocalFileUrl + hashstring)));
                else
                    image.setImageBitmap(mxcache
                            .get(remoteFileOrLocalFileUrl + hashstring));
            } else if (remoteFileOrLocalFileUrl.startsWith("http://")) {
                final String savePath = cachedir + "/img/imgcache/"
                        + DataDispose.getStringMD5(remoteFileOrLocalFileUrl)
                        + hashstring + "1";
                final File facefile = new File(savePath);
                // A missing file starts a download; an existing one is decoded synchronously on
                // the calling thread.
                if (!facefile.exists()) {
                    Log.e("tag", "savePath=" + savePath + " no exists");
                    // Receives the downloader's messages: 1 means the file is saved at savePath, 2
                    // carries the total length, 3 carries progress, 4 means the request failed.
                    Handler imgHandler = new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            try {
                                switch (message.what) {
                                    case 1:
                                        // Decoding happens here, on the Handler's thread, after
                                        // the file is fully written.
                                        Bitmap bm = BitmapDispose
                                                .getBitmapWithWidth(savePath,
                                                        1024);
                                        // A file that will not decode is deleted so the next call
                                        // downloads it again instead of hitting a bad cache file.
                                        if (bm == null) {
                                            File file = new File(savePath);
                                            file.delete();
                                            if (callback != null)
                                                callback.imageLoaded(false,
                                                        remoteFileOrLocalFileUrl,
                                                        bm);
                                        } else {
                                            // The callback fires before the view is set, so a
                                            // callback that changes the same view is overwritten
                                            // by the step below.
                                            if (callback != null)
                                                callback.imageLoaded(true,
                                                        remoteFileOrLocalFileUrl,
                                                        bm); // 加载完了

                                            // The memory cache is filled only when a view was
                                            // given; a null view leaves the cache empty and the
                                            // next call decodes the disk file again.
                                            if (image != null) {
                                                if (isRound)
                                                    image.setImageBitmap(BitmapDispose
                                                            .toRoundBitmap(bm));
                                                else
                                                    image.setImageBitmap(bm);
                                                if (mxcache != null)
                                                    mxcache.put(
                                                            remoteFileOrLocalFileUrl + hashstring,
                                                            bm);
                                            }
                                        }
                                        break;
                                    // Size report; a null callback makes this and code 3 no-ops.
                                    case 2:
                                        if (callback != null)
                                            callback.imageLength(message
                                                    .getData().getString(
                                                            "filename"), message
                                                    .getData()
                                                    .getLong("length"));
                                        break;
                                    case 3:
                                        if (callback != null)
                                            callback.imageProgress(message
                                                            .getData().getLong("length"),
                                                    message.getData().getLong(
                                                            "progress"));
                                        break;
                                    // Last case, so no break is needed; a failed download leaves
                                    // no file at savePath to be decoded later.
                                    case 4:
                                        if (callback != null)
                                            callback.imageLoaded(false,
                                                    remoteFileOrLocalFileUrl,
                                                    null); // 请求失败
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }  catch (OutOfMemoryError er){
                                er.printStackTrace();
                            }
                        }
                    };
                    FileLoader floader = new FileLoader();
                    // The trailing true is the flag value used on this progress-aware route; the
                    // plain-callback variant passes false.
                    floader.threadLoadFile(remoteFileOrLocalFileUrl, savePath,
                            imgHandler, true);
                    Log.e("tag", "imageLoadeding"
                            + remoteFileOrLocalFileUrl + "  " + savePath);
                } else {
                    Bitmap bm = null;
                    // Cache hit on disk: runs synchronously, so the view and callback are updated
                    // before this method returns.
                    bm = BitmapDispose.getBitmapWithWidth(savePath, 1024);
                    // Same rule as after a download: a corrupt cache file is removed and failure
                    // is reported. With no image the bitmap is still cached and reported.
                    if (bm == null) {
                        facefile.delete();
                        if (callback != null)
                            callback.imageLoaded(false,
                                    remoteFileOrLocalFileUrl, bm);
                    } else {
                        if (image != null) {
                            if (isRound)
                                image.setImageBitmap(BitmapDispose.toRoundBitmap(bm));
                            else
                                image.setImageBitmap(bm);
                        }
                        // Unlike the download path, the memory cache is filled even when image is
                        // null.
                        if (mxcache != null)
                            mxcache.put(remoteFileOrLocalFileUrl + hashstring, bm);
                        // Here the view is set before the callback, the reverse of the download
                        // handler's order.
                        if (callback != null)
                            callback.imageLoaded(true,
                                    remoteFileOrLocalFileUrl, bm);
                    }
                }
            } else if (remoteFileOrLocalFileUrl.startsWith("https://")) {
                final String savePath = cachedir + "/img/imgcache/"
                        + DataDispose.getStringMD5(remoteFileOrLocalFileUrl)
                        + hashstring + "1";
                final File facefile = new File(savePath);
                Handler imgHandler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        try {
                            switch (message.what) {
                                case 1:
                                    Bitmap bm = BitmapDispose
                                            .getBitmapWithWidth(savePath,
                                                    1024);
                                    if (bm == null) {
                                        File file = new File(savePath);
                                        file.delete();
                                        if (callback != null)
                                            callback.imageLoaded(false,
                                                    remoteFileOrLocalFileUrl,
                                                    bm);
                                    } else {
                                        if (callback != null)
                                            callback.imageLoaded(true,
                                                    remoteFileOrLocalFileUrl,
                                                    bm); // 加载完了

                                        if (image != null) {
                                            if (isRound)
                                                image.setImageBitmap(BitmapDispose
                                                        .toRoundBitmap(bm));
                                            else
                                                image.setImageBitmap(bm);
                                            if (mxcache != null)
                                                mxcache.put(
                                                        remoteFileOrLocalFileUrl + hashstring,
                                                        bm);
                                        }
                                    }
                                    break;
                                case 2:
                                    if (callback != null)
                                        callback.imageLength(message
                                                .getData().getString(
                                                        "filename"), message
                                                .getData()
                                                .getLong("length"));
                                    break;
                                case 3:
                                    if (callback != null)
                                        callback.imageProgress(message
                                                        .getData().getLong("length"),
                                                message.getData().getLong(
                                                        "progress"));
                                    break;
                                case 4:
                                    if (callback != null)
                                        callback.imageLoaded(false,
                                                remoteFileOrLocalFileUrl,
                                                null); // 请求失败
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }  catch (OutOfMemoryError er){
                            er.printStackTrace();
                        }
                    }
                };
                FileLoader floader = new FileLoader();
                floader.threadLoadFile_https(remoteFileOrLocalFileUrl,
                        savePath, imgHandler, true);
            } else {
                // Local path branch: remoteFileOrLocalFileUrl is read as a file path, and no file
                // is copied into cachedir.
                final File facefile = new File(remoteFileOrLocalFileUrl);
                Bitmap bm = null;
                // A missing or undecodable local file yields null; unlike cache files, it is not
                // deleted.
                bm = BitmapDispose.getBitmapWithWidth(
                        remoteFileOrLocalFileUrl, 1024);
                if (bm == null) {
                    if (callback != null)
                        callback.imageLoaded(false, remoteFileOrLocalFileUrl,
                                bm);
                } else {
                    if (image != null) {
                        if (isRound)
                            image.setImageBitmap(BitmapDispose.toRoundBitmap(bm));
                        else
                            image.setImageBitmap(bm);
                    }
                    // Cached under path + hash, so the next call with the same path is served from
                    // memory even if the file has since changed.
                    if (mxcache != null)
                        mxcache.put(remoteFileOrLocalFileUrl + hashstring, bm);
                    if (callback != null)
                        callback.imageLoaded(true, remoteFileOrLocalFileUrl, bm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same resolution order as the progress variant, with three differences: a memory hit returns
     * explicitly, downloads pass false as the loader flag, and only message codes 1 and 4 are
     * handled, so size and progress messages are dropped.
     */
    public static void setAllImageView(final boolean isRound,
                                        final String remoteFileUrl, final ImageView image,
                                        String cachedir, final String savefileHash, final SmartMemoryCache mxcache,
                                        final ImageCallBack callback) {
        try {
            // Empty or null input reports failure with that same value and touches nothing else.
            if (remoteFileUrl == null || remoteFileUrl.isEmpty()) {
                if (callback != null)
                    callback.imageLoaded(false, remoteFileUrl, null);
                return;
            }
            // The hit path sets the view without a null check and calls no callback; the explicit
            // return makes that visible.
            if (mxcache != null
                    && mxcache.get(remoteFileUrl + savefileHash) != null) {
                if (isRound)
                    image.setImageBitmap(BitmapDispose.toRoundBitmap(mxcache
                            .get(remoteFileUrl + savefileHash)));
                else
                    image.setImageBitmap(mxcache.get(remoteFileUrl
                            + savefileHash));
                return;
            } else if (remoteFileUrl.startsWith("http://")) {
                // Must stay in step with cleanImageCache and the other variant so both find the
                // same file for the same url and hash.
                final String savePath = cachedir + "/img/imgcache/"
                        + DataDispose.getStringMD5(remoteFileUrl)
                        + savefileHash + "1";
                final File facefile = new File(savePath);
                // A missing disk file means download; an existing one is decoded below on the
                // calling thread.
                if (!facefile.exists()) {
                    Handler imgHandler = new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            try {
                                switch (message.what) {
                                    case 1:
                                        Bitmap bm = BitmapDispose
                                                .getBitmapWithWidth(savePath,
                                                        1024);
                                        // Undecodable downloads are deleted so they are fetched
                                        // again next time.
                                        if (bm == null) {
                                            File file = new File(savePath);
                                            file.delete();
                                            if (callback != null)
                                                callback.imageLoaded(false,
                                                        remoteFileUrl, bm);
                                        } else {
                                            // Callback before display, as in the progress variant.
                                            if (callback != null)
                                                callback.imageLoaded(true,
                                                        remoteFileUrl, bm); // 加载完了
                                            if (image != null) {
                                                if (isRound)
                                                    image.setImageBitmap(BitmapDispose
                                                            .toRoundBitmap(bm));
                                                else
                                                    image.setImageBitmap(bm);
                                                // Memory cache filled only when a view exists.
                                                if (mxcache != null)
                                                    mxcache.put(remoteFileUrl + savefileHash,
                                                            bm);
                                            }
                                        }
                                        break;
                                    // Codes 2 and 3 have no case here and fall out of the switch
                                    // silently.
                                    case 4:
                                        if (callback != null)
                                            callback.imageLoaded(false,
                                                    remoteFileUrl, null); // 请求失败
                                }
                            } catch (Exception e) {
                            }  catch (OutOfMemoryError er){
                                er.printStackTrace();
                            }
                        }
                    };
                    FileLoader floader = new FileLoader();
                    // False is the flag value used on this plain-callback route.
                    floader.threadLoadFile(remoteFileUrl, savePath,
                            imgHandler, false);
                } else {
                    Bitmap bm = null;
                    // Inner catch keeps a decode or view failure from reaching the outer catch;
                    // either way nothing more is reported to the callback.
                    try {
                        bm = BitmapDispose.getBitmapWithWidth(savePath, 1024);
                        if (bm == null) {
                            // Corrupt cache files are removed before failure is reported, so a
                            // retry downloads afresh.
                            facefile.delete();
                            if (callback != null)
                                callback.imageLoaded(false, remoteFileUrl, bm);
                        } else {
                            if (image != null) {
                                if (isRound)
                                    image.setImageBitmap(BitmapDispose
                                            .toRoundBitmap(bm));
                                else
                                    image.setImageBitmap(bm);
                            }
                            // Cached even without a view, so a later call with a view is served
                            // from memory.
                            if (mxcache != null)
                                mxcache.put(remoteFileUrl + savefileHash, bm);
                            if (callback != null)
                                callback.imageLoaded(true, remoteFileUrl, bm);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (remoteFileUrl.startsWith("https://")) {
                final String savePath = cachedir + "/img/imgcache/"
                        + DataDispose.getStringMD5(remoteFileUrl)
                        + savefileHash + "1";
                final File facefile = new File(savePath);

                Handler imgHandler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        try {
                            switch (message.what) {
                                case 1:
                                    Bitmap bm = BitmapDispose
                                            .getBitmapWithWidth(savePath,
                                                    1024);
                                    // Undecodable file deleted, failure reported with a null
                                    // bitmap.
                                    if (bm == null) {
                                        File file = new File(savePath);
                                        file.delete();
                                        if (callback != null)
                                            callback.imageLoaded(false,
                                                    remoteFileUrl, bm);
                                    } else {
                                        if (callback != null)
                                            callback.imageLoaded(true,
                                                    remoteFileUrl, bm); // 加载完了
                                        if (image != null) {
                                            if (isRound)
                                                image.setImageBitmap(BitmapDispose
                                                        .toRoundBitmap(bm));
                                            else
                                                image.setImageBitmap(bm);
                                            // Cache filled only alongside a view.
                                            if (mxcache != null)
                                                mxcache.put(remoteFileUrl + savefileHash, bm);
                                        }
                                    }
                                    break;
                                case 4:
                                    if (callback != null)
                                        callback.imageLoaded(false,
                                                remoteFileUrl, null); // 请求失败
                            }
                        } catch (Exception e) {
                        }  catch (OutOfMemoryError er){
                            er.printStackTrace();
                        }
                    }
                };
                FileLoader floader = new FileLoader();
                floader.threadLoadFile(remoteFileUrl, savePath, imgHandler,
                        false);

            } else {
                // Local path branch: decoded synchronously and never deleted on failure.
                final File facefile = new File(remoteFileUrl);
                Bitmap bm = null;
                bm = BitmapDispose.getBitmapWithWidth(remoteFileUrl, 1024);
                if (bm == null) {
                    if (callback != null)
                        callback.imageLoaded(false, remoteFileUrl, bm);
                } else {
                    if (image != null) {
                        if (isRound)
                            image.setImageBitmap(BitmapDispose.toRoundBitmap(bm));
                        else
                            image.setImageBitmap(bm);
                    }
                    // Stored under path + savefileHash, matching the key checked at the top.
                    if (mxcache != null)
                        mxcache.put(remoteFileUrl + savefileHash, bm);
                    // Reported after the view is set, as in the other synchronous branches.
                    if (callback != null)
                        callback.imageLoaded(true, remoteFileUrl, bm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步加载远程文件
     *
     * @param remoteFileUrl
     */
    public static boolean loadImage(String remoteFileUrl, String saveTodir) {
        // Blocking form: returns whatever loadNetFile reports, without decoding or caching a
        // bitmap.
        FileLoader floader = new FileLoader();
        return floader.loadNetFile(remoteFileUrl, saveTodir);
    }

    /**
     * 异步加载，remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     */
    public static boolean loadImage(String remoteFileOrLocalFileUrl,
                                    String saveTodir, final ImageCallBack callback) {
        if (remoteFileOrLocalFileUrl.toLowerCase().startsWith("http")) {
            FileLoader floader = new FileLoader();
            // saveTodir is handed to FileLoader, which reports the final savePath it used; that
            // path is what gets decoded.
            floader.loadNetFile(remoteFileOrLocalFileUrl, saveTodir,
                    new FileLoader.FileCallBack() {
                        @Override
                        public void fileLoaded(boolean loadSuccess,
                                               String fileUrl, String savePath) {
                            try {
                                // loadSuccess only means the file was fetched; bm can still be
                                // null if decoding fails, and is then reported with loadSuccess
                                // true.
                                if (loadSuccess) {
                                    Bitmap bm = BitmapDispose
                                            .getBitmapWithWidth(savePath, 1024);
                                    // callback is used without a null check on every path of this
                                    // overload, so a non-null callback is a precondition.
                                    callback.imageLoaded(loadSuccess, fileUrl,
                                            bm);
                                } else {
                                    callback.imageLoaded(loadSuccess, fileUrl,
                                            null);
                                }

                            } catch (Exception e) {
                                // Decode exceptions become a failure report; an OutOfMemoryError
                                // is only printed, and the callback is not called.
                                callback.imageLoaded(false, fileUrl, null);
                            }  catch (OutOfMemoryError er){
                                er.printStackTrace();
                            }
                        }
                    });
        } else {
            // Local path: decoded on the calling thread, so the callback fires before loadImage
            // returns.
            final File facefile = new File(remoteFileOrLocalFileUrl);
            Bitmap bm = null;
            bm = BitmapDispose.getBitmapWithWidth(remoteFileOrLocalFileUrl,
                    1024);
            if (bm != null)
                callback.imageLoaded(true, remoteFileOrLocalFileUrl, bm);
            else
                callback.imageLoaded(false, remoteFileOrLocalFileUrl, bm);
        }
        // Always true, even when the load later fails; results arrive only through the callback.
        return true;
    }

    /**
     * 异步加载，remoteFileOrLocalFileUrl是远程文件网址或者本地文件名
     *
     * @param remoteFileOrLocalFileUrl
     */
    public static boolean loadImage(String remoteFileOrLocalFileUrl,
                                    String saveTodir, final ImageProgressCallBack callback) {
        // Same case-insensitive scheme test as the plain-callback overload.
        if (remoteFileOrLocalFileUrl.toLowerCase().startsWith("http")) {
            FileLoader floader = new FileLoader();
            // Progress-aware FileLoader callback, so size and progress are forwarded as they
            // arrive.
            floader.loadNetFile(remoteFileOrLocalFileUrl, saveTodir,
                    new FileLoader.FileProgressCallBack() {
                        @Override
                        public void fileLoaded(boolean loadSuccess,
                                               String fileUrl, String savePath) {
                            try {
                                // As above, success with a null bitmap is possible when the saved
                                // file will not decode.
                                if (loadSuccess) {
                                    Bitmap bm = BitmapDispose
                                            .getBitmapWithWidth(savePath, 1024);
                                    if (callback != null)
                                        callback.imageLoaded(loadSuccess,
                                                fileUrl, bm);
                                } else {
                                    if (callback != null)
                                        callback.imageLoaded(loadSuccess,
                                                fileUrl, null);
                                }

                            } catch (Exception e) {
                                // The network path checks callback for null, but the local-file
                                // path below does not, so a null callback only works for remote
                                // addresses.
                                if (callback != null)
                                    callback.imageLoaded(false, fileUrl, null);
                            }  catch (OutOfMemoryError er){
                                er.printStackTrace();
                            }
                        }

                        @Override
                        public void fileLength(String filename, long length) {
                            // Passes FileLoader's name and total length straight through.
                            if (callback != null)
                                callback.imageLength(filename, length);
                        }

                        @Override
                        public void fileProgress(long length, long progress) {
                            // Passes length and progress straight through; no percentage is
                            // computed.
                            if (callback != null)
                                callback.imageProgress(length, progress);
                        }
                    });
        } else {
            final File facefile = new File(remoteFileOrLocalFileUrl);
            Bitmap bm = null;
            bm = BitmapDispose.getBitmapWithWidth(remoteFileOrLocalFileUrl,
                    1024);
            // Synchronous result for local files; callback must be non-null here.
            if (bm != null)
                callback.imageLoaded(true, remoteFileOrLocalFileUrl, bm);
            else
                callback.imageLoaded(false, remoteFileOrLocalFileUrl, bm);
        }
        // Constant true; callers must read the callback result instead.
        return true;
    }
}
