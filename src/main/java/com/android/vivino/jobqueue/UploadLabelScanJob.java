package com.android.vivino.jobqueue;

import android.util.Log;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.UploadStatus;
import com.android.vivino.databasemanager.vivinomodels.LabelScan;
import com.android.vivino.jsonModels.BasicLabelScan;
import com.android.vivino.retrofit.ApiClient;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * Uploads the photo of a label scan (scans/label) and stores the scan id the server answers with.
 * A network failure is retried; a refused upload, or the last retry, marks the scan Failed.
 */
public class UploadLabelScanJob extends BaseJob2 {

    private static final String TAG = UploadLabelScanJob.class.getSimpleName();

    private final long localId;
    private final String path;

    public UploadLabelScanJob(long localId, String path) {
        super(UploadLabelScanJob.class.getSimpleName());
        this.localId = localId;
        this.path = path;
    }

    @Override
    public final void run() throws Throwable {
        LabelScan labelScan = SoltatorDbHelper.labelScanDao.load(localId);
        // A deleted scan, or one the server already has, needs no upload.
        if (labelScan == null || labelScan.getId() != null) {
            return;
        }
        Response<BasicLabelScan> response = ApiClient.getInstance().soltatorGoApi.uploadImageFile(null, null, null, null, null, null, photoPart(path)).execute();
        if (response.isSuccessful() && response.body() != null) {
            labelScan.setId(response.body().id);
            labelScan.setUpload_status(UploadStatus.Uploaded);
            // The photo reached the server; its match is pending there.
            labelScan.setMatch_status(null);
        } else {
            Log.w(TAG, "Label upload refused: " + response.code());
            labelScan.setUpload_status(UploadStatus.Failed);
        }
        SoltatorDbHelper.labelScanDao.update(labelScan);
    }

    /** The JPEG at the path as the "file" part of a scan upload. */
    static MultipartBody.Part photoPart(String path) {
        File file = new File(path);
        return MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        LabelScan labelScan = SoltatorDbHelper.labelScanDao.load(localId);
        if (labelScan != null && labelScan.getId() == null) {
            labelScan.setUpload_status(UploadStatus.Failed);
            SoltatorDbHelper.labelScanDao.update(labelScan);
        }
    }
}
