/*
 * Reports an APK download's progress into a TextView and, on completion, checks the file and
 * starts installing it. The UpdateManager's callback handler, if set, gets message 14 on failure
 * and message 13 with the file path on success. Before install, matchesInstalledPackage requires
 * the archive to carry this app's package name and the same signer set as the installed app; a
 * mismatch deletes the file and is treated as a failure.
 */
package com.jalbevex.dm.download;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jalbevex.dm.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

class DownloadCallback extends RequestCallBack<File> {
    private final TextView textView;
    final UpdateManager owner;

    DownloadCallback(UpdateManager owner, TextView textView) {
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        textView.setText(owner.context.getResources().getString(R.string.update_error));
        if (owner.callback != null)
            owner.callback.sendEmptyMessage(14);

    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        // Example: 512 of 2048 bytes gives 25. With total zero the double division yields infinity
        // or NaN, which the int cast turns into Integer.MAX_VALUE or 0, with no exception.
        int percent = (int) ((double) current / total * 100);
        textView.setText(owner.context.getResources().getString(R.string.update_downloading)
                + percent + "%");
    }

    @Override
    public void onStart() {
        textView.setText(owner.context.getResources().getString(R.string.update_start));

    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        // The rejected file is deleted and onFailure runs with null arguments, so the user sees
        // the error text and the callback gets 14.
        if (!matchesInstalledPackage(responseInfo.result.getPath())) {
            responseInfo.result.delete();
            onFailure(null, null);
            return;
        }
        textView.setText(owner.context.getResources().getString(R.string.update_finish));
        if (owner.callback != null)
            owner.callback.sendMessage(owner.callback
                    .obtainMessage(13, responseInfo.result.getPath()));
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        // The installer is opened through a file URI for the downloaded path with the APK MIME
        // type.
        intent.setDataAndType(Uri.parse("file://" + responseInfo.result.getPath()),
                "application/vnd.android.package-archive");

        owner.context.startActivity(intent);
    }

    private boolean matchesInstalledPackage(String path) {
        try {
            PackageManager pm = owner.context.getPackageManager();
            String packageName = owner.context.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            // An unreadable archive, missing signatures or a different package name each reject
            // the file.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !packageName.equals(archive.packageName))
                return false;
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Signatures are compared as sets, so order does not matter, but every signature must
            // appear on both sides.
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            // Any lookup failure, such as the package not being found, counts as a mismatch.
            return false;
        }
    }

}
