/*
 * Shows images in an ImageView from app resources, a cached image file, or the static contents
 * server, and keeps decoded bitmaps in one shared ImageCacheChain. The two public loaders choose
 * the source from the uri prefix. Remote paths go to loadRemoteImage, which checks the memory
 * cache first and then the cached file, which is decoded on an AsyncTask and stored in memory. As
 * a last resort it requests the image with Volley and writes the result to the file. When a
 * listener is given, every path reports to it with source 0 for a memory hit, a resource or a
 * request error, and 1 for a file or network result.
 */
package com.hello.tutor_ko.file.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.net.http.HttpRequesterBase;
import com.hello.tutor_ko.utils.BitmapUtil;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Class Name : Common Image Cache Manager<br>
 */
public class ImageCacheManager {
    private static final String TAG = "ImageCacheManager";

    // 이미지 캐쉬 선언
    private ImageCacheChain mImageCache;
    /**
     * Created lazily by getInstance with the application context, so every static loader shares
     * this one ImageCacheChain.
     */
    private static ImageCacheManager mInstance = null;

    /**
     * @return 이미지 캐쉬 매니저 인스턴스
     */
    public static ImageCacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImageCacheManager(TutorApp.getApplication());
        }
        return mInstance;
    }

    private ImageCacheManager(Context context) {
        // 이미지 캐쉬 생성
        mImageCache = new ImageCacheChain(context);
    }

    /**
     * Clears every disk cache registered in the chain and drops the chain's memory cache; after
     * that, putBitmap throws IllegalStateException and getBitmap returns null.
     */
    public void release() {
        if (mImageCache != null) {
            mImageCache.release();
        }
    }

    /**
     * Bitmap 데이터를 이미지 캐쉬에 저장
     */
    public void putBitmap(String url, Bitmap image) {
        try {
            // DEFAULT_IMAGE is a single enum constant, so setKey changes state seen by every
            // caller using it; the chain keeps DEFAULT_IMAGE entries in memory only, never on
            // disk.
            ImageCacheType cacheType = ImageCacheType.DEFAULT_IMAGE;
            cacheType.setKey(url);

            // With a non-null image, a null url throws NullPointerException inside getKey, and the
            // catch below rethrows it as IllegalStateException.
            mImageCache.putBitmap(cacheType, image);
        } catch ( NullPointerException e) {
            throw new IllegalStateException("ImageCache Not initilize ");
        }
    }

    /**
     * 이미지 캐쉬에서 Bitmap 데이터 수신
     */
    public Bitmap getBitmap(String url) {
        try {
            ImageCacheType cacheType = ImageCacheType.DEFAULT_IMAGE;
            cacheType.setKey(url);

            // Only the memory cache is searched, because the chain returns before the disk step
            // for DEFAULT_IMAGE; a miss gives null.
            return mImageCache.getBitmap(cacheType);
        } catch (NullPointerException e) {
            throw new IllegalStateException("ImageCache Not initilize ");
        }
    }

    /**
     * Book 썸네일 이미지 획득
     *
     * @param uri
     * @param containerView
     * @param uniqueName
     * @param isThumb
     * @param callback
     */
    public static void loadBookCoverImage(String uri, final ImageView containerView, final String uniqueName, boolean isThumb,
    		ImageLoadListener callback) {
        // Null, empty and the literal text "null" count as no image and report failure with source
        // 0.
        if (uri != null && uri.length() > 0 && !uri.equals("null")) {
            // > 로컬 혹은 레지 이미지
            if (uri.regionMatches(true, 0, "res://", 0, "res://".length())
                    || uri.regionMatches(true, 0, "local://", 0, "local://".length())) {
                String itemName = uri.replace("res://", "");
                int resourceID = Utils.getResourceIdFromFileName(itemName);
                if (resourceID > 0) {
                	containerView.setImageResource(resourceID);
                }

                // This callback reports success whether or not a resource id was found.
                if (callback != null) {
                	callback.result(true , 0);
                }
            // > 리모트 이미지
            } else {
                // The book/ prefix forms both the server path and the cache key; for example,
                // covers/a.jpg becomes book/covers/a.jpg.
                loadRemoteImage("book/" + uri,containerView, uniqueName, isThumb, callback);
            }

        // > 이벤트 callback
        } else {
        	 if (callback != null) {
        		 callback.result(false , 0);
             }
        }
    }

    /**
     * Content 이미지 획득
     *
     * @param uri
     * @param containerView
     * @param uniqueName
     * @param isThumb
     * @param callback
     */
    public static void loadContentsImage(String uri, final ImageView containerView, final String uniqueName, boolean isThumb,
    		ImageLoadListener callback) {
        if (uri != null && uri.length() > 0 && !uri.equals("null")) {
            uri = uri.trim();
            // > 로컬 혹은 레지 이미지
            if (uri.regionMatches(true, 0, "res://", 0, "res://".length())
                    || uri.regionMatches(true, 0, "local://", 0, "local://".length())) {
                String itemName = uri.replace("res://", "");
                int resourceID = Utils.getResourceIdFromFileName(itemName);
                // Unlike the book loader, a missing resource here reports failure.
                if (resourceID > 0) {
                	containerView.setImageResource(resourceID);
                	if (callback != null) {
                        callback.result(true , 0);
                    }
                } else {
                	if (callback != null) {
                        callback.result(false , 0);
                    }
                }
                containerView.invalidate();

            // > 리모트 이미지
            } else {
                // The content/ prefix plays the same role as book/ above, keeping book and content
                // images apart in the server path and the cache key.
                loadRemoteImage("content/" + uri, containerView, uniqueName, isThumb, callback);
            }
        } else {
        	if (callback != null) {
        		callback.result(false , 0);
            }
        }
    }

    /**
     * - 캐쉬 데이터가 있으면 캐쉬 이미지를 로딩 <br>
     * - 캐쉬 데이터가 없으면 리퀘스트 통신으로 데이터 수신 <br>
     *
     *
     * @param uri : 이미지 유알엘
     * @param containerView  : 이미지 출력 컨테이너
     * @param uniqueName : 저장 폴더
     * @param isThumb : 썸네일 여부 설정
     * @param callback : 결과 callback
     */
    private static void loadRemoteImage(String uri, final ImageView containerView, final String uniqueName, final boolean isThumb,
    		final ImageLoadListener callback) {
        if (uri == null || uri.length() <= 0 || uri.equals("null")) {
        	if (callback != null) {
        		callback.result(false , 0);
            }

        	return;
        }

        // The server URL is the static base, the platform separator and the prefixed uri; only the
        // prefixed uri serves as the cache key and as the input for the file path.
        final String remoteUrl = HttpRequesterBase.CONTENTS_STATIC_SEVER_URL + File.separator + uri;
        LogUtil.d(TAG, "Remote url : " + remoteUrl);

        final String imageUrl = uri;

        // > 메모리에서 로딩
        Bitmap bmp = ImageCacheManager.getInstance().getBitmap(imageUrl);

        // > 메모리 캐시 이미지 출력
        if (bmp != null) {
            // A memory hit is shown at once on the calling thread and reported with source 0.
            containerView.setImageBitmap(bmp);
            containerView.invalidate();
            // 이벤트 callback
            if (callback != null) {
        		callback.result(true , 0);
            }
            return;
        }

        // > 파일에서 로딩
        String strLocalPath = FileCache.makeCacheImageContentFile(
        		TutorApp.getApplication(), uri, uniqueName);
        // FileCache builds the path from the prefixed uri and uniqueName, so the file branch below
        // depends on both values.
        final File file = new File(strLocalPath);

        if (file.exists()) {
            LogUtil.d(TAG, "local file image => " + uri);

            // Decoding runs in doInBackground, off the UI thread; the file and the prefixed uri
            // arrive as params 0 and 1, and isThumb chooses thumbnail or full decoding.
            new AsyncTask<Object, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Object... objs) {
                    File file = ((File)objs[0]);
                    String url = (String)objs[1];
                    Bitmap localBmp = null;

                    if (isThumb) {
                    	localBmp = BitmapUtil.getThumbImageBitmap(file.getPath());
                    } else {
                    	localBmp = BitmapUtil.getOriginalImageBitmap(file.getPath());
                    }

                    if (localBmp != null) {
                        // Storing the decoded bitmap in memory lets the next call for this uri
                        // return at the memory step.
                        getInstance().putBitmap(url, localBmp);
                        LogUtil.d(TAG, "cache => " + url);
                    }

                    return localBmp;
                }

                @Override
                protected void onPostExecute(Bitmap bmp) {
                    // onPostExecute runs on the UI thread, so the view can be updated here; both
                    // outcomes report source 1.
                    if (bmp != null) {
                    	containerView.setImageBitmap(bmp);
                        if (callback != null) {
                    		callback.result(true , 1);
                        }
                    } else {
                        if (callback != null) {
                    		callback.result(false , 1);
                        }
                    }

                    containerView.invalidate();
                }
            }.execute(file, uri);
        }
        // > 파일/메모리에 없을때 server에서 데이터 로딩
        else {
            // URL로부터 이미지 받아오기
            ImageRequest imgReq = new ImageRequest(remoteUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bmp) {
                        	// Volley delivers this on the main thread after decoding the response
                        	// at full size, since max width and height are 0.
                        	boolean bSuccess = false;
                            if (bmp != null) {
                            	// save file
                            	new AsyncTask<Object, Void, Void>() {
                					@Override
                					protected Void doInBackground(Object... objs) {
                						Bitmap bmp = ((Bitmap)objs[0]);
                						String url = (String)objs[1];

                						String filePath = FileCache.makeCacheImageContentFile(TutorApp.getApplication(), url, uniqueName);
                						File file = new File(filePath);
                						if (!file.exists()) {
                							try {
                								file.createNewFile();
                							} catch (IOException e) {
                								// An IOException from createNewFile is printed, and
                								// the save below still runs.
                								e.printStackTrace();
                							}
                						}

                						BitmapUtil.SaveBitmapToFile(bmp, file.getPath());
                						return null;
                					}

                					@Override
                					protected void onPostExecute(Void result) {
                						super.onPostExecute(result);
                					}
                				}.execute(bmp, imageUrl, uniqueName);

                                // > 이미지 설정
            					containerView.setImageBitmap(bmp);
                                containerView.invalidate();


                                bSuccess = true;
                			}

                            if (callback != null) {
                            	callback.result(bSuccess , 1);
                            }
                        }
                    },
                    0,
                    0,
                    ImageView.ScaleType.CENTER_INSIDE,
                    null,
                    new Response.ErrorListener() {
                        // Network or decode errors report failure with source 0.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null) {
                        		callback.result(false , 0);
                            }
                        }
                    });

            // The request joins the app-wide Volley queue, and its results arrive only through the
            // listeners above.
            TutorApp.getApplication().getRequestQueue().add(imgReq);
        }
    }

	/**
	 * The source value is 0 for a memory hit, a resource or a request error, and 1 for a bitmap
	 * from the cache file or the server.
	 */
	public interface ImageLoadListener {
		public void result(boolean success, int source);
	}
}
