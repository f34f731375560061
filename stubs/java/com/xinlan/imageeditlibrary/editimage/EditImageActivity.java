// Stand-in for the image editor library (com.xinlan.imageeditlibrary): an editor screen that makes
// no edit. It answers at once with RESULT_OK: IMAGE_IS_EDIT false, FILE_PATH the input path and
// EXTRA_OUTPUT the output path it was given, then finishes.
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class EditImageActivity extends Activity {

    public static final String FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";
    public static final String IMAGE_IS_EDIT = "image_is_edit";

    public static void start(Activity activity, String inPath, String outPath, int requestCode) {
        Intent intent = new Intent(activity, EditImageActivity.class);
        intent.putExtra(FILE_PATH, inPath);
        intent.putExtra(EXTRA_OUTPUT, outPath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra(FILE_PATH, getIntent().getStringExtra(FILE_PATH));
        data.putExtra(EXTRA_OUTPUT, getIntent().getStringExtra(EXTRA_OUTPUT));
        data.putExtra(IMAGE_IS_EDIT, false);
        setResult(RESULT_OK, data);
        finish();
    }
}
