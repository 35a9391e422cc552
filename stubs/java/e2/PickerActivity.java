// e2.PickerActivity: a stand-in, written for this build, for the picker screen of the e2
// media picker library, which no package registry serves. It has no layout: it opens the
// system image picker (ACTION_PICK on MediaStore images) and finishes with RESULT_OK and
// the extra "SELECTED_PHOTOS" = ArrayList<Uri> holding the picked image, or RESULT_CANCELED.
package e2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;

public class PickerActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // recreated while the system picker is open: its result still comes here
        }
        try {
            startActivityForResult(
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) {
            return;
        }
        Uri picked = data == null ? null : data.getData();
        if (resultCode == RESULT_OK && picked != null) {
            ArrayList<Uri> photos = new ArrayList<>();
            photos.add(picked);
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", photos));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
