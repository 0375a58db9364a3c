/*
 * Shows common dialogs: a list picker and a date picker that write the chosen value into a
 * TextView, and two confirmation dialogs that the back key or an outside touch cannot dismiss. The
 * permission variant opens the system app-details settings page for the app id and then calls
 * exitApp.
 */
package com.obbenix.base.tool;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obbenix.base.pub.BaseApplication;

import java.util.Map;

public class DialogUtils {



    /***
     * 选择对话框
     */
    public static void itemDialog(Context context, final TextView view, Map<?,String> map){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Only the map's values are shown, in the map's iteration order; the clicked index maps
        // back into this same array, so the keys are never used.
        final String[] itemList = map.values().toArray(new String[0]);
        //    设置列表显示，注意设置了列表显示就不要设置builder.setMessage()了，否则列表不起作用。
        builder.setItems(itemList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is the clicked item's index into itemList.
                view.setText(itemList[which]);
            }
        });
        builder.show();

    }


    /***
     * 选择日期
     */
    public static void dateDialog(Context context, final TextView view){


        // The initial date is year 1990, month index 3, day 1; months are zero-based, so the
        // picker opens on April 1, 1990.
        DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view1, int year, int monthOfYear, int dayOfMonth) {

                // Padded to two digits; e.g. year 1990, monthOfYear 0 and day 5 give "01" and
                // "05", so the text reads "1990-01-05".
                String monthOfYearStr = String.format("%02d",monthOfYear + 1);
                String dayStr = String.format("%02d",dayOfMonth);

                //    monthOfYear从0开始，所以在设置前要加1。
                view.setText(year + "-" +monthOfYearStr  + "-" +  dayStr);
            }
            //    注意，对话框中的月是从0开始取的。
        }, 1990,3, 1);

        dateDialog.show();


    }

    public static void permissionDialog(Activity activity,String msg) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(msg).setPositiveButton("确定", (dialog1, which) -> {
                    // The package: URI scheme points the settings intent at this app's details
                    // page.
                    Uri uri = Uri.parse("package:" + BaseApplication.getApplication().getAppId());

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    activity.startActivity(intent);
                    // exitApp is called right after the settings activity is launched.
                    BaseApplication.getApplication().exitApp();
                }).setNegativeButton("取消", (dialog12, which) -> {

                }).create();
        // Together with the key listener below, this leaves the two buttons as the only way to
        // close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((dialog13, keyCode, event) -> {
            // Returning true consumes the back key so it cannot cancel the dialog; all other keys
            // go to default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) return true;
            else return false;
        });
        dialog.show();
    }


    /**
     * Same dismissal rules as permissionDialog, but the caller supplies both button actions; a
     * null listener leaves a button that only closes the dialog.
     */
    public static void confirmDialog(Activity activity, String msg, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(msg).setPositiveButton("确定", positiveListener)
                .setNegativeButton("取消", negativeListener).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((dialog13, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) return true;
            else return false;
        });
        dialog.show();
    }
}
