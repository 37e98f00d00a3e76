package com.android.vivino.jobqueue;

import android.util.Log;

import com.android.vivino.restmanager.jsonModels.MenuScanBasic;
import com.android.vivino.retrofit.ApiClient;

import retrofit2.Response;

/**
 * Uploads the photo of a wine list (scans/menu). A network failure is retried; a refused upload is
 * only logged, as no local row waits for it.
 */
public class UploadMenuScanJob extends BaseJob2 {

    private static final String TAG = UploadMenuScanJob.class.getSimpleName();

    private final String path;

    public UploadMenuScanJob(String path) {
        super(UploadMenuScanJob.class.getSimpleName());
        this.path = path;
    }

    @Override
    public final void run() throws Throwable {
        Response<MenuScanBasic> response = ApiClient.getInstance().soltatorGoApi.uploadMenuImageFile(null, null, null, "jpg", UploadLabelScanJob.photoPart(path)).execute();
        if (!response.isSuccessful()) {
            Log.w(TAG, "Wine list upload refused: " + response.code());
        }
    }
}
