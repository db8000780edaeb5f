/*
 * Fetches the notices and the latest app version for an organization app. The parser saves an
 * UpdateInfo whose update flag says whether the server's version key differs from the installed
 * version, then returns the notice messages to the callback. The class also holds a
 * download-complete receiver; once registered, it shows a toast and opens the package installer
 * for the finished download.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.NoticeMessage;
import com.hello.tutor_ko.net.protocol.tutor.model.UpdateInfo;
import com.hello.tutor_ko.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공지사항 및 업데이트 정보
 */
public class GetNoticeMessage extends HttpRequestTutor {

    /**
     * Keys of the first response object; each section is optional and is checked with isNull
     * before it is read.
     */
    private static final String APP_MESSAGE_LIST = "APP_MESSAGE_LIST";
    private static final String APP_LATEST_VERSION = "APP_LATEST_VERSION";

    private DownloadManager.Request request;
    private DownloadManager downloadManager;
    private Uri urlToDownload;
    /**
     * Kept so the installed version number can be read while parsing.
     */
    private Context mContext;

    public GetNoticeMessage(Context context, int orgAppId, String orgAppcode, HttpResponseListener<ArrayList<NoticeMessage>> callback) {
        // The last path segment is fixed to android-ko, so only orgAppId and orgAppcode change
        // from call to call.
        super("/api/device/message/" + String.valueOf(orgAppId) + "/" + orgAppcode + "/android-ko/", HttpMethod.GET, callback);
        mContext = context;
    }

    @Override
    protected ArrayList<NoticeMessage> refactorResponseData(JSONArray jsonArray) {

        ArrayList<NoticeMessage> listMessage = null;

        if(jsonArray != null) {
            try {

                JSONObject jsonObject = jsonArray.getJSONObject(0);

                if(!jsonObject.isNull(APP_LATEST_VERSION)) {
                    JSONArray jsonArr = jsonObject.getJSONArray(APP_LATEST_VERSION);

                    UpdateInfo latestVersionInfo = new UpdateInfo(jsonArr.getJSONObject(0));
                    int versionNo = Utils.getVersionNameToInteger(mContext);
                    // Any difference counts as an update, whether the server version is newer or
                    // older. A server key of 105 against an installed 104 sets true; 104 against
                    // 104 sets false.
                    latestVersionInfo.setIsUpdate( (latestVersionInfo.getKeyToInteger() != versionNo ? true : false) );
                    // The version is saved before the messages are parsed, so the update flag is
                    // kept even if the message section fails later.
                    latestVersionInfo.save();
                }

                if(!jsonObject.isNull(APP_MESSAGE_LIST)) {
                    JSONArray jsonArr = jsonObject.getJSONArray(APP_MESSAGE_LIST);
                    if(jsonArr != null && jsonArr.length() > 0) {

                        // listMessage stays null when the key is missing or the array is empty, so
                        // the callback then gets null rather than an empty list.
                        listMessage = new ArrayList<NoticeMessage>();

                        for(int i = 0; i < jsonArr.length(); ++i) {
                            NoticeMessage message = new NoticeMessage(jsonArr.getJSONObject(i));
                            listMessage.add(message);
                        }
                    }
                }



            } catch (JSONException e) {
                // A failure in the version section skips the messages and returns null; a failure
                // at message i returns the first i messages.
                e.printStackTrace();
            }
        }


        return listMessage;
    }

    private void startDownload(String apkUrl) {
        mContext.registerReceiver(completeReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        downloadManager = (DownloadManager) mContext
                .getSystemService(Context.DOWNLOAD_SERVICE);

        urlToDownload = Uri.parse(apkUrl);

        List<String> pathSegments = urlToDownload.getPathSegments();
        request = new DownloadManager.Request(urlToDownload);
        request.setTitle(mContext.getString(R.string.app_name) + mContext.getString(R.string.title_download));
        request.setDescription(mContext.getString(R.string.guide_download));

        String destinationFile = pathSegments.get(pathSegments.size()-1);

        if(destinationFile.lastIndexOf(".apk") == -1) {
            destinationFile = destinationFile + ".apk";
        }

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS
                , destinationFile);

        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        downloadManager.enqueue(request);
    }

    /**
     * Reacts to each broadcast it is registered for by showing a completion toast and then
     * starting installation.
     */
    public BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Toast.makeText(context, "다운로드가 완료되었습니다.", Toast.LENGTH_SHORT).show();
            installApk(context, intent);
        }
    };

    private void installApk(Context context, Intent intent) {
        // The finished download is identified by the ID carried in the broadcast's extras.
        long downloadId = intent.getExtras().getLong(
                DownloadManager.EXTRA_DOWNLOAD_ID);

        DownloadManager manager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        Intent install = new Intent(Intent.ACTION_VIEW);


        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver's
        // context rather than from an Activity. CLEAR_TOP clears any activities above an existing
        // instance of the target.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The MIME type marks the file as an Android package, so the system installer handles this
        // view intent.
        install.setDataAndType(manager.getUriForDownloadedFile(downloadId),
                "application/vnd.android.package-archive");
        context.startActivity(install);
    }

    private boolean isApkCorrupted() {
        boolean corruptedApkFile = false;
        try {

            final JarFile apkFile = new JarFile(new File("/sdcard/filename.apk"));
        } catch (Exception e) {
            corruptedApkFile = true;
        }

        return corruptedApkFile;
    }

}
