/*
 * Shows a list of records and exports the ones the user has ticked. The list is `phoneList`,
 * shared with `CallHistoryAdapter`. Tapping the toolbar's right view runs `export()`. It first
 * checks both storage permissions. If one is missing, it requests it and stops;
 * `onRequestPermissionsResult` then re-enters `export()` on a grant, or shows one of two dialogs
 * on a denial. When the export returns a path, a confirm popup offers to send the file through
 * `shareFile`, which builds an `ACTION_SEND` chooser.
 */
package com.calnozo.call.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.adapter.CallHistoryAdapter;
import com.calnozo.call.utils.ExportUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.sql.ImportMobile;
import test.liruimin.utils.utils.RecycleViewDivider;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.ToastUtil;

public class CloudCallHistoryActivity extends BaseActivity {
    /**
     * The same list instance is handed to the adapter, so items added here are what the rows show
     * and what `export()` scans for `isSelect()`.
     */
    private List<ImportMobile> phoneList = new ArrayList<>();
    private RecyclerView recyclerView;
    private CallHistoryAdapter adapter;

    @Override
    public void requestSuccess(String mess, int requestCode) {
        super.requestSuccess(mess, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_call_history);
        setTitle("虚拟号拨打记录", true);
        setRightText("导出");
        initView();
        query();
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter keeps a reference to `phoneList` rather than a copy, so the list must be
        // changed in place, not reassigned.
        adapter = new CallHistoryAdapter(this, R.layout.item_call_history, phoneList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecycleViewDivider(getApplicationContext(), LinearLayoutManager.VERTICAL, 2, getResources().getColor(R.color.line_gray_c)));
        recyclerView.setAdapter(adapter);
        // The empty view appears while `phoneList` has no items.
        adapter.setEmptyView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_empty_view, null));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    private void query() {

    }

    @Override
    public void initParams(Bundle parms) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_toolbar:
                // This is the only entry point that starts the permission-check and export chain.
                export();
                break;
        }
    }

    private void export() {
        // Both permissions are checked in order. Only the first missing one is requested, and
        // `export()` returns at once; the permission callback calls it again after a grant.
        if (!checkPermission(getApplicationContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_EXTERNAL_STORAGE})) {
            return;
        }
        // Keeps the selected records in list order. For example, if items 0 and 2 of three are
        // ticked, only those two are passed to the exporter.
        List<ImportMobile> list = new ArrayList<>();
        for (int i = 0; i < phoneList.size(); i++) {
            if (phoneList.get(i).isSelect()) {
                list.add(phoneList.get(i));
            }
        }
        // With nothing ticked, the user gets a toast and no file is written.
        if (list.size()==0){
            toast("请至少勾选一个记录");
            return;
        }
        String path = ExportUtils.exportContacts(list, this);
        // The success popup is shown only when the exporter returns a non-empty path; there is no
        // other message here otherwise.
        if (!StringUtils.isEmpty(path)) {
            showSucceedDialog(path);
        }
    }

    private void showSucceedDialog(String path) {
        new XPopup.Builder(this).asConfirm("拨号记录表导出成功", "文件目录为：手机根目录/拨号多多/拨号记录", "关闭", "发送表格",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The confirm action hands the exported path to `shareFile`; the cancel
                        // listener below does nothing beyond closing.
                        shareFile(CloudCallHistoryActivity.this, path);
                    }
                },
                new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false).show();
    }

    /**
     * 判断是否已获得所需权限，缺少时发起申请
     */
    public boolean checkPermission(Context context, String[] permission) {
        // Returns true only when every listed permission is granted, and true for an empty array.
        // On the first missing permission it requests that one alone and returns false, without
        // checking the rest.
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        for (String per : permission) {
            int hasPermission = pm.checkPermission(per, packageName);
            if (PackageManager.PERMISSION_GRANTED != hasPermission) {
                //拒绝权限
                getPermission(per);
                return false;
            }
        }

        return true;
    }

    /**
     * Request code that `onRequestPermissionsResult` matches to recognise this activity's storage
     * requests.
     */
    private final int SDK_PERMISSION_STORAGE_REQUEST = 128;

    /**
     * 申请单个运行时权限
     */
    private void getPermission(String permission) {
        // Runtime requests exist only from API 23. Below that, no request is made and no callback
        // follows, so the export simply ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            List<String> permissions = new ArrayList<String>();

            permissions.add(permission);

            if (permissions.size() > 0) {//有权限没有通过，需要申请
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        SDK_PERMISSION_STORAGE_REQUEST);
            }
        }
    }

    //申请权限结果返回处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SDK_PERMISSION_STORAGE_REQUEST) {
            // A grant runs `export()` again, which rechecks both permissions. If WRITE was just
            // granted but READ is still missing, READ is requested next, so each permission gets
            // its own round.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show(this, "权限获取成功");
                //如果再次请求的权限请求成功了，就可以调用自己的逻辑
                export();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // After a denial, a false rationale result means the system will no longer show
                // the prompt ("don't ask again" is the existing comment's case). That path opens
                // `showDialog1`, which points to Settings; otherwise `showDialog2` can ask again.
                boolean isNotRemind = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                if (isNotRemind) {//被禁，并且勾选不再提醒

                    showDialog1();

                } else {

                    showDialog2();
                }
            }
        }
    }


    private void showDialog1() {
        new AlertDialog.Builder(this)
                .setTitle("权限请求")
                .setMessage("将导致部分功能无法正常使用，需要到设置页面手动授权")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's own details page in system Settings, built from a
                        // `package:` URI with the current package name, so the user can grant the
                        // permission by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        })
                .show();

    }

    private void showDialog2() {

        // This dialog cannot be dismissed by Back or an outside touch, so the user must choose.
        // Its positive button reruns `export()`, which issues a new request.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        //对话框标题
        alertDialog.setTitle("获取此权限才可正常使用");
        //点击对话框以外的区域是否让对话框消失
        alertDialog.setCancelable(false);
        //设置正面按钮
        alertDialog.setPositiveButton(
                "确定"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        export();

                    }
                }
        );
        //设置反面按钮
        alertDialog.setNegativeButton(
                "取消"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        AlertDialog alert = alertDialog.create();
        //点击对话框背景是否让对话框消失
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    public static void shareFile(Context context, String path) {
        // If the path does not point to an existing file, only a toast is shown and nothing is
        // sent.
        File file1 = new File(path);
        if (file1.exists()) {
            Intent share = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= 24) {
                Uri apkUri = FileProvider.getUriForFile(context, "com.calnozo.call.provider", file1);//在AndroidManifest中的android:authorities值
                share.putExtra(Intent.EXTRA_STREAM, apkUri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            } else {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file1));
            }
            share.setType("application/vnd.ms-excel");
            // `setFlags` replaces every flag set so far, including the read grant added for API
            // 24+. That is why the read grant is added again on the next line.
            // `FLAG_ACTIVITY_NEW_TASK` lets a non-Activity context start the chooser.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            context.startActivity(Intent.createChooser(share, "分享文件"));
        } else {
            Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
        }
    }
}
