/*
 * Adds a list of contacts to the device address book on a background AsyncTask and reports how
 * many were added. Construction only stores state, builds the progress dialog and keeps the screen
 * on; start() must then be called to launch the task, and isRunning ignores repeat calls until
 * onPostExecute resets it. ContactAddUtilsV2.batchAddContacts reports progress through a listener,
 * which publishProgress forwards to the UI thread. Any exception becomes a zero-count result with
 * a readable error, and the result dialog's button finally passes the success flag, count and
 * elapsed seconds to OnContactsAddListener.
 */
package test.liruimin.utils.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import test.liruimin.utils.contacts.utils.ContactAddUtilsV2;

/**
 * 添加联系人异步任务 Version 2
 */
public class ContactsAddTaskV2 {

    private static final String TAG = "ContactsAddTaskV2";
    
    // 核心组件
    private Activity activity;
    private List<ContactInfo> contacts;
    private String prefix;
    private int selectedIndex;
    private OnContactsAddListener listener;
    
    // UI组件
    private ProgressDialog progressDialog;
    private Handler handler;
    
    // 状态
    private long startTime;
    private boolean isRunning;

    /**
     * 构造函数
     *
     * @param activity 触发此动作的Activity
     * @param contacts 待添加的联系人列表
     * @param prefix   电话号码前缀
     * @param selectedIndex 选择的序号
     * @param listener 结果监听器
     */
    public ContactsAddTaskV2(
            Activity activity,
            List<ContactInfo> contacts,
            String prefix,
            int selectedIndex,
            OnContactsAddListener listener
    ) {
        this.activity = activity;
        this.contacts = contacts;
        this.prefix = prefix;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
        this.handler = new Handler();
        
        initProgressDialog();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
     }



    /**
     * 初始化进度对话框
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在创建联系人，请耐心等待");
        // Max is the contact count, so a current value equal to that count from the progress
        // listener fills the bar.
        progressDialog.setMax(contacts.size());
    }

    /**
     * 显示结果对话框
     */
    private void showResultDialog(boolean success, int successCount, long secondsPassed, String errorMessage) {
        String message;
        
        // Success here means at least one contact was added, so a partial run is reported as
        // success. On failure the reason is appended only when non-blank and is cut to 200
        // characters plus '...'; a zero count with no exception shows only the generic failure
        // text.
        if (success) {
            message = String.format("同步成功！\n成功添加 %d 个联系人\n用时：%d 秒", successCount, secondsPassed);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("同步失败！请联系软件客服");
            
            if (errorMessage != null && !errorMessage.trim().isEmpty()) {
                sb.append("\n\n失败原因：");
                // 如果错误信息太长，截取前200个字符
                if (errorMessage.length() > 200) {
                    sb.append(errorMessage.substring(0, 200)).append("...");
                } else {
                    sb.append(errorMessage);
                }
            }
            
            message = sb.toString();
        }

        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            // The listener waits for the user's tap; its first argument repeats
                            // the successCount > 0 test.
                            listener.onContactsAdd(successCount > 0, successCount, secondsPassed);
                        }
                    }
                })
                .show();
    }

    /**
     * 开始计时更新
     */
    private void startElapsedTimeUpdater() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reschedules itself every second while the dialog is showing; the chain ends
                // after dismissal, and onPostExecute also clears pending posts.
                if (progressDialog.isShowing()) {
                    long endTime = System.currentTimeMillis();
                    long secondsPassed = (endTime - startTime) / 1000;
                    progressDialog.setTitle("正在创建联系人，\n用时" + secondsPassed + "秒");
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * 开始添加联系人的入口方法
     */
    public void start() {
        // Guards against launching a second task while one runs; onPostExecute clears the flag, so
        // the same instance can be started again.
        if (isRunning) {
            return;
        }
        
        isRunning = true;
        startTime = System.currentTimeMillis();

        
        // 开始异步添加任务
        new ContactAddAsyncTask().execute();
    }

    /**
     * 异步添加联系人任务
     */
    private class ContactAddAsyncTask extends AsyncTask<Void, Integer, AddResult> {
        
        @Override
        protected void onPreExecute() {
            progressDialog.show();
            startElapsedTimeUpdater();
        }
        
        @Override
        protected AddResult doInBackground(Void... params) {
            try {
                // 使用ContactAddUtilsV2进行添加，带进度回调
                int successCount = ContactAddUtilsV2.batchAddContacts(
                    contacts, 
                    activity, 
                    prefix, 
                    selectedIndex,
                    new ContactAddUtilsV2.ProgressListener() {
                        @Override
                        public void onProgress(int current, int total, int successCount) {
                            // Called on the background thread; publishProgress hands current and
                            // successCount, in that order, to onProgressUpdate on the UI thread.
                            publishProgress(current, successCount);
                        }
                    }
                );
                return new AddResult(successCount, null);
            } catch (Exception e) {
                Log.e(TAG, "添加联系人失败", e);
                String errorMsg = buildErrorMessage(e);
                return new AddResult(0, errorMsg);
            }
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            int current = values[0];
            int successCount = values[1];
            
            progressDialog.setProgress(current);
            progressDialog.setMessage("已添加 " + successCount + " 个联系人");
        }
        
        @Override
        protected void onPostExecute(AddResult result) {
            isRunning = false;
            progressDialog.dismiss();
            handler.removeCallbacksAndMessages(null);
            
            long endTime = System.currentTimeMillis();
            long secondsPassed = (endTime - startTime) / 1000;

            // Lifts the keep-screen-on flag set in the constructor before the result dialog
            // appears.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            showResultDialog(result.successCount > 0, result.successCount, secondsPassed, result.errorMessage);
        }
        
        /**
         * 构建详细的错误信息
         */
        private String buildErrorMessage(Exception e) {
            // Joins the exception's message and its cause's message with a space. If the
            // lowercased text mentions a contacts permission, as in 'Permission Denial: ...
            // requires android.permission.WRITE_CONTACTS', it is replaced with a fixed request to
            // grant read and write contacts permissions in system settings. A null message becomes
            // an empty string.
            String msg = e.getMessage();
            if (e.getCause() != null) {
                msg = (msg != null ? msg + " " : "") + e.getCause().getMessage();
            }
            String errorMessage = msg != null ? msg : "";
            String lower = errorMessage.toLowerCase();
            if (lower.contains("permission denial") || lower.contains("requires android.permission")
                    || lower.contains("read_contacts") || lower.contains("write_contacts")) {
                return "请到系统设置中授予本应用「读取联系人」和「写入联系人」权限";
            }
            return errorMessage;
        }
    }
    
    /**
     * 联系人添加结果封装类
     */
    static class AddResult {
        /**
         * errorMessage is null when batchAddContacts returned normally.
         */
        final int successCount;
        final String errorMessage;
        
        AddResult(int successCount, String errorMessage) {
            this.successCount = successCount;
            this.errorMessage = errorMessage;
        }
    }

    /**
     * 联系人添加结果监听器
     */
    public interface OnContactsAddListener {
        /**
         * 添加完成回调
         *
         * @param success 是否有成功添加的联系人
         * @param successCount 成功添加的联系人数量
         * @param secondsPassed 用时（秒）
         */
        void onContactsAdd(boolean success, int successCount, long secondsPassed);
    }
}
