/*
 * Shows an edit menu for one bound device, chosen by the wifiId extra, and carries out the option
 * the user taps. onCreate loads the device record from the local database and fills in a default
 * nickname and area when they are empty. Rename and both unbind options start other activities
 * with the ids and close this one. The two photo options return through onActivityResult: a
 * gallery image is decoded downsampled, a camera image is used as returned, and dealBitmap saves
 * it as a PNG and stores its path on the record. The "to top" option updates every other stored
 * record. Successful changes send the same message to the device list handler before the screen
 * closes.
 */
package com.zalmevik.ms.hiscontrol.deviceadd;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsFile;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoModify extends Activity implements View.OnClickListener{
    private Context mContext = null;
    private final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * The request codes tell onActivityResult which source an image came from.
     */
    private final int TAKE_PHOTO_WITH_DATA = 3001;
    private final int PICK_PIC_WITH_DATA = 3002;
    /**
     * The target size applies only to gallery images; the camera bitmap is saved as it arrives.
     */
    private static final int PHOTO_HEIGHT = 100; 
    private static final int PHOTO_WIDTH = 100;
    /**
     * These stay empty when there are no extras or no record matches wifiId; the menu still shows.
     */
    private String wifiId = "";
    private String deviceId = "";
    private String name = "";
    private String area = "";
    private String type = "";
    private TextView titleDeviceName;
    
    private TextView nameTv;
    private TextView takephotoTv;
    private TextView pickpicTv;
    private TextView curuserTv;
    private TextView alluserTv;
    private TextView toTopTv;
        
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent mIntent = getIntent();
        Bundle mBundle = mIntent.getExtras();
        if (mBundle != null) {
            wifiId = mBundle.getString("wifiId");
            Log.d(UtilsLog.DEVICE_INFO_MODIFY,"======wifiId:"+wifiId);
            DeviceInfo device = new DeviceInfo();
            // The lookup is by wifiId and can return null, which is checked below.
            device = HisControlMainActivity.mDbDeviceInfoHelper.findOneData(wifiId);
            if(device != null){
                deviceId = device.dev_wgDeviceId;
                type =  device.dev_type;
                // As on the bind screen, a type derived from the device id wins over the stored
                // type.
                if(!TextUtils.isEmpty(deviceId)){
                    type = HisMainManager.getInstance().getDevType(deviceId);
                }
                name = device.dev_deviceNickName;
                area = device.dev_areaName;
                // The nickname is rebuilt from the type name and a wifiId suffix only when none is
                // stored; the area falls back to the persisted city.
                if(TextUtils.isEmpty(name)){
                    name = HisMainManager.getInstance().getDevTypeName(deviceId)+HisMainManager.getInstance().getDevTypeNameSuffix(wifiId);
                }
                if(TextUtils.isEmpty(area)){
                    area = UtilsPersistence.getCity();
                }
            }else {
                Log.d(UtilsLog.DEVICE_INFO_MODIFY,"===error device:null");
            }
        }
        showModifyMainUI();
    }
    private void showModifyMainUI(){
        setContentView(R.layout.dialog_deviceinfo_modify);
        titleDeviceName = (TextView)findViewById(R.id.title_device_name);
        titleDeviceName.setText(name);
        nameTv = (TextView)findViewById(R.id.name);
        takephotoTv = (TextView)findViewById(R.id.takephoto);
        pickpicTv = (TextView)findViewById(R.id.pickpic);
        curuserTv = (TextView)findViewById(R.id.curuser);
        alluserTv = (TextView)findViewById(R.id.alluser);
        toTopTv = (TextView)findViewById(R.id.totop);
        nameTv.setOnClickListener(this);
        takephotoTv.setOnClickListener(this);
        pickpicTv.setOnClickListener(this);        
        curuserTv.setOnClickListener(this);
        alluserTv.setOnClickListener(this);
        toTopTv.setOnClickListener(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(UtilsLog.DEVICE_INFO_MODIFY,"request:" + requestCode + "result:"+ resultCode);
        Bitmap photo = null;
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored and the menu stays
        // open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_WITH_DATA:
                    // The camera intent is sent without an output URI, so the image is read from
                    // the "data" extra; a missing one reaches dealBitmap as null and shows the
                    // error toast.
                    photo = data != null ? data.getParcelableExtra("data") : null;                    
                    dealBitmap(photo);
                    break;                
                case PICK_PIC_WITH_DATA:
                    if(data == null || data.getData() == null){
                        Log.d(UtilsLog.DEVICE_INFO_MODIFY,"DATA IS EMPTY");
                        UtilsHelper.onShowToast(mContext, R.string.device_info_modify_error);
                        this.finish();
                    }else {
                        Uri uri = data.getData();
                        photo = decodeBitmap(this, uri, PHOTO_WIDTH, PHOTO_HEIGHT);
                        dealBitmap(photo);
                    }
                break;
            default:
                break;
            }
        }
    }
    /**
     * Decodes in two passes: the first only reads the image size into options, the second decodes
     * with the computed sample size. The stream is opened again for each pass because the first
     * pass consumes it. Exceptions are printed and swallowed, so the caller gets null when the
     * second decode fails.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri,int reqWidth, int reqHeight) {
        ContentResolver cr = context.getContentResolver();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = cr.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int sampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        Log.d(UtilsLog.DEVICE_INFO_MODIFY,"sampleSize:"+sampleSize);
        Bitmap bm = null;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try (InputStream in = cr.openInputStream(uri)) {
            bm = BitmapFactory.decodeStream(in, null,options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }
    /**
     * Every path ends in finish, so the menu closes whether or not the image was saved.
     */
    private void dealBitmap(Bitmap bitmap){
        if(bitmap != null){
            String imgPath = savePic(bitmap);
            if(!TextUtils.isEmpty(imgPath)){
                UtilsHelper.onShowToast(mContext, R.string.device_info_modify_success);
                // Only the ids, the type and the image path are filled in before the update call.
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.dev_wifiId = wifiId;
                deviceInfo.dev_wgDeviceId = deviceId;
                deviceInfo.dev_type = type;
                deviceInfo.dev_imgPath = imgPath;
                if(HisControlMainActivity.mDbDeviceInfoHelper != null){
                HisControlMainActivity.mDbDeviceInfoHelper.dealDeviceUpdateData(deviceInfo,false);
                }
                if(MyDeviceHTMLActivity.mDeviceCallbackHandler != null){
                    MyDeviceHTMLActivity.mDeviceCallbackHandler.sendEmptyMessage(110003);
                }
                
            }else {
                Log.d(UtilsLog.DEVICE_INFO_MODIFY,"DOWNLOAD ERROR");
                UtilsHelper.onShowToast(mContext, R.string.device_info_modify_error);
            }
            this.finish();
        }else {
            Log.d(UtilsLog.DEVICE_INFO_MODIFY,"PIC IS EMPTY");
            UtilsHelper.onShowToast(mContext, R.string.device_info_modify_error);
            this.finish();
        }
    }
    
    /**
     * Picks the smaller of the rounded height and width ratios so neither side shrinks far below
     * the request. Example: 1600 wide by 1200 high with a 100 by 100 request gives heightRatio
     * round(12.0)=12 and widthRatio round(16.0)=16, so 12 is returned. An image no larger than 100
     * in either side returns 1, and 120 by 60 gives round(1.2)=1 and round(0.6)=1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
    
    private String savePic(Bitmap bitmap) {
        String imgPath = "";
        // The folder is made under the same lower-case name that the file is written to.
        UtilsFile.createInRom(mContext, wifiId.toLowerCase());
        String filePath = new StringBuilder(String.valueOf(getFilesDir().getAbsolutePath()))
        .append(UtilsFile.SAVE_HTML5_CACHE_PATH_PIC+"/"+wifiId.toLowerCase()).toString();
        
                
        try {
            // The file name is the current time in milliseconds, so each save normally creates a
            // new file; if one with that name already exists it is deleted and recreated.
            File file = new File(new StringBuilder(String.valueOf(filePath)).append("/").append(System.currentTimeMillis()).append(".png").toString());
            if (!file.exists()) {
                file.createNewFile();
            } else {
            	file.delete();
            	file.createNewFile();
            } 
           
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 does not change the result.
            boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (result) {
                imgPath = "file:///"+file.getAbsolutePath();
                Log.d(UtilsLog.DEVICE_INFO_MODIFY,"imgpath:"+imgPath);
            }
            
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgPath;
        
    }
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&(event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }    
    
    @Override
    public void onClick(View v) {
        Intent intentPhoto;
        Intent intentPick;
        Intent intentModifyName;
        Intent intentUnBindCur;        
        Intent intentUnBindAll;
        switch (v.getId()) {
            case R.id.name:
                intentModifyName = new Intent();
                intentModifyName.setClass(mContext, DeviceInfoModifyName.class);
                intentModifyName.putExtra("wifiId", wifiId);
                intentModifyName.putExtra("wgDeviceId", deviceId);
                intentModifyName.putExtra("devType", type);
                intentModifyName.putExtra("deviceNickName", name);
                intentModifyName.putExtra("areaName", area);
                mContext.startActivity(intentModifyName);
                // Each option that opens another screen also finishes this one, so back from that
                // screen does not return to the menu.
                finish();
                break;
            case R.id.takephoto:
                intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intentPhoto, TAKE_PHOTO_WITH_DATA);
                break;
            case R.id.pickpic:                
                intentPick = new Intent(Intent.ACTION_PICK, null);
                intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
                startActivityForResult(intentPick, PICK_PIC_WITH_DATA);
                break;
            case R.id.curuser:
                intentUnBindCur = new Intent();
                intentUnBindCur.setClass(mContext, DeviceInfoModifyUnbind.class);
                intentUnBindCur.putExtra("wifiId", wifiId);
                mContext.startActivity(intentUnBindCur);
                finish();
                break;
            case R.id.alluser:
                intentUnBindAll = new Intent();
                intentUnBindAll.setClass(mContext, DeviceInfoModifyUnbindAll.class);
                intentUnBindAll.putExtra("wifiId", wifiId);
                mContext.startActivity(intentUnBindAll);
                finish();
                break;
            // Calls the update with true for every stored record whose wifiId differs from this
            // device's, compared case-insensitively; this device's own record is not passed.
            case R.id.totop:
                List<DeviceInfo> list = new ArrayList<DeviceInfo>();
                list = HisControlMainActivity.mDbDeviceInfoHelper.findAllData("");
                if(list != null && list.size() > 0 ){
                    for(int i=0; i<list.size();i++){
                    	if(!list.get(i).dev_wifiId.equalsIgnoreCase(wifiId)){
                            HisControlMainActivity.mDbDeviceInfoHelper.dealDeviceUpdateData(list.get(i),true);
                    	}
                    }
                }
                if(MyDeviceHTMLActivity.mDeviceCallbackHandler != null){
                    MyDeviceHTMLActivity.mDeviceCallbackHandler.sendEmptyMessage(110003);
                }
                UtilsHelper.onShowToast(mContext, R.string.device_info_modify_success);
                finish();
                break;

            default:
                break;
        }
    }

}
