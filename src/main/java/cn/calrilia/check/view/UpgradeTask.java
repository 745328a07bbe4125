/*
 * Runs in three stages on AsyncTask's threads: onPreExecute shows a non-cancelable horizontal
 * progress dialog, doInBackground downloads and verifies, and onPostExecute dismisses the dialog
 * and either launches the installer or offers a retry. Progress travels through publishProgress as
 * signed integers, first the negated total length and then each chunk's byte count. The
 * connection, URL, dialog and file are kept in fields so onPostExecute and a retry can reach them
 * after the background step ends. Any failure, from HTTP status to a signature mismatch, ends as
 * false rather than as an exception.
 */
package cn.calrilia.check.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 升级下载任务
 * @Title: UpgradeTask.java
 */
public class UpgradeTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Downloads an APK from params[0] to the app's external files folder and keeps it only if its
     * package name and signer set match the running app. On success it opens the package installer
     * and finishes the activity.
     */
    HttpURLConnection conn;
    
    /**
     * Kept so the retry button can start a new task with the same address.
     */
    String url;
    ProgressDialog pd;
    Activity act = null;
    /**
     * Assigned before the stream is opened, so it can be set even when the download fails;
     * onPostExecute reads it only on success.
     */
    File file = null;
    
    public UpgradeTask(Activity act) {
        this.act = act;
    }
    
    @Override
    protected void onProgressUpdate(Integer... params) {
        
        // 负值为文件总长度，正值为本次读取的字节数
        int param = params[0];
        if(param < 0){
            // A header of 2,048,000 bytes arrives as -2048000 and becomes max 2048000; a
            // zero-length body sends 0, which lands in the increment branch and leaves the max
            // unchanged.
            pd.setMax(param*(-1));
        }else{
            pd.incrementProgressBy(param);
        }
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
        url = params[0];
        boolean result = true;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Identity encoding keeps the body uncompressed, so the Content-Length header matches
            // the bytes read and the bar can reach its max.
            conn.setRequestProperty("Accept-Encoding", "identity");
            
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
                //请求失败
                result = false;
            }
            else if( conn.getContentLength() < 0 ){
                // Without a known length there is no progress maximum, so the download is refused.
                result = false;
            }
            else{
                //请求成功
                publishProgress((-1) * conn.getContentLength());
                
                // The app's own folder, not the shared one where any app could swap the file
                // between the signature check and the install.
                File path = new File(act.getExternalFilesDir(null), "sssctmp");
                // mkdirs returns false when the folder already exists, so its result is ignored
                // and canWrite below decides.
                path.mkdirs();
                
                if (path.canWrite()) {
                    try {
                    	
                        // A fixed name, so each download overwrites the previous file.
                        file = new File(path, "facecheck_v2_upgrade.apk");
                        
                        BufferedInputStream in = new BufferedInputStream(
                                conn.getInputStream());
                        FileOutputStream out = new FileOutputStream(file);
                        
                        byte[] buffer = new byte[1024];
                        int bytesRead = 0;
                        
                        // Each chunk of up to 1024 bytes advances the bar by its own size, so the
                        // bar fills when the byte total reaches the header length.
                        while ((bytesRead = in.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                            publishProgress(bytesRead);
                        }
                        out.flush();
                        out.close();
                        in.close();
                        
                        // Checked after the streams are closed so the package manager reads the
                        // complete file; a mismatch deletes it so it is never handed to the
                        // installer.
                        if (!hasOwnSignature(file)) {
                            file.delete();
                            result = false;
                        }
                    } catch (Exception e) {
                        result = false;
                    }
                    
                }else{
                    result = false;
                }
            }
            
        } catch (Exception e) {

            result = false;
        }
        
        return result;
    }

    /**
     * Accepts the archive only when it parses as a package, names the same package as the running
     * app and has exactly the same set of signers; order does not matter since both sides become
     * sets. Any exception counts as a mismatch.
     */
    private boolean hasOwnSignature(File apk) {
        try {
            PackageManager pm = act.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(act.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || own.signatures == null || !own.packageName.equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        
        pd = new ProgressDialog(act);
        pd.setIcon(android.R.drawable.stat_sys_download);
        // Not cancelable, so the user cannot dismiss the dialog while the download runs.
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setIndeterminate(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新...");
        pd.show();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        pd.dismiss();
        // conn stays null if the URL could not be opened.
        if(conn != null){
            conn.disconnect();  
        }
        
        if (!success) {
            //显示错误，提示重试
            if(!act.isFinishing()){
                AlertDialog.Builder adb = new AlertDialog.Builder(act);
                adb.setIcon(android.R.drawable.ic_dialog_alert);
                adb.setMessage("下载更新失败，是否重试？");
                adb.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A task can execute only once, so a retry needs a new instance, reusing
                        // the saved url.
                        UpgradeTask task = new UpgradeTask(act);
                        task.execute(url);
                        UpgradeTask.this.cancel(true);
                    }
                });
                adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining the retry closes the activity.
                        act.finish();
                    }
                });
                adb.show();
            }
        } else {
            
            // 下载完成，直接安装
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            act.startActivity(intent);
            // The activity finishes right after handing the file to the installer.
            act.finish();
          
        }
       
    }
}
