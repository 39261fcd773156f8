/*
 * Runs the photo flow as a chain of activity results. The activity starts the flow with
 * doTakePhoto, startUploadFeedbackImage or startUploadHeadImage. It then feeds the camera or
 * gallery result into onTakePhotoFinish or onPickPhotoFromGalleryFinish, which start the crop, and
 * feeds the crop result into onSaveBitmap. One shared instance keeps photoUri and uploadData
 * between these steps, so every step must reach the same instance. onSaveBitmap always reports to
 * the game handler, then starts an upload when a head image was requested.
 */
package com.lanveria.app.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engineynhongheqp.vivo.Game;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Photos for the game: take one (4097) or pick one from the gallery (4098), crop it (4099) and
 * save it under the engine's image path; Lua hears of the saved image through message 1278. A
 * head / ID image (813) is uploaded once saved, with the upload data that Lua gave.
 */
public class ChooseImageHandler {
    public static final int REQUEST_TAKE_PHOTO = 4097;
    public static final int REQUEST_PICK_PHOTO = 4098;
    public static final int REQUEST_CROP = 4099;
    /**
     * getInstance replaces the activity on every call, so the latest caller's activity starts the
     * next intent.
     */
    private static ChooseImageHandler instance;
    private Activity activity;
    private Uri photoUri;
    private Bundle uploadData;

    public static synchronized ChooseImageHandler getInstance(Activity activity) {
        if (instance == null) {
            instance = new ChooseImageHandler();
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * The activity must be an AppActivity, or the cast throws ClassCastException.
     */
    private String getImagePath() {
        return ((AppActivity) activity).getImagePath();
    }

    public void doTakePhoto() {
        // Clears any head-image upload data so that a camera photo is not uploaded.
        uploadData = null;
        // A new MediaStore entry gives the camera a place to write, and its uri is kept for the
        // crop step.
        photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * Crops the uri that doTakePhoto saved; the result intent is not read.
     */
    public void onTakePhotoFinish(Intent data) {
        startCrop(photoUri);
    }

    /**
     * Crops the content uri that the gallery result carries.
     */
    public void onPickPhotoFromGalleryFinish(Intent data) {
        startCrop(data.getData());
    }

    /** The feedback image: picked now, uploaded later by message 1247. */
    public void startUploadFeedbackImage(Bundle data) {
        // Clearing uploadData means onSaveBitmap will not upload this image itself.
        uploadData = null;
        pickPhoto();
    }

    /** The head / ID image: picked now and uploaded as soon as it is saved. */
    public void startUploadHeadImage(Bundle data) {
        uploadData = data;
        pickPhoto();
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /**
     * Asks for a square crop scaled to 300 by 300. Through return-data it also asks for the bitmap
     * itself in the result's "data" extra, which onSaveBitmap reads.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** Saves the cropped bitmap and reports it (message 1278: path, photoName, isSuccess). */
    public void onSaveBitmap(Intent data) {
        // A null intent or a missing extra leaves bitmap null, so nothing is written and isSuccess
        // is 0.
        Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        // The name is "image_" followed by the current millisecond count, and the file is written
        // to getImagePath()/name.png.
        String photoName = "image_" + System.currentTimeMillis();
        String imagePath = getImagePath() + "/" + photoName + ".png";
        boolean saved = false;
        if (bitmap != null) {
            try (OutputStream out = new FileOutputStream(imagePath)) {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The message is sent even when saving failed, so the game always hears back.
        Message message = Message.obtain(Game.getGameHandler(), 1278);
        Bundle bundle = new Bundle();
        bundle.putString("path", imagePath);
        bundle.putString("photoName", photoName);
        bundle.putInt("isSuccess", saved ? 1 : 0);
        message.setData(bundle);
        message.sendToTarget();
        if (saved && uploadData != null) {
            // Copying the Bundle leaves uploadData untouched while "path" is added for the upload;
            // "url" comes from the data Lua gave.
            Bundle upload = new Bundle(uploadData);
            upload.putString("path", imagePath);
            new UploadFeedbackImage(activity, upload).doUploadPhotoAction();
        }
        // Cleared after every save, so one upload request covers only one image.
        uploadData = null;
    }
}
